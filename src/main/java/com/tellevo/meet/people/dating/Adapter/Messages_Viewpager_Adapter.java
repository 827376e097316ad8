/*
 * Supplies the pages of a tabbed messages pager. Position 0 builds a new Messages_Fragment, and
 * position 1 builds a Matches_Fragment that is handed the Chat_Fragment given at construction. The
 * page count is the same int passed to the superclass as its behavior flag, so one value sets
 * both.
 */
package com.tellevo.meet.people.dating.Adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellevo.meet.people.dating.Fragment.Chat_Fragment;
import com.tellevo.meet.people.dating.Fragment.Matches_Fragment;
import com.tellevo.meet.people.dating.Fragment.Messages_Fragment;

public class Messages_Viewpager_Adapter extends FragmentStatePagerAdapter {
    int behavior;
    Activity activity;
    Chat_Fragment chat_fragment;
    public Messages_Viewpager_Adapter(FragmentManager fm, FragmentActivity activity, int behavior, Chat_Fragment chat_fragment) {
        super(fm, behavior);
        this.activity = activity;
        this.behavior = behavior;
        this.chat_fragment = chat_fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment instance, and any position other than 0 or 1 falls
        // through to null.
        switch (position) {
            case 0:
                return new Messages_Fragment();
            case 1:
                return new Matches_Fragment(chat_fragment);
        }
        return null;
    }

    @Override
    public int getCount() {
        // The count is the constructor's behavior argument, not a fixed number of tabs.
        return behavior;
    }

}
