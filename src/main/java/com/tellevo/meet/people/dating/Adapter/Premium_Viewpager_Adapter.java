/*
 * Pages through premium feature slides. Each page is an item_premium view whose title and
 * description text views take the strings at that page's index. The count comes from title alone,
 * so dis must be at least as long. Each View serves as its own page key, and POSITION_NONE makes
 * the pager rebuild its pages on notifyDataSetChanged.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.R;

public class Premium_Viewpager_Adapter extends PagerAdapter {
    Context activity;
    LayoutInflater inflater;
    String[] title, dis;

    public Premium_Viewpager_Adapter(Context activity, String[] title, String[] dis) {
        this.activity = activity;
        this.title = title;
        this.dis = dis;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, so that the addView below is the single point where the page
        // joins the container.
        final View myImageLayout = inflater.inflate(R.layout.item_premium, container, false);
        CustomTextView title_view = myImageLayout.findViewById(R.id.premium_title);
        CustomTextView dis_view = myImageLayout.findViewById(R.id.premium_dis);

        title_view.setText(title[position]);
        // This throws if dis is shorter than title at this position.
        dis_view.setText(dis[position]);

        // The returned View is the page key that isViewFromObject compares and that destroyItem
        // removes.
        container.addView(myImageLayout);
        return myImageLayout;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
