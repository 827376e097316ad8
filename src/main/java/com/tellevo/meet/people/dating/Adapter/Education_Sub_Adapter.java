/*
 * Single-choice list of education strings for Education_Activity that tracks the choice by index
 * in pos, with -1 meaning none. Each holder's click listener is installed once in its constructor
 * and reads the holder's adapter position at click time. A click tints the row at once, records
 * the index and rebinds every row so only the chosen index stays highlighted. It then hands the
 * row text to the listener.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Activity.Education_Activity;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;

public class Education_Sub_Adapter extends RecyclerView.Adapter<Education_Sub_Adapter.ViewHolder> {

    Education_Activity activity;
    LayoutInflater inflater;
    /**
     * -1 matches no row, so the list starts with nothing highlighted.
     */
    int pos = -1;
    OnClickListener onClickListener;
    ArrayList<String> education;

    public Education_Sub_Adapter(Education_Activity activity, ArrayList<String> education) {
        this.activity = activity;
        this.education = education;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_relation, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows other than pos get a new default background, which drops a tint left on a reused
        // holder. Only the row at pos is tinted.
        if (pos != position) {
            holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
        } else {
            holder.relation_lay.getBackground()
                    .setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
        }

        // The click handler reads this text back to report the choice.
        holder.relation_text.setText(education.get(position));

    }

    @Override
    public int getItemCount() {
        return education.size();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        public void onClick(String value);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView relation_text;
        FrameLayout relation_lay;

        public ViewHolder(View itemView) {
            super(itemView);
            relation_lay = itemView.findViewById(R.id.relation_lay);
            relation_text = itemView.findViewById(R.id.relation_text);

            // Set once per holder, so rebinding does not replace it. getAdapterPosition gives the
            // row's index when clicked. During a pending layout it can return NO_POSITION (-1),
            // which matches no row.
            itemView.setOnClickListener(view -> {
                relation_lay.getBackground()
                        .setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                relation_text.setTextColor(activity.getResources().getColor(R.color.White));
                pos = getAdapterPosition();
                // The refresh is requested before the listener runs, so the earlier choice loses
                // its highlight even if the listener does nothing.
                notifyDataSetChanged();
                if (onClickListener != null)
                    onClickListener.onClick(relation_text.getText().toString());
            });
        }
    }
}
