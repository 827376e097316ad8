package com.tellevo.meet.people.dating.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellevo.meet.people.dating.Activity.Gallery_Activity;
import com.tellevo.meet.people.dating.Fragment.Facebook_Fragment;
import com.tellevo.meet.people.dating.Fragment.Gallery_Fragment;

public class Viewpager_Adapter extends FragmentStatePagerAdapter {
    Gallery_Activity gallery_activity;
    int behavior;
    /**
     * The same int goes to FragmentStatePagerAdapter as its behavior flag and is also what
     * getCount returns as the page count.
     */
    public Viewpager_Adapter(FragmentManager fragmentManager, Gallery_Activity gallery_activity, int behavior) {
        super(fragmentManager, behavior);
     this.gallery_activity = gallery_activity;
    this.behavior = behavior;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new Gallery_Fragment();
                break;
            case 1:
                fragment = new Facebook_Fragment();
                break;
            // Positions past 1 yield null, so the page count has to stay at 2 or below.
            default:

                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return behavior;
    }
}
