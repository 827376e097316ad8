package com.tellevo.meet.people.dating.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

/**
 * Launcher: a first run goes to the consent screen, a signed-out user to Home_Activity, and a
 * signed-in user to Dating_Activity with the shared socket connected.
 */
public class Splash_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUser user = getMainUser();
        if (Prefrancemanager.getFirst()) {
            Prefrancemanager.putFirst(false);
            startActivity(new Intent(this, Privacy_Policy_Activity.class));
        } else if (Prefrancemanager.getUserLogin() && user != null) {
            Mobile_Registration_Activity.openMain(this);
        } else {
            startActivity(new Intent(this, Home_Activity.class));
        }
        finish();
    }
}
