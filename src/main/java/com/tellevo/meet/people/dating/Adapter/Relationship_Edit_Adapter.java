/*
 * Shows relationship options on an edit screen with one row highlighted, starting from the index
 * given to the constructor. A tap highlights the row at once, redraws the old and new positions so
 * only the new one stays highlighted, and passes the row's text to the OnClickListener registered
 * through setOnClickListener, if any. pos carries the current selection between binds.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;

public class Relationship_Edit_Adapter extends RecyclerView.Adapter<Relationship_Edit_Adapter.ViewHolder> {
    ArrayList<String> relation_ship;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Index of the highlighted row. A value that matches no position highlights nothing.
     */
    int pos;
    OnClickListener onClickListener;


    public Relationship_Edit_Adapter(Activity activity, ArrayList<String> relation_ship, int pos) {
        this.activity = activity;
        this.relation_ship = relation_ship;
        this.pos = pos;
        inflater = LayoutInflater.from(this.activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item_view = inflater.inflate(R.layout.item_edit_relation, parent, false);
        return new ViewHolder(item_view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // An unselected row gets a fresh background drawable, which drops any tint a recycled view
        // carried. The selected row tints its existing background.
        if (pos != position) {
            holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
        } else {
            holder.relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
        }
        holder.relation_text.setText(relation_ship.get(position));

    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return relation_ship.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView relation_text;
        FrameLayout relation_lay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            relation_lay = itemView.findViewById(R.id.relation_lay);
            relation_text = itemView.findViewById(R.id.relation_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                    relation_text.setTextColor(activity.getResources().getColor(R.color.White));

                    // The old position is refreshed before pos is reassigned, so that row rebinds
                    // as unselected. The new one is then refreshed as selected.
                    notifyItemChanged(pos);
                    // getAdapterPosition is read at tap time rather than captured at bind time, so
                    // it matches the row's current place in the adapter.
                    pos = getAdapterPosition();
                    notifyItemChanged(pos);

                    // The listener is optional; without one, a tap only moves the highlight.
                    if (onClickListener != null) {
                        onClickListener.onClick(relation_text.getText().toString());
                    }
                }
            });
        }
    }

    public interface OnClickListener {
        void onClick(String relation);
    }
}
