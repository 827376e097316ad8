package com.tellevo.meet.people.dating;

import static com.tellevo.meet.people.dating.TestSupport.post;
import static com.tellevo.meet.people.dating.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.Activity.Editprofile_Activity;
import com.tellevo.meet.people.dating.Activity.Home_Activity;
import com.tellevo.meet.people.dating.Activity.InstagramAuthActivity;
import com.tellevo.meet.people.dating.Activity.Notifications_Activity;
import com.tellevo.meet.people.dating.Activity.Phonenumber_Activity;
import com.tellevo.meet.people.dating.Activity.Setting_Activity;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Fragment.Profile_Fragment;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The profile tab, edit profile, settings and their screens, Instagram, logout and account deletion. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Shared by every test in the JVM; each setUp takes the next value, so no two tests get the
     * same latitude.
     */
    private static final AtomicInteger SPOTS = new AtomicInteger();
    /**
     * The name the local /me endpoint returns, and the name the sign-in test expects both in the
     * stored Instagram JSON and in the profile address it opens.
     */
    private static final String INSTAGRAM_USER = "pia.tellevo";
    /** Instagram's sign-in service for these tests; its three addresses are the app's settings. */
    private static final HttpServer INSTAGRAM = instagram();
    /**
     * Every controller built by open, closed again in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** This test's own place, away from any other test's users; the feeds here reach 5 km. */
    private String lat;

    /** Each test has a place of its own. */
    @Before
    public void setUp() {
        // The first test gets -61, the next -62, and so on; one degree of latitude is roughly 111
        // km, far beyond the feed's reach, so users of different tests never meet.
        lat = String.valueOf(-60 - SPOTS.incrementAndGet());
    }

    /**
     * JUnit runs this after every test, a failed one included.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Each controller goes through pause, stop and destroy in the order it was opened, so
            // no activity outlives its test.
            c.pause().stop().destroy();
        }
        // Clears the stored Instagram user; the refused sign-in test expects an empty value, and
        // the profile tab's Instagram label depends on it.
        Prefrancemanager.putInstagram("");
    }

    // ---- profile tab

    @Test
    public void theProfileShowsTheUserAndTakesOnlyNewPhotosOfTheirFace() throws Exception {
        // update_profile is posted with the new user's credentials plus an education value, and
        // its ResponseData becomes the user the test signs in as.
        JSONObject me = post("update_profile", creds(user("Pia", "2", "1995-06-15", "1")).put("education", "Postgraduate"))
                .getJSONObject("ResponseData");
        // Only this test picks photos, and the storage permission is granted before the activity
        // is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Dating_Activity> main = main(me);
        View profile = profile(main.get()).getView();
        // The header joins full name and current age; age computes the age from the same birth
        // date, so the check holds on any day.
        assertEquals("Pia Test," + age(1995, 6, 15), text(profile, R.id.login_name));
        assertEquals("Postgraduate", text(profile, R.id.login_education));

        // The first photo's face becomes the user's face; a photo of it again is taken, another face is not.
        pick(main, photo("pia", 40, 50, 120, 150, true));
        // The grid holds one tile more than the server has photos: position 0 is the add tile that
        // pick clicks, and photos start at position 1.
        waitFor("the first photo", () -> photos(me) == 1 && grid(profile).getAdapter().getItemCount() == 2);
        // Its tile opens the photo under the user's name.
        item(grid(profile), 1).findViewById(R.id.upload_image).performClick();
        // The dialog opened by a photo tile shows the same name and age as the header.
        assertEquals("Pia Test," + age(1995, 6, 15), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.profile_name));
        ShadowDialog.getLatestDialog().dismiss();
        // The second photo has hair too, with a face of another size and place, 140 x 170 at 30,
        // 30, and is still taken.
        pick(main, photo("pia_again", 30, 30, 140, 170, true));
        waitFor("the second photo", () -> photos(me) == 2 && grid(profile).getAdapter().getItemCount() == 3);
        // Without hair and with an oval wider than tall, 160 x 100, this photo is refused with a
        // toast and the server count stays at two.
        pick(main, photo("someone_else", 20, 60, 160, 100, false));
        waitFor("the refusal", () -> "Please upload an image that has your face!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, photos(me));

        // A long press on a photo deletes it; lifting the finger opens nothing else.
        press(item(grid(profile), 2).findViewById(R.id.upload_image));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Position 2 was the second photo; after the positive button the server keeps one photo
        // and the grid shrinks to two tiles.
        waitFor("the deletion", () -> photos(me) == 1 && grid(profile).getAdapter().getItemCount() == 2);

        profile.findViewById(R.id.golden_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        profile.findViewById(R.id.settings).performClick();
        // getNextStartedActivity consumes the intent the settings button started, so it can be
        // read only once.
        assertEquals(Setting_Activity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEditedProfileReachesTheServerAndTheHeader() throws Exception {
        // Here the user is only signed up and placed, with no education set.
        JSONObject me = user("Pia", "2", "1995-06-15", "1");
        ActivityController<Dating_Activity> main = main(me);
        View profile = profile(main.get()).getView();
        profile.findViewById(R.id.edit_click).performClick();
        // The captured intent is used both to build the editor and, at the end, to hand the
        // editor's result back to the main activity.
        ShadowActivity.IntentForResult edit = shadowOf(main.get()).getNextStartedActivityForResult();
        Editprofile_Activity editor = open(Editprofile_Activity.class, edit.intent).get();

        ((EditText) editor.findViewById(R.id.edit_firstname)).setText("Petra");
        // Row 3 of the education list is the one saved as Doctorate.
        item(editor.findViewById(R.id.recycler_edit_education), 3).findViewById(R.id.relation_lay).performClick();
        // No relationship or work is stored yet: both lists still offer theirs.
        item(editor.findViewById(R.id.recycler_edit_relation), 2).performClick();
        item(editor.findViewById(R.id.recycler_edit_work), 1).performClick();
        editor.findViewById(R.id.update_profile).performClick();
        // The server is read only once the editor finishes, which the test takes as the end of the
        // save.
        waitFor("the saved profile", editor::isFinishing);
        JSONObject saved = post("user_info", creds(me).put("id", me.getString("user_id"))).getJSONObject("ResponseData");
        assertEquals("Petra", saved.getString("first_name"));
        assertEquals("Doctorate", saved.getString("education"));
        // Relation row 2 and work row 1 are checked together as one joined string.
        assertEquals("Engaged/Employed", saved.getString("relationship") + "/" + saved.getString("work"));

        // Handing the editor's result code and intent to the main activity is the step after which
        // the header shows Petra.
        shadowOf(main.get()).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Petra Test," + age(1995, 6, 15), text(profile, R.id.login_name));
        assertEquals("Doctorate", text(profile, R.id.login_education));
    }

    @Test
    public void instagramSignInStoresTheUserAndOpensTheirProfile() throws Exception {
        ActivityController<Dating_Activity> main = main(user("Pia", "2", "1995-06-15", "1"));
        View profile = profile(main.get()).getView();
        assertEquals("Login With Instagram", text(profile, R.id.insta_text));
        profile.findViewById(R.id.login_instagram).performClick();
        // The main activity is paused while the sign-in activity runs, as it would be behind
        // another screen, and resumed once it finishes.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        InstagramAuthActivity auth = open(InstagramAuthActivity.class, started).get();

        // The test is the browser: it opens the sign-in page, which sends it back to the redirect address.
        WebView page = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView fetches nothing, so the test requests the last loaded address
        // itself.
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 and its Location, the redirect address carrying
        // the new code, stay visible to the test.
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        // The page's WebViewClient must take over that Location by returning true; the activity
        // then finishes once the Instagram user is stored.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signIn.getHeaderField("Location")));
        waitFor("the Instagram user", auth::isFinishing);
        // The stored Instagram value is JSON holding the username that the local /me answered
        // with.
        assertEquals(INSTAGRAM_USER, new JSONObject(Prefrancemanager.getInstagram()).getString("username"));

        main.resume();
        // After resume the tab shows the other label, and the same button now opens the user's
        // Instagram page by its address.
        assertEquals("Open Instagram", text(profile, R.id.insta_text));
        profile.findViewById(R.id.login_instagram).performClick();
        assertEquals("https://instagram.com/" + INSTAGRAM_USER, shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRefusedInstagramSignInStoresNothing() throws Exception {
        ActivityController<Dating_Activity> main = main(user("Pia", "2", "1995-06-15", "1"));
        profile(main.get()).getView().findViewById(R.id.login_instagram).performClick();
        InstagramAuthActivity auth = open(InstagramAuthActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        WebView page = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        // The redirect address comes from the app's own string resource, so the error reply goes
        // to the address the client watches for.
        String redirect = auth.getString(R.string.instagram_redirect_uri);

        // Any other address, such as Instagram's own login page, is left for the page to load, so
        // the client returns false.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.instagram.com/accounts/login/"));
        // An error on the redirect address is taken over and ends the activity at once, with
        // nothing stored.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect + "?error=access_denied"));
        assertTrue(auth.isFinishing());
        assertEquals("", Prefrancemanager.getInstagram());
    }

    // ---- settings

    @Test
    public void changedFiltersReachTheServerOnBackAndChangeTheFeed() throws Exception {
        // Birth years count back from the current year on the first of the first month, so Ola and
        // Max are always 25 and Vera 40.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        JSONObject me = user("Adam", "1", "1990-01-01", "2");
        String ola = user("Ola", "2", (year - 25) + "-01-01", null).getString("user_id");
        String max = user("Max", "1", (year - 25) + "-01-01", null).getString("user_id");
        String vera = user("Vera", "2", (year - 40) + "-01-01", null).getString("user_id");
        // Before any change the user, looking for "2", sees only the two users signed up with
        // gender "2", whatever their age.
        assertEquals(Set.of(ola, vera), feed(me));
        TestSupport.signIn(me);
        Setting_Activity settings = open(Setting_Activity.class, new Intent()).get();

        // The all option is saved as looking-for "3", which brings Max into the feed.
        settings.findViewById(R.id.all_click).performClick();
        ((SeekBar) settings.findViewById(R.id.distance_seek)).setProgress(5);
        // The drag starts where age 50 sits on the bar and ends at 30; the range then shown,
        // 18-30, tells which end moved.
        dragAge(settings.findViewById(R.id.age_seek), 50, 30);
        assertEquals("18-30", text(settings.getWindow().getDecorView(), R.id.age_show));
        // The filters are pressed through back; the saved user and the server are only checked
        // after the screen finishes.
        settings.onBackPressed();
        waitFor("the saved filters", settings::isFinishing);

        MainUser saved = savedUser();
        assertEquals("3", saved.getLookingFor());
        assertEquals("18-30", saved.getAgeRange());
        assertEquals("5", saved.getDistance());
        // With range 18-30, Vera at 40 drops out and the 25-year-olds Ola and Max remain.
        assertEquals(Set.of(ola, max), feed(me));
    }

    @Test
    public void unitAndShowMeAreSavedAtOnce() throws Exception {
        TestSupport.signIn(user("Adam", "1", "1990-01-01", "2"));
        Setting_Activity settings = open(Setting_Activity.class, new Intent()).get();
        // The unit is saved the moment it is tapped, without pressing back.
        settings.findViewById(R.id.km_click).performClick();
        assertTrue(Prefrancemanager.getDistance());
        assertEquals("100 KM", text(settings.getWindow().getDecorView(), R.id.distance_show));
        // The choice holds when the settings open again, whatever the SIM's country.
        Setting_Activity again = open(Setting_Activity.class, new Intent()).get();
        assertEquals("100 KM", text(again.getWindow().getDecorView(), R.id.distance_show));
        settings.findViewById(R.id.mi_click).performClick();
        assertFalse(Prefrancemanager.getDistance());
        // 100 km is about 62.1 miles, shown as 62 Mi.
        assertEquals("62 Mi.", text(settings.getWindow().getDecorView(), R.id.distance_show));

        // The switch may start either way, so the test only waits for the stored value to flip.
        boolean showMe = Prefrancemanager.getShowMeDating();
        // tap sends real touch events, so the switch goes through its own touch handling rather
        // than performClick.
        tap(settings.findViewById(R.id.show_tinder_switch));
        waitFor("the show-me switch", () -> Prefrancemanager.getShowMeDating() != showMe);
    }

    @Test
    public void logoutEndsAtHomeWithTheUserCleared() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2");
        TestSupport.signIn(me);
        Setting_Activity settings = open(Setting_Activity.class, new Intent()).get();
        // The logout button asks for confirmation, and the dialog's positive button starts the
        // logout.
        settings.findViewById(R.id.logout_click).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSignedOutAtHome(settings);
        // The server answers the old credentials' feed request with ResponseCode 0.
        assertEquals(0, post("feed", creds(me)).getInt("ResponseCode"));
    }

    @Test
    public void aDeletedAccountEndsAtHomeAndIsGoneFromTheServer() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2");
        TestSupport.signIn(me);
        Setting_Activity settings = open(Setting_Activity.class, new Intent()).get();
        settings.findViewById(R.id.delete_click).performClick();
        // The delete dialog's own del_delete button confirms; it is not an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.del_delete).performClick();
        assertSignedOutAtHome(settings);
        JSONObject phone = new JSONObject().put("country_code", me.getString("country_code")).put("phone", me.getString("phone"));
        // The same lookup that finds a user's number in the phone test answers with ResponseCode 2
        // here.
        assertEquals(2, post("check_phone_exist", phone).getInt("ResponseCode"));
    }

    @Test
    public void aChangedPhoneNumberIsSaved() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2");
        TestSupport.signIn(me);
        Phonenumber_Activity screen = open(Phonenumber_Activity.class, new Intent()).get();
        EditText phone = screen.findViewById(R.id.phone);
        // The screen opens with the user's current number filled in.
        assertEquals(me.getString("phone"), phone.getText().toString());
        // A number without digits is refused, and the user keeps the old one.
        phone.setText("+-- ---");
        screen.findViewById(R.id.save_phone).performClick();
        waitFor("the refusal", () -> "Invalid phone".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and the old number, with country code "1", still
        // finds the same user.
        assertFalse(screen.isFinishing());
        JSONObject old = new JSONObject().put("country_code", "1").put("phone", me.getString("phone"));
        assertEquals(me.getString("user_id"), post("check_phone_exist", old).getJSONObject("ResponseData").getString("user_id"));
        // A number from TestSupport.newPhone must reach both the stored user and the server's
        // lookup.
        String number = TestSupport.newPhone();
        phone.setText(number);
        screen.findViewById(R.id.save_phone).performClick();
        waitFor("the saved number", screen::isFinishing);
        assertEquals(number, savedUser().getPhone());
        JSONObject found = post("check_phone_exist", new JSONObject().put("country_code", "1").put("phone", number));
        assertEquals(me.getString("user_id"), found.getJSONObject("ResponseData").getString("user_id"));
    }

    @Test
    public void theNotificationsScreenListsTheUsersNotifications() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2"), bella = user("Bella", "2", "1998-05-05", null);
        // Bella likes Adam through the server before Adam signs in, so the like exists when the
        // screen loads.
        post("like_dislike", creds(bella).put("id", me.getString("user_id")).put("action", "1"));
        TestSupport.signIn(me);
        Setting_Activity settings = open(Setting_Activity.class, new Intent()).get();
        settings.findViewById(R.id.noti_click).performClick();
        Notifications_Activity screen = open(Notifications_Activity.class, shadowOf(settings).getNextStartedActivity()).get();
        RecyclerView list = screen.findViewById(R.id.recycler_notification);
        // The adapter may still be absent at first, so the wait checks for null before counting
        // rows; the like is read from position 1.
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Bella Test liked your profile.", text(item(list, 1), R.id.noty_msg));
    }

    // ---- helpers

    private JSONObject user(String name, String gender, String birth, String lookingFor) throws Exception {
        // signUp's result is updated with this test's latitude and a fixed longitude of 100, so
        // all users of one test sit at the same point.
        JSONObject u = TestSupport.signUp(name, gender, birth, lookingFor);
        // The returned ResponseData serves as the user from then on; creds reads its user_id and
        // user_token.
        return post("update_profile", creds(u).put("lat", lat).put("long", "100")).getJSONObject("ResponseData");
    }

    private static JSONObject creds(JSONObject user) throws Exception {
        // A new object each time, so callers can put extra fields on it without touching the user.
        return new JSONObject().put("user_id", user.getString("user_id")).put("user_token", user.getString("user_token"));
    }

    /** The number of photos the server holds for the user. */
    private static int photos(JSONObject user) {
        try {
            // Checked exceptions become an AssertionError so the call fits inside the waitFor
            // conditions and still fails the test.
            return post("user_info", creds(user).put("id", user.getString("user_id"))).getJSONObject("ResponseData").getJSONArray("images").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Set<String> feed(JSONObject user) throws Exception {
        // Only each card's id is kept, in a set, so order and duplicates don't matter to the
        // asserts.
        JSONArray cards = post("feed", creds(user)).getJSONObject("ResponseData").getJSONArray("info");
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < cards.length(); i++) {
            ids.add(cards.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    private static MainUser savedUser() {
        // The app keeps the signed-in user as JSON under MainUser in the default shared
        // preferences; an empty value makes Gson return null.
        String json = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("MainUser", "");
        return new Gson().fromJson(json, MainUser.class);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setClassName points the intent at the activity in the app's package, for fresh intents
        // and captured ones alike, and setup runs the activity to the resumed, visible state.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClassName("com.tellevo.meet.people.dating", type.getName())).setup();
        opened.add(c);
        return c;
    }

    private ActivityController<Dating_Activity> main(JSONObject user) throws Exception {
        // The user is signed in before the main activity is built, so it starts as that user.
        TestSupport.signIn(user);
        return open(Dating_Activity.class, new Intent());
    }

    private static Profile_Fragment profile(Dating_Activity main) {
        // The profile page is whichever Profile_Fragment the main activity's fragment manager
        // holds; with none, the test fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Profile_Fragment) {
                return (Profile_Fragment) f;
            }
        }
        throw new AssertionError("no profile page");
    }

    private static RecyclerView grid(View profile) {
        return profile.findViewById(R.id.upload_recycler);
    }

    /** The add tile opens the gallery; the gallery answers with this photo. */
    private static void pick(ActivityController<Dating_Activity> main, String path) {
        // Pending main-thread work runs first, so the grid reflects the last change before its add
        // tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        item(grid(profile(main.get()).getView()), 0).findViewById(R.id.upload_image).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main.get()).getNextStartedActivityForResult();
        // The gallery is answered with RESULT_OK and the file path in the "path" extra.
        shadowOf(main.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
    }

    /** A 200 x 240 white photo with one face at x, y of w x h, with or without dark hair; returns its path. */
    private static String photo(String name, int x, int y, int w, int h, boolean hair) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        // For pia at 40, 50 with 120 x 150, the oval covers x 40 to 160 and y 50 to 200, the hair
        // band y 50 to 102.5, and the eyes are circles of radius 9.6 at 78.4, 110 and 121.6, 110.
        canvas.drawOval(x, y, x + w, y + h, paint);
        paint.setColor(Color.rgb(30, 20, 15));
        // Without hair the rectangle has zero height and draws nothing.
        canvas.drawRect(x, y, x + w, y + (hair ? h * 0.35f : 0), paint);
        canvas.drawCircle(x + w * 0.32f, y + h * 0.4f, w * 0.08f, paint);
        canvas.drawCircle(x + w * 0.68f, y + h * 0.4f, w * 0.08f, paint);
        // Written to the app's cache directory under the given name, so each photo of a test has
        // its own file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the colours stay exact.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The row at position of a laid-out list. */
    private static View item(RecyclerView list, int position) {
        // Pending posts run first, then a fixed 480 x 800 measure and layout makes the list bind
        // the rows that fit; a position outside that area has no view holder and the call fails
        // with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the age bar's thumb from one age to another (the bar spans 18 to 80). */
    private static void dragAge(View bar, int from, int to) {
        shadowOf(Looper.getMainLooper()).idle();
        // r is a 10 dp inset at each end, and the 62 years from 18 to 80 spread over the span
        // between the insets.
        float r = 10 * bar.getResources().getDisplayMetrics().density, span = bar.getWidth() - 2 * r;
        // For a bar 620 px wide at density 1: r is 10, span 600, age 50 lies at 10 + 600 * 32 /
        // 62, about 319.7, and age 30 at about 126.1.
        float x0 = r + span * (from - 18) / 62, x1 = r + span * (to - 18) / 62, y = bar.getHeight() / 2f;
        // Down, move and up form one gesture at event times 0, 10 and 20 ms, all at mid-height.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** A finger held on a view past the long-press time, then lifted. */
    private static void press(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper's clock by a second passes the long-press timeout, so the
        // view's long-press callback runs while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the same down time so the view sees one gesture; after idling, the
        // latest dialog must be an AlertDialog.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** A finger tap in the middle of a view. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, short of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertSignedOutAtHome(Setting_Activity settings) {
        waitFor("Home", () -> {
            // peek leaves the intent queued, so the condition can be checked again and again while
            // waiting.
            Intent next = shadowOf(settings).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(Home_Activity.class.getName());
        });
        // Both the stored user JSON and the login flag must be cleared.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(settings).getString("MainUser", ""));
        assertFalse(Prefrancemanager.getUserLogin());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String age(int year, int month, int day) {
        Calendar dob = Calendar.getInstance(), today = Calendar.getInstance();
        dob.set(year, month - 1, day);
        // A birthday not yet reached this year takes one off: for 1995-06-15 the birth day of the
        // year is 166, so on any day numbered below 166 the age is this year minus 1995, less one.
        int age = today.get(Calendar.YEAR) - year;
        return String.valueOf(today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR) ? age - 1 : age);
    }

    // ---- Instagram's sign-in service, answered on 127.0.0.1

    private static HttpServer instagram() {
        try {
            // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // codes maps each issued code to its scope until it is traded; tokens maps each issued
            // token to that scope.
            Map<String, String> codes = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();
            server.createContext("/oauth/authorize", x -> {
                Map<String, String> q = params(x.getRequestURI().getRawQuery());
                String code = UUID.randomUUID().toString();
                codes.put(code, q.get("scope"));
                // The browser is sent back to the given redirect_uri with a fresh code.
                x.getResponseHeaders().add("Location", q.get("redirect_uri") + "?code=" + code);
                reply(x, 302, "");
            });
            server.createContext("/oauth/access_token", x -> {
                Map<String, String> form = params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // remove makes each code good for one trade only; String.valueOf turns a missing
                // code into the text null, since ConcurrentHashMap refuses null keys.
                String scope = codes.remove(String.valueOf(form.get("code")));
                // A reused or unknown code, or any grant_type other than authorization_code, gets
                // a 400 with an Instagram-style error message.
                if (scope == null || !"authorization_code".equals(form.get("grant_type"))) {
                    reply(x, 400, "{\"error_message\":\"Invalid authorization code\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, scope);
                reply(x, 200, "{\"access_token\":\"" + token + "\",\"user_id\":17841400000000001}");
            });
            server.createContext("/me", x -> {
                // Only a token issued by the access_token endpoint is accepted.
                if (!tokens.containsKey(String.valueOf(params(x.getRequestURI().getRawQuery()).get("access_token")))) {
                    reply(x, 400, "{\"error\":{\"message\":\"Invalid OAuth access token\"}}");
                    return;
                }
                reply(x, 200, "{\"id\":\"17841400000000001\",\"username\":\"" + INSTAGRAM_USER + "\"}");
            });
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Set once when the class loads, before any test runs.
            System.setProperty("instagram.auth.url", base + "/oauth/authorize");
            System.setProperty("instagram.token.url", base + "/oauth/access_token");
            System.setProperty("instagram.user.url", base + "/me");
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        // A null query gives an empty map; each pair splits at its first =, a missing value
        // becomes an empty string, and a repeated key keeps its last value.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static void reply(HttpExchange x, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that no body follows, which an empty body needs;
        // otherwise the exact byte count is sent.
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        // Closing the exchange ends the response.
        x.close();
    }
}
