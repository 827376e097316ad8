package com.tellevo.meet.people.dating.Adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;

public class Work_Edit_Adapter extends RecyclerView.Adapter<Work_Edit_Adapter.ViewHolder> {

    LayoutInflater inflater;
    OnClickListener onClickListener;
    Activity activity;
    ArrayList<String> work;
    /**
     * Index of the highlighted row; a value outside the list highlights nothing.
     */
    int pos;

    public Work_Edit_Adapter(Activity activity, ArrayList<String> work, int pos) {
        this.activity = activity;
        this.work = work;
        this.pos = pos;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_edit_relation, parent, false);
        return new ViewHolder(view);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A fresh drawable clears any tint left by an earlier selection on this recycled row.
        if (pos != position) {
            holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
        } else {
            holder.relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
        }

        holder.relation_text.setText(work.get(position));
    }

    @Override
    public int getItemCount() {
        return work.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout relation_lay;
        TextView relation_text;

        public ViewHolder(View itemView) {
            super(itemView);
            relation_lay = itemView.findViewById(R.id.relation_lay);
            relation_text = itemView.findViewById(R.id.relation_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                    relation_text.setTextColor(activity.getResources().getColor(R.color.White));
                    // The old position is notified before pos changes, so that row rebinds plain;
                    // notifying the new one repaints it as selected. For example, with pos 2,
                    // tapping row 5 rebinds rows 2 and 5.
                    notifyItemChanged(pos);
                    pos = getAdapterPosition();
                    notifyItemChanged(pos);

                    // The listener is optional; without one, a tap only moves the highlight.
                    if (onClickListener!=null){
                        onClickListener.onClick(relation_text.getText().toString());
                    }
                }
            });

        }
    }

    /**
     * Callback that receives the text of the tapped row rather than its index.
     */
    public interface OnClickListener{
        void onClick(String value);
    }

}
