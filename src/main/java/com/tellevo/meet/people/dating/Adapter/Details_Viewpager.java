/*
 * Pages a profile's images on the detail screen, with one inflated slide per Image whose URL Glide
 * loads into the slide's image view. The gender string picks the placeholder drawable shown while
 * an image loads, and each load caches both source and transformed data on disk. Pages are added
 * to the container when instantiated and removed when destroyed. The page view itself is the key
 * object the pager tracks.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellevo.meet.people.dating.Activity.Dating_Detail_Activity;
import com.tellevo.meet.people.dating.ApiModels.Image;
import com.tellevo.meet.people.dating.R;

import java.util.List;

public class Details_Viewpager extends PagerAdapter {
    private LayoutInflater inflater;
    Dating_Detail_Activity activity;
    List<Image> details;
    String gender;

    public Details_Viewpager(Dating_Detail_Activity activity,List<Image> details,String gender) {
        this.activity = activity;
        this.details = details;
        this.gender = gender;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key returned by instantiateItem is the page view, so a page matches only its own
        // view.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_slide, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Only gender "1" gets the first placeholder. "2", any other value, and a null or empty
        // gender all use the second.
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equalsIgnoreCase("1")) {
                Glide.with(activity)
                        .load(details.get(position).getUrl())
                        .placeholder(activity.getResources().getDrawable(R.drawable.iv_card_placeholder))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            } else if (gender.equalsIgnoreCase("2")) {
                Glide.with(activity)
                        .load(details.get(position).getUrl())
                        .placeholder(activity.getResources().getDrawable(R.drawable.iv_card_placeholder_1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            } else {
                Glide.with(activity)
                        .load(details.get(position).getUrl())
                        .placeholder(activity.getResources().getDrawable(R.drawable.iv_card_placeholder_1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            }
        } else {
            Glide.with(activity)
                    .load(details.get(position).getUrl())
                    .placeholder(activity.getResources().getDrawable(R.drawable.iv_card_placeholder_1))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
        }
        // The view must be added to the container here; the pager does not add it itself.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page count as removed on notifyDataSetChanged, so the pager
        // rebuilds all pages from the current list.
        return POSITION_NONE;
    }
}
