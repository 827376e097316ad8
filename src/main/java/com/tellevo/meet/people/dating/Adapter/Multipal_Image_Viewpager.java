/*
 * Pages through a profile's images, inflating one item_slide view per position and loading that
 * image's URL into it with Glide, with full disk caching. The gender string only chooses the
 * placeholder drawable: "1" gets iv_card_placeholder, and any other value, including null or
 * empty, gets iv_card_placeholder_1. Each inflated View is its own page key: instantiateItem adds
 * it to the container, isViewFromObject matches it by equality, and destroyItem removes it.
 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild the
 * pages it holds from the current list.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellevo.meet.people.dating.ApiModels.Image;
import com.tellevo.meet.people.dating.Fragment.Dating_Fragment;
import com.tellevo.meet.people.dating.R;

import java.util.List;

public class Multipal_Image_Viewpager extends PagerAdapter {
    FragmentActivity activity;
    List<Image> upload_profile;
    private LayoutInflater inflater;
    Dating_Fragment dating_fragment;
    String id;
    String gender;

    private Dialog premium_dialog;

    public Multipal_Image_Viewpager(FragmentActivity activity, String id, List<Image> upload_profile, Dating_Fragment dating_fragment, String gender) {
        this.activity = activity;
        this.upload_profile = upload_profile;
        this.dating_fragment = dating_fragment;
        this.id = id;
        inflater = LayoutInflater.from(activity);
        this.gender = gender;
    }

    @Override
    public int getCount() {
        // The list is held as the same object the caller passed in, so the caller's later changes
        // show up here after a notifyDataSetChanged.
        return upload_profile.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the view can be added to the container explicitly
        // below and returned as the page key.
        final View myImageLayout = inflater.inflate(R.layout.item_slide, container, false);
        ImageView image_view = myImageLayout.findViewById(R.id.image);

        // The comparison ignores case. "2", any other non-empty value and the empty case all load
        // the same placeholder, so only "1" differs.
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equalsIgnoreCase("1")) {
                Glide.with(activity).
                        load(upload_profile.get(position).getUrl())
                        .placeholder(activity.getResources().
                                getDrawable(R.drawable.iv_card_placeholder))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image_view);
            } else if (gender.equalsIgnoreCase("2")) {
                Glide.with(activity).
                        load(upload_profile.get(position).getUrl())
                        .placeholder(activity.getResources().
                                getDrawable(R.drawable.iv_card_placeholder_1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image_view);
            } else {
                Glide.with(activity).
                        load(upload_profile.get(position).getUrl())
                        .placeholder(activity.getResources().
                                getDrawable(R.drawable.iv_card_placeholder_1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image_view);
            }
        } else {
            Glide.with(activity).
                    load(upload_profile.get(position).getUrl())
                    .placeholder(activity.getResources().
                            getDrawable(R.drawable.iv_card_placeholder_1))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_view);
        }
        // The page has to be added to the container here, since the pager does not attach it.
        // destroyItem later removes this same View object.
        container.addView(myImageLayout);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as changed makes the pager drop and re-instantiate its pages on
        // notifyDataSetChanged, so a changed image list is redrawn.
        return PagerAdapter.POSITION_NONE;
    }


}
