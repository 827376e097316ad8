/*
 * Lists relationship options during signup and moves on once one is picked. When the list holds
 * exactly four entries, the fourth is a "view more" row with an arrow, and tapping it refills the
 * list in place from Constant.RELATIONSHIP. On finger lift, any other row is tinted, its position
 * is remembered in pos so rebinding keeps the highlight, its shown text is stored with
 * Constant.userData.setRelationship, and Education_Activity is started. The list is modified in
 * place, so the caller's list object changes too.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Activity.Education_Activity;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import java.util.ArrayList;

public class Relationship_Adapter extends RecyclerView.Adapter<Relationship_Adapter.ViewHolder> {
    ArrayList<String> relation_ship;
    Activity activity;
    LayoutInflater inflater;
    /**
     * -1 matches no adapter position, so no row starts highlighted.
     */
    int pos = -1;

    public Relationship_Adapter(Activity activity, ArrayList<String> relation_ship) {
        this.activity = activity;
        this.relation_ship = relation_ship;
        inflater = LayoutInflater.from(this.activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item_view = inflater.inflate(R.layout.item_relation, parent, false);
        return new ViewHolder(item_view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.relation_text.setText(relation_ship.get(position));

        // This size check runs on every bind. After expansion, rows use the full-list branch
        // unless Constant.RELATIONSHIP itself has four entries.
        if (relation_ship.size() == 4) {
            if (position == 3) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.viewmore_back));
                // The view-more row uses a click listener; the other rows use a touch listener.
                holder.relation_lay.setOnClickListener(view -> {

                    // Clearing and refilling the same list makes getItemCount report the new size,
                    // and notifyDataSetChanged then rebinds every row.
                    relation_ship.clear();
                    for (int i = 0; i < Constant.RELATIONSHIP.length; i++) {
                        relation_ship.add(Constant.RELATIONSHIP[i]);
                    }

                    notifyDataSetChanged();
                });
            } else {
                // An unselected row gets a fresh background drawable, which also discards any tint
                // left on a recycled view. The selected row instead tints the background it
                // already has.
                if (pos != position) {
                    holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
                    holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
                } else {
                    holder.relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                    holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
                }


                // A tap records the shown text in Constant.userData and starts Education_Activity.
                // Returning false leaves the lift unconsumed.
                holder.relation_lay.setOnTouchListener((view, motionEvent) -> {
                    // Only the finger lifting off a row picks it; a scroll cancels the touch instead.
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP) return true;
                    // Tinting right away gives feedback before the rebind below redraws the row.
                    holder.relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                    holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
                    // pos is set before notifyDataSetChanged so that the rebind highlights only
                    // this row and resets the previously chosen one.
                    pos = position;
                    notifyDataSetChanged();

                    // Both branches store the same text, so the login type does not change what is
                    // saved.
                    if (!Prefrancemanager.getFacebookLogin()) {
                        Constant.userData.setRelationship(holder.relation_text.getText().toString());
                    } else {
                        Constant.userData.setRelationship(holder.relation_text.getText().toString());
                    }

                    // A new Education_Activity is started on every lift, and this activity stays
                    // on the back stack.
                    Intent intent = new Intent(activity, Education_Activity.class);
                    activity.startActivity(intent);
                    return false;
                });
            }
        } else {
            // In the full list no row acts as "view more", so the arrow is hidden on every row,
            // including recycled ones.
            holder.arrow.setVisibility(View.GONE);

            if (pos != position) {
                holder.relation_lay.setBackground(activity.getResources().getDrawable(R.drawable.relation_back));
                holder.relation_text.setTextColor(activity.getResources().getColor(R.color.Black));
            } else {
                holder.relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
            }


            holder.relation_lay.setOnTouchListener((view, motionEvent) -> {
                // Only the finger lifting off a row picks it; a scroll cancels the touch instead.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) return true;
                holder.relation_lay.getBackground().setColorFilter(activity.getResources().getColor(R.color.relation_select), PorterDuff.Mode.SRC_ATOP);
                holder.relation_text.setTextColor(activity.getResources().getColor(R.color.White));
                // Same selection flow as the short list: remember the row, redraw everything,
                // store the text and move on.
                pos = position;
                notifyDataSetChanged();

                if (!Prefrancemanager.getFacebookLogin()) {
                    Constant.userData.setRelationship(holder.relation_text.getText().toString());
                } else {
                    Constant.userData.setRelationship(holder.relation_text.getText().toString());
                }

                Intent intent = new Intent(activity, Education_Activity.class);
                activity.startActivity(intent);
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        return relation_ship.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView relation_text;
        ImageView arrow;
        FrameLayout relation_lay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            relation_lay = itemView.findViewById(R.id.relation_lay);
            relation_text = itemView.findViewById(R.id.relation_text);
            arrow = itemView.findViewById(R.id.arrow);
        }
    }
}
