/*
 * Single-choice list of education strings for Education_Activity, where the choice is tracked by
 * row index in pos. A lift on a row highlights it at once, stores the row's index, passes the
 * row's text to the registered listener and then rebinds all rows. The rebind returns the previous
 * choice to the default look. Binding styles each row from pos alone, so the highlight follows the
 * index and not the text.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Activity.Education_Activity;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;

public class Education_Adapter extends RecyclerView.Adapter<Education_Adapter.ViewHolder> {

    Education_Activity activity;
    LayoutInflater inflater;
    /**
     * -1 matches no row index, so no row is highlighted until one is picked.
     */
    int pos = -1;
    OnClickListener onClickListener;
    ArrayList<String> education;

    public Education_Adapter(Education_Activity activity, ArrayList<String> education) {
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
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Non-chosen rows get a new background drawable, which replaces any tinted one left on a
        // reused holder. The chosen row tints its current background with SRC_ATOP.
        if (pos != position) {
            holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
        } else {
            holder.relation_lay.getBackground()
                    .setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
        }

        // The text is set on each bind, and the touch handler reads it back to report the choice.
        holder.relation_text.setText(education.get(position));

        // Selection runs on touch rather than click, once per tap. Returning false leaves the
        // lift unconsumed.
        holder.relation_lay.setOnTouchListener((view, motionEvent) -> {
            // Only the finger lifting off a row picks it; a scroll cancels the touch instead.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) return true;
            // Styling the row here shows the choice before the full rebind runs.
            holder.relation_lay.getBackground()
                    .setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
            // position is the bind-time value captured by the lambda, so pos records the index the
            // row had when it was last bound.
            pos = position;
            if (onClickListener != null)
                onClickListener.onClick(holder.relation_text.getText().toString());
            // Rebinding every row is what removes the highlight from the earlier choice.
            notifyDataSetChanged();
            return false;
        });

    }

    /**
     * A null listener is allowed; taps then only change the selection.
     */
    public void setOnClickListener(Education_Adapter.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        public void onClick(String value);
    }

    @Override
    public int getItemCount() {
        return education.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView relation_text;
        FrameLayout relation_lay;
        ImageView arrow;

        public ViewHolder(View itemView) {
            super(itemView);
            relation_lay = itemView.findViewById(R.id.relation_lay);
            relation_text = itemView.findViewById(R.id.relation_text);
            arrow = itemView.findViewById(R.id.arrow);
        }
    }
}
