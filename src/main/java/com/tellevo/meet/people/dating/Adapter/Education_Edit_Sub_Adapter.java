/*
 * Single-choice list of education strings for Editprofile_Activity. Binding compares each row's
 * text with selected to choose the highlighted or default style, and null means no choice. A tap
 * stores the row text, refreshes all rows, then passes the text to the listener. setClick presets
 * or clears the choice from the activity and refreshes without calling the listener. This class's
 * OnClickListener is also the callback type that Education_Edit_Adapter accepts.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Activity.Editprofile_Activity;
import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;

/**
 * Edit-profile variant of the single-choice list. The selection is held by value in selected, so it
 * matches rows by text and not by index.
 */
public class Education_Edit_Sub_Adapter extends RecyclerView.Adapter<Education_Edit_Sub_Adapter.ViewHolder> {

    Editprofile_Activity activity;
    LayoutInflater inflater;
    OnClickListener onClickListener;
    /**
     * Null until a tap or setClick. It is matched with equals against each entry.
     */
    String selected;
    ArrayList<String> education;

    public Education_Edit_Sub_Adapter(Editprofile_Activity activity, ArrayList<String> education) {
        this.activity = activity;
        this.education = education;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_edit_relation, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Checking null first keeps equals from running on a null selected and leaves every row in
        // the default style.
        if (selected != null) {
            // Matching is by text, so if the list holds "Other" twice and selected is "Other",
            // both rows are highlighted.
            if (!selected.equals(education.get(position))) {
                holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
                holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
            } else {
                // The chosen row tints its current background with SRC_ATOP. Non-chosen rows
                // replace the drawable, so the tint does not linger when a holder is reused.
                holder.relation_lay.getBackground()
                        .setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
            }
        } else {
            holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
        }

        holder.relation_text.setText(education.get(position));

        holder.relation_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selected is stored before the refresh so the rebind highlights this row. The
                // listener then gets the same text.
                selected = holder.relation_text.getText().toString();
                notifyDataSetChanged();
                if (onClickListener != null)
                    onClickListener.onClick(holder.relation_text.getText().toString());
            }
        });
    }

    /**
     * Sets or clears the choice from outside, refreshing every row; the listener is not called.
     */
    public void setClick(String selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * A null listener is allowed; taps still update the selection.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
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
        TextView relation_text;
        FrameLayout relation_lay;

        public ViewHolder(View itemView) {
            super(itemView);
            relation_lay = itemView.findViewById(R.id.relation_lay);
            relation_text = itemView.findViewById(R.id.relation_text);
        }
    }
}
