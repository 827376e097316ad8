/*
 * Binds a list of Feed profiles to cards in a RecyclerView. Each card shows either a paged set of
 * images with a dot indicator or a single placeholder chosen by gender, plus a name-and-age line
 * and a city line. The info button opens the detail screen with the profile id. The like and
 * unlike buttons drive swipes through the static manager and card_satck_view on Dating_Fragment,
 * so both must be set before either button is pressed. The list is held by reference: addDating
 * refills it in place and refreshes, while setItems swaps the reference without a refresh.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tellevo.meet.people.dating.Activity.Dating_Detail_Activity;
import com.tellevo.meet.people.dating.ApiModels.Feed;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Fragment.Dating_Fragment;
import com.tellevo.meet.people.dating.R;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.Duration;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class Dating_Adapter extends RecyclerView.Adapter<Dating_Adapter.ViewHolder> {

    LayoutInflater inflater;
    FragmentActivity activity;
    private Dialog premium_dialog;
    Dating_Fragment dating_fragment;
    /**
     * Held by reference, not copied. addDating clears and refills this same object, so a caller
     * that passed it in sees its own list change.
     */
    ArrayList<Feed> messages_list;

    public Dating_Adapter(FragmentActivity activity, ArrayList<Feed> messages_list, Dating_Fragment dating_fragment) {
        this.activity = activity;
        this.messages_list = messages_list;
        this.dating_fragment = dating_fragment;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dating, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The pager is shown only for a non-null, non-empty image list; otherwise the single image
        // view shows a placeholder. Each branch sets the visibility of every view it touches
        // because holders are reused for other profiles.
        if (messages_list.get(holder.getAdapterPosition()).getImages() != null && messages_list.get(holder.getAdapterPosition()).getImages().size() != 0) {
            holder.image.setVisibility(View.GONE);
            holder.images_viewpager.setVisibility(View.VISIBLE);
            // A new pager adapter is built on every bind from the profile id, its images and its
            // gender, so the pager shows only this profile's pages.
            Multipal_Image_Viewpager adapter = new Multipal_Image_Viewpager(activity,
                    messages_list.get(position).getId(),
                    messages_list.get(holder.getAdapterPosition()).getImages(),
                    dating_fragment, messages_list.get(position).getGender());
            holder.images_viewpager.setAdapter(adapter);
            // The indicator is bound after the adapter is set, so it has the pager's pages to draw
            // dots for.
            holder.indicator.setViewPager(holder.images_viewpager);
            // One image hides the dots; two or more show them.
            if (messages_list.get(holder.getAdapterPosition()).getImages().size() <= 1) {
                holder.indicator.setVisibility(View.GONE);
            } else {
                holder.indicator.setVisibility(View.VISIBLE);
            }
        } else {
            holder.indicator.setVisibility(View.GONE);
            holder.images_viewpager.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // Gender "1" gets the first placeholder; "2" and any other value get the second.
            if (messages_list.get(holder.getAdapterPosition()).getGender().equalsIgnoreCase("1")) {
                Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_card_placeholder))
                        .into(holder.image);
            } else if (messages_list.get(holder.getAdapterPosition()).getGender().equalsIgnoreCase("2")) {
                Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_card_placeholder_1))
                        .into(holder.image);
            } else {
                Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.iv_card_placeholder_1))
                        .into(holder.image);
            }
        }

        // Built as "First Last, Age". For example, first "Ana", last "Ruiz" and age 25 give "Ana
        // Ruiz, 25". The age is added only when the first name is present, so a profile with only
        // a last name "Ruiz" shows "Ruiz, ". A profile with only the first name shows "Ana 25".
        String name_age = "";
        if (!TextUtils.isEmpty(messages_list.get(holder.getAdapterPosition()).getFirstName())) {
            name_age = name_age + messages_list.get(holder.getAdapterPosition()).getFirstName() + " ";
        }
        if (!TextUtils.isEmpty(messages_list.get(holder.getAdapterPosition()).getLastName())) {
            name_age = name_age + messages_list.get(holder.getAdapterPosition()).getLastName() + ", ";
        }
        if (!TextUtils.isEmpty(messages_list.get(holder.getAdapterPosition()).getFirstName())) {
            name_age = name_age + messages_list.get(holder.getAdapterPosition()).getAge();
        }
        holder.mName.setText(name_age);
        // An empty city clears the text view, so it keeps no text from an earlier binding of
        // this holder.
        if (!TextUtils.isEmpty(messages_list.get(holder.getAdapterPosition()).getCity())) {
            holder.mCity.setText(messages_list.get(holder.getAdapterPosition()).getCity());
        } else {
            holder.mCity.setText("");
        }

    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Feed> getItems() {
        return messages_list;
    }

    /**
     * Replaces the backing list without notifying, so the caller must call a notify method for the
     * cards to update.
     */
    public void setItems(ArrayList<Feed> feeds) {
        this.messages_list = feeds;
    }

    @Override
    public int getItemCount() {
        return messages_list.size();
    }

    /**
     * Looks up the card's views once and attaches the listeners in the constructor. The info
     * listener reads the holder's adapter position at click time, so it uses the profile the card
     * currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        CustomTextView mName, mCity;
        CircleIndicator indicator;
        ViewPager images_viewpager;
        ImageView like_click, unlike_click;
        ImageView dating_info;

        public ViewHolder(View itemView) {
            super(itemView);
            images_viewpager = itemView.findViewById(R.id.images_viewpager);
            indicator = itemView.findViewById(R.id.indicator);
            unlike_click = itemView.findViewById(R.id.unlike_click);
            like_click = itemView.findViewById(R.id.like_click);
            dating_info = itemView.findViewById(R.id.dating_info);
            image = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name_age);
            mCity = itemView.findViewById(R.id.city);

            dating_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives type 0 and the id of the profile at this holder's
                    // current position.
                    Intent intent = new Intent(activity, Dating_Detail_Activity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("data", messages_list.get(getAdapterPosition()).getId());
                    activity.startActivity(intent);
                }
            });

            like_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like sets an upward swipe with normal duration and accelerating motion on
                    // the shared layout manager. It sets this before calling swipe(), so the
                    // stack's swipe uses this direction.
                    SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                            .setDirection(Direction.Top)
                            .setDuration(Duration.Normal.duration)
                            .setInterpolator(new AccelerateInterpolator())
                            .build();

                    Dating_Fragment.manager.setSwipeAnimationSetting(setting);
                    Dating_Fragment.card_satck_view.swipe();
                }
            });

            unlike_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike mirrors like but sets a downward direction before swiping.
                    SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                            .setDirection(Direction.Bottom)
                            .setDuration(Duration.Normal.duration)
                            .setInterpolator(new AccelerateInterpolator())
                            .build();

                    Dating_Fragment.manager.setSwipeAnimationSetting(setting);
                    Dating_Fragment.card_satck_view.swipe();
                }
            });
        }
    }

    /**
     * Clears the held list, appends each feed in order, then refreshes every card. If user_lists
     * is the held list itself, the clear empties it before the loop reads it, so the adapter ends
     * up empty.
     */
    public void addDating(ArrayList<Feed> user_lists) {
        messages_list.clear();
        for (Feed feed : user_lists) {
            messages_list.add(feed);
        }
        notifyDataSetChanged();
    }


}
