/*
 * Shows education strings on an edit screen and lets the user pick one. Binding styles each row by
 * comparing its text with selected. A tap stores that row's text, rebinds every row and then
 * reports the text to a listener. setClick lets the caller preset or clear the choice, for example
 * with a value loaded before the list is shown, and also refreshes all rows. The listener type
 * comes from Education_Edit_Sub_Adapter, so one callback can be registered on both adapters.
 */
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

/**
 * Single-choice list where the selection is kept as the chosen string, not a position. Every row
 * whose text equals selected is highlighted, duplicates included.
 */
public class Education_Edit_Adapter extends RecyclerView.Adapter<Education_Edit_Adapter.ViewHolder> {

    Activity activity;
    LayoutInflater inflater;
    Education_Edit_Sub_Adapter.OnClickListener onClickListener;
    /**
     * Null until a row is tapped or setClick is called. It is compared with equals, so
     * setClick("Master") highlights a row "Master" but not "master".
     */
    String selected;
    ArrayList<String> education;

    public Education_Edit_Adapter(Activity activity, ArrayList<String> education) {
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

        // A null selected means nothing is selected, so every row gets the default look.
        if (selected != null) {
            if (!selected.equals(education.get(position))) {
                // setBackground swaps in a new drawable, so a tint left from a row the holder
                // showed before does not stay.
                holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
                holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
            } else {
                holder.relation_lay.getBackground()
                        .setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
            }
        } else {
            holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
        }

        // The text set here is what the click handler reads back into selected, so a tapped row
        // always matches its own list entry.
        holder.relation_text.setText(education.get(position));

        holder.relation_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selected is set from the shown text before the refresh, so the rebind highlights this
                // row. The listener is called afterwards.
                selected = holder.relation_text.getText().toString();
                notifyDataSetChanged();
                if (onClickListener != null)
                    onClickListener.onClick(holder.relation_text.getText().toString());
            }
        });
    }

    /**
     * Takes the sub-adapter's listener type, not the OnClickListener declared in this class, so
     * only that type can be registered here.
     */
    public void setOnClickListener(Education_Edit_Sub_Adapter.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Sets the choice, or clears it with null, and refreshes all rows without calling the
     * listener. Text that is not in the list highlights no row.
     */
    public void setClick(String selected) {
        this.selected = selected;
        notifyDataSetChanged();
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
