/*
 * Lists the users who liked the current user's profile. Each row shows the user's first image or a
 * placeholder, their full name and the fixed line "Like Your Profile". Tapping a row opens
 * Dating_Detail_Activity with "type" set to 1 and the Feed's id under "data". addLikeList appends
 * a page of Feed items to the held list and redraws it.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellevo.meet.people.dating.Activity.Dating_Detail_Activity;
import com.tellevo.meet.people.dating.ApiModels.Feed;
import com.tellevo.meet.people.dating.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Likeme_Adapter extends RecyclerView.Adapter<Likeme_Adapter.ViewHolder> {

    LayoutInflater inflater;
    FragmentActivity activity;
    ArrayList<Feed> like_list;

    public Likeme_Adapter(FragmentActivity activity, ArrayList<Feed> like_list) {
        this.activity = activity;
        this.like_list = like_list;
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public Likeme_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_likes, parent, false);
        return new Likeme_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Likeme_Adapter.ViewHolder holder, int position) {
        // Only the first image is loaded. An empty image list loads the placeholder instead, so a
        // recycled row never keeps another user's photo.
        if (like_list.get(position).getImages().size() > 0) {
            Glide.with(activity).load(like_list.get(position).getImages().get(0).getUrl())
                    .placeholder(activity.getResources().getDrawable(R.drawable.iv_placehodler))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.msg_profile);
        } else {
            Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_placehodler)).into(holder.msg_profile);
        }

        holder.msg_name.setText(like_list.get(position).getFirstName()+" "+like_list.get(position).getLastName());
        holder.msg_contain.setText("Like Your Profile");

    }

    @Override
    public int getItemCount() {
        return like_list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView msg_profile;
        TextView msg_name,msg_contain;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            msg_profile=itemView.findViewById(R.id.msg_profile);
            msg_name=itemView.findViewById(R.id.msg_name);
            msg_contain=itemView.findViewById(R.id.msg_contain);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the row is tapped, so the id matches the row even
                    // after more items were appended.
                    Intent intent=new Intent(activity, Dating_Detail_Activity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("data",like_list.get(getAdapterPosition()).getId());
                    activity.startActivity(intent);
                }
            });

        }
    }
    /**
     * Adds to the list the adapter already holds rather than replacing it. notifyDataSetChanged
     * then rebinds every row, not only the new ones.
     */
    public void addLikeList(ArrayList<Feed> likesLists) {
        for (Feed data : likesLists) {
            like_list.add(data);
        }

        notifyDataSetChanged();
    }
}
