package com.tellevo.meet.people.dating.Activity;

import android.os.Bundle;

import com.tellevo.meet.people.dating.Fragment.Notification_Fragment;
import com.tellevo.meet.people.dating.R;

/**
 * The user's notifications on a screen of their own, shown by the same Notification_Fragment as
 * the main screen's tab.
 */
public class Notifications_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        findViewById(R.id.back_notifications).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notifications_container, new Notification_Fragment()).commit();
        }
    }
}
