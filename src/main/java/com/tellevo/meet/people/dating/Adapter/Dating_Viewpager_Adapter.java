package com.tellevo.meet.people.dating.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellevo.meet.people.dating.Fragment.Chat_Fragment;
import com.tellevo.meet.people.dating.Fragment.Dating_Fragment;
import com.tellevo.meet.people.dating.Fragment.Notification_Fragment;
import com.tellevo.meet.people.dating.Fragment.Profile_Fragment;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

/**
 * Pages of the main screen: 0 dating, 1 chat, 2 notification, 3 profile. The count is the behavior
 * value handed to the constructor.
 */
public class Dating_Viewpager_Adapter extends FragmentStatePagerAdapter {
    FragmentActivity activity;
    int behavior;

    public Dating_Viewpager_Adapter(FragmentManager fm, FragmentActivity activity, int behavior) {
        super(fm, behavior);
        this.activity = activity;
        this.behavior = behavior;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Dating_Fragment();
            case 1:
                // A match notification (type 1) that opened the main screen shows the matches page.
                boolean match = activity.getIntent().hasExtra("chat_user") && Prefrancemanager.getNotiType() == 1;
                return new Chat_Fragment(match ? 1 : 0);
            case 2:
                return new Notification_Fragment();
            case 3:
                return new Profile_Fragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return behavior;
    }
}
