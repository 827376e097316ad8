package com.tellevo.meet.people.dating.Adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Activity.Location_Activity;
import com.tellevo.meet.people.dating.Activity.Work_Activity;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import java.util.ArrayList;

public class Work_Adapter extends RecyclerView.Adapter<Work_Adapter.ViewHolder> {

    LayoutInflater inflater;
    Work_Activity activity;
    ArrayList<String> work;
    /**
     * -1 means no row is selected yet, so every row binds plain at first.
     */
    int pos = -1;

    public Work_Adapter(Work_Activity activity, ArrayList<String> work) {
        this.activity = activity;
        this.work = work;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_relation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (pos != position) {
            // Setting a fresh background drawable clears any colour filter that an earlier
            // selection left on this recycled row.
            holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
        } else {
            // The selected row tints its existing background instead of replacing it.
            holder.relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
        }

        holder.relation_text.setText(work.get(position));

        // Selection, saving and starting the activity run once per tap.
        holder.relation_lay.setOnTouchListener((view, motionEvent) -> {
            // Only the finger lifting off a row picks it; a scroll cancels the touch instead.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) return true;
            // The tapped row is repainted at once, before the rebind scheduled below catches up.
            holder.relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
            holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
            // notifyDataSetChanged only schedules a rebind, so pos already holds the new index
            // when rows rebind. As a result, only the tapped row stays highlighted.
            notifyDataSetChanged();
            // position is the index captured when this row was bound, not read when the touch
            // arrives.
            pos = position;
            // Both branches store the same text, so the login type does not change what is saved.
            if (!Prefrancemanager.getFacebookLogin()) {
                Constant.userData.setWork(holder.relation_text.getText().toString());
            } else {
                Constant.userData.setWork(holder.relation_text.getText().toString());
            }
            Intent intent = new Intent(activity, Location_Activity.class);
            activity.startActivity(intent);
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return work.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout relation_lay;
        CustomTextView relation_text;

        public ViewHolder(View itemView) {
            super(itemView);
            relation_lay = itemView.findViewById(R.id.relation_lay);
            relation_text = itemView.findViewById(R.id.relation_text);
        }
    }

}
