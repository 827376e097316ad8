package com.tellevo.meet.people.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.Activity.Home_Activity;
import com.tellevo.meet.people.dating.Activity.Privacy_Activity;
import com.tellevo.meet.people.dating.Activity.Privacy_Policy_Activity;
import com.tellevo.meet.people.dating.Activity.Splash_Activity;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The start: the launcher's three routes, and the consent screen. */
@RunWith(AppTestRunner.class)
public class StartTest {

    private static Intent launch() {
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsConsentThenHome() {
        Intent consent = launch();
        assertEquals(Privacy_Policy_Activity.class.getName(), consent.getComponent().getClassName());
        assertFalse(Prefrancemanager.getFirst());

        Privacy_Policy_Activity screen = Robolectric.buildActivity(Privacy_Policy_Activity.class, consent).setup().get();
        screen.findViewById(R.id.link).performClick();
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Privacy_Activity.class.getName(), policy.getComponent().getClassName());
        assertEquals(0, policy.getIntExtra("type", -1));
        Robolectric.buildActivity(Privacy_Activity.class, policy).setup();

        screen.findViewById(R.id.continue_btn).performClick();
        assertEquals(Home_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signedOutUserGoesHome() {
        Prefrancemanager.putFirst(false);
        Intent home = launch();
        assertEquals(Home_Activity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(Home_Activity.class, home).setup();
    }

    @Test
    public void signedInUserGoesToMainScreenWithSocket() throws Exception {
        TestSupport.signIn(TestSupport.signUp("Ann", "2", "1995-04-02", "1"));
        Intent main = launch();
        assertEquals(Dating_Activity.class.getName(), main.getComponent().getClassName());
        assertTrue(Prefrancemanager.getAppMode());
        TestSupport.waitFor("the socket to connect", () -> Socketio_Class.socket.connected());
    }
}
