/*
 * Robolectric tests of the app's start routes, each beginning from launch(), which builds the
 * splash screen and returns the intent it started. Which route is taken depends on app-wide state
 * the tests set first: the Prefrancemanager flags, and for the signed-in case a user made on the
 * backend through TestSupport. The Facebook test installs a JVM-wide https handler that answers
 * Graph calls locally, then hands Home a login result built by reflection. Results that arrive
 * later on the main looper (the phone screen, the socket connection) are awaited with
 * TestSupport.waitFor.
 */
package com.tellevo.meet.people.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.Activity.Home_Activity;
import com.tellevo.meet.people.dating.Activity.Mobile_Registration_Activity;
import com.tellevo.meet.people.dating.Activity.Privacy_Activity;
import com.tellevo.meet.people.dating.Activity.Privacy_Policy_Activity;
import com.tellevo.meet.people.dating.Activity.Splash_Activity;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;

/** The start: the launcher's three routes, the consent screen, and the Facebook sign-in of Home. */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Builds the splash through create, start and resume, requires that it finished itself, and
     * returns the one intent it started; each caller checks the route by that intent's component
     * class.
     */
    private static Intent launch() {
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsConsentThenHome() {
        Intent consent = launch();
        assertEquals(Privacy_Policy_Activity.class.getName(), consent.getComponent().getClassName());
        // By this point the first-run flag reads false, the same value signedOutUserGoesHome sets
        // itself in order to reach Home directly.
        assertFalse(Prefrancemanager.getFirst());

        Privacy_Policy_Activity screen = Robolectric.buildActivity(Privacy_Policy_Activity.class, consent).setup().get();
        // The link opens the policy text with extra "type" 0; building Privacy_Activity from that
        // exact intent checks that it starts with what the consent screen sends.
        screen.findViewById(R.id.link).performClick();
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Privacy_Activity.class.getName(), policy.getComponent().getClassName());
        assertEquals(0, policy.getIntExtra("type", -1));
        Robolectric.buildActivity(Privacy_Activity.class, policy).setup();

        // Continue needs the consent ticked.
        screen.findViewById(R.id.continue_btn).performClick();
        // With the box unticked, Continue starts nothing and leaves the screen open. Only after
        // the tick does the same click open Home and finish the consent screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.check).performClick();
        screen.findViewById(R.id.continue_btn).performClick();
        assertEquals(Home_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signedOutUserGoesHome() {
        // Clearing the first-run flag without signing anyone in makes the splash skip consent and
        // route to Home.
        Prefrancemanager.putFirst(false);
        Intent home = launch();
        assertEquals(Home_Activity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(Home_Activity.class, home).setup();
    }

    @Test
    public void facebookSignInOpensThePhoneScreenWithTheFlag() throws Exception {
        // The factory is JVM-wide: every https URL opened afterwards in this JVM goes to
        // FacebookGraph, and any other protocol gets null, which leaves the JDK's own handler in
        // place.
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new FacebookGraph() : null);
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        home.findViewById(R.id.facebook_lay).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        // The login request travels inside the started intent; it is kept because the result built
        // below must be made from this same request.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // The sign-in service answers with a token, as FacebookActivity would (LoginClient is not public).
        AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), FacebookGraph.USER_ID,
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not public, so it is looked up by its parameter types (the
        // request's runtime class and AccessToken), opened with setAccessible, and invoked as a
        // static method.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Delivers the result to Home as if FacebookActivity had returned RESULT_OK with it.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

        // The one-element array lets the lambda keep the intent it found. waitFor idles the main
        // looper until Home starts something, which happens after the Graph reply is read.
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the phone screen", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Mobile_Registration_Activity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(Prefrancemanager.getFacebookLogin());
        assertEquals(FacebookGraph.USER_ID, new Gson().toJsonTree(Constant.userData).getAsJsonObject().get("thirdparty_id").getAsString());
    }

    /** Stand-in for Facebook's Graph API (a sign-in service out of reach here): "me" is one user. */
    private static class FacebookGraph extends URLStreamHandler {
        /**
         * The same id goes into the access token and into the Graph reply, so the check on
         * thirdparty_id shows the value came through sign-in.
         */
        static final String USER_ID = "4242";

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // Only hosts starting with "graph." are answered. Any other https host fails as if
            // offline.
            if (!url.getHost().startsWith("graph.")) {
                throw new IOException("no network");
            }
            // No real I/O happens: connect and disconnect do nothing, every path gets status 200
            // and the same user JSON, and request bodies are written into a buffer that is never
            // read.
            return new HttpURLConnection(url) {
                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public int getResponseCode() {
                    return 200;
                }

                @Override
                public InputStream getInputStream() {
                    return new ByteArrayInputStream(("{\"id\":\"" + USER_ID + "\",\"name\":\"Fay Book\"}").getBytes());
                }

                @Override
                public OutputStream getOutputStream() {
                    return new ByteArrayOutputStream();
                }
            };
        }
    }

    @Test
    public void signedInUserGoesToMainScreenWithSocket() throws Exception {
        // Signs a user up on the backend at dating.api.url and writes the signed-in preferences,
        // so the splash routes to the main screen. The test passes only once Socketio_Class.socket
        // reports connected on the main looper.
        TestSupport.signIn(TestSupport.signUp("Ann", "2", "1995-04-02", "1"));
        Intent main = launch();
        assertEquals(Dating_Activity.class.getName(), main.getComponent().getClassName());
        assertTrue(Prefrancemanager.getAppMode());
        TestSupport.waitFor("the socket to connect", () -> Socketio_Class.socket.connected());
    }
}
