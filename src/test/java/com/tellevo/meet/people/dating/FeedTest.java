/*
 * Runs the main screen, the profile detail and the who-likes-me screen against the backend,
 * driving them through taps, drags and menu callbacks. Each test puts its users at its own
 * latitude so that no feed picks up another test's users. Activities are built through open(),
 * which records their controllers so tearDown can destroy them. waitUntil moves the main looper's
 * clock in 16 ms steps until a condition on the screen or on a backend list holds, and fails after
 * 20 seconds. Many checks read the fragments' static fields (the card stack, its manager and the
 * view pagers) directly.
 */
package com.tellevo.meet.people.dating;

import static com.tellevo.meet.people.dating.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.Activity.Dating_Detail_Activity;
import com.tellevo.meet.people.dating.Activity.Likeme_Activity;
import com.tellevo.meet.people.dating.Adapter.Dating_Adapter;
import com.tellevo.meet.people.dating.ApiModels.Feed;
import com.tellevo.meet.people.dating.Fragment.Chat_Fragment;
import com.tellevo.meet.people.dating.Fragment.Dating_Fragment;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The main screen: feed, swipes and their limit, profile detail, notifications, who likes me, the chat tab reopened. */
@RunWith(AppTestRunner.class)
public class FeedTest {

    /**
     * Shared by every test in the JVM, so each setUp gets a new latitude: -21, then -22, and so
     * on.
     */
    private static final AtomicInteger SPOTS = new AtomicInteger();
    /**
     * Every activity built through open(), destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** This test's own place, one degree away from any other test's users; feeds reach 5 km. */
    private String lat;

    @Before
    public void setUp() {
        lat = String.valueOf(-20 - SPOTS.incrementAndGet());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    // ---- feed and swipes

    @Test
    public void theFeedShowsTheUsersTheFiltersSelect() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2");
        // Only Bella and Cara should reach the feed: Dan, Olga and Fay are expected to be left
        // out.
        JSONObject bella = user("Bella", "2", "1998-05-05", null), cara = user("Cara", "2", "1994-03-03", null);
        user("Dan", "1", "1995-01-01", null);
        user("Olga", "2", "1950-01-01", null);
        JSONObject fay = user("Fay", "2", "1996-01-01", null);
        // At this latitude, moving Fay one degree of longitude puts her about 100 km away, far
        // beyond the 5 km reach.
        post("update_profile", creds(fay).put("long", "151"));

        main(me);
        waitUntil("the feed", () -> cards().size() == 2);
        Set<String> ids = new HashSet<>();
        for (Feed f : cards()) {
            ids.add(f.getId());
        }
        assertEquals(Set.of(bella.getString("user_id"), cara.getString("user_id")), ids);
        // The card shows the first name, the surname Test that sign-up gives, then the age.
        assertEquals(cards().get(0).getFirstName() + " Test, " + cards().get(0).getAge(),
                ((TextView) topCard().findViewById(R.id.name_age)).getText().toString());
    }

    @Test
    public void swipingUpOnAUserWhoLikedBackMakesAMatchThenTheNextPageAndTheEmptyState() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2"), bella = user("Bella", "2", "1998-05-05", null);
        // Bella has already liked Adam, so his like on her completes a match.
        post("like_dislike", creds(bella).put("id", me.getString("user_id")).put("action", "1"));
        Dating_Activity main = main(me);
        waitUntil("the feed", () -> cards().size() == 1);
        // Dora signs up after the first page has loaded, so she can only come in with the next
        // page.
        JSONObject dora = user("Dora", "2", "1997-07-07", null);

        // Dragging up by 60% of the stack's height swipes the top card as a like.
        drag(Dating_Fragment.card_satck_view, -0.6f);
        waitUntil("the match", () -> has(list(me, "matches_list"), "user_info", bella) && has(list(bella, "matches_list"), "user_info", me));
        // The stack ran out, so the next page came: Dora, who has not been swiped yet.
        waitUntil("the next page", () -> cards().size() == 1 && cards().get(0).getId().equals(dora.getString("user_id"))
                && Dating_Fragment.manager.getTopPosition() == 0);

        // A dislike on the last card leaves no cards, and the empty-state animation replaces the
        // stack.
        topCard().findViewById(R.id.unlike_click).performClick();
        waitUntil("the empty state", () -> main.findViewById(R.id.animation_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Dating_Fragment.card_satck_view.getVisibility());
        // The dislike sends Dora no like, and Adam still has only the one match, with Bella.
        assertEquals(0, list(dora, "like_me_list").length());
        assertEquals(1, list(me, "matches_list").length());
    }

    @Test
    public void newFiltersReloadTheFeedWhenItIsShownAgain() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2");
        user("Bella", "2", "1998-05-05", null);
        JSONObject dan = user("Dan", "1", "1995-01-01", null);
        Dating_Activity main = main(me);
        waitUntil("the feed", () -> cards().size() == 1);
        topCard().findViewById(R.id.like_click).performClick();
        waitUntil("the empty state", () -> main.findViewById(R.id.animation_view).getVisibility() == View.VISIBLE);

        // The settings save new filters (men too) on the server and the device; the feed reloads when shown again.
        TestSupport.signIn(post("update_profile", creds(me).put("looking_for", "3")).getJSONObject("ResponseData"));
        // Switching to the profile tab and back is what makes the feed reload.
        main.findViewById(R.id.profile).performClick();
        main.findViewById(R.id.dating).performClick();
        waitUntil("the new feed", () -> cards().size() == 1 && cards().get(0).getId().equals(dan.getString("user_id")));
        assertEquals(View.VISIBLE, Dating_Fragment.card_satck_view.getVisibility());
        assertEquals(0, Dating_Fragment.manager.getTopPosition());
    }

    @Test
    public void aSwipePastTheDailyLimitOpensThePremiumDialogAndRewindsTheCard() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2"), bella = user("Bella", "2", "1998-05-05", null);
        JSONObject cara = user("Cara", "2", "1994-03-03", null);
        Dating_Activity main = main(me);
        waitUntil("the feed", () -> cards().size() == 2);
        // The feed's order is the server's, so the test works out which user is on top before it
        // swipes.
        JSONObject first = byId(cards().get(0).getId(), bella, cara), second = first == bella ? cara : bella;

        // The count may reach the total: this swipe is still sent.
        Prefrancemanager.putSwipeCard(Prefrancemanager.getTotalCard());
        topCard().findViewById(R.id.like_click).performClick();
        waitUntil("the like", () -> list(first, "like_me_list").length() == 1);
        waitUntil("the next card on top", () -> Dating_Fragment.manager.getTopPosition() == 1 && Dating_Fragment.card_satck_view.isEnabled());

        // One more is over the limit: the swipe dialog opens, the card comes back and nothing is sent.
        topCard().findViewById(R.id.like_click).performClick();
        // The over-limit like opens the dialog and is not sent.
        waitUntil("the premium dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog premium = ShadowDialog.getLatestDialog();
        waitUntil("the rewind", () -> Dating_Fragment.manager.getTopPosition() == 1 && topCard() != null
                && topCard().getTranslationY() == 0);
        // With no store prices available, the dialog shows its fallback plans.
        waitUntil("the fallback prices", () -> "$2.99".equals(text(premium, R.id.premium_prise_1)));
        assertEquals("50 Likes", text(premium, R.id.premium_period_1));
        assertEquals(View.VISIBLE, premium.findViewById(R.id.week1).getVisibility());
        premium.findViewById(R.id.continue_payment).performClick();
        // With no plans to buy, continuing only shows a toast.
        assertEquals("Currently there are no subscription plan available!", ShadowToast.getTextOfLatestToast());
        premium.findViewById(R.id.no_btn).performClick();
        assertEquals(0, list(second, "like_me_list").length());

        // With the swipe subscription the limit only says so.
        Prefrancemanager.putSubscriptionSwipe(true);
        topCard().findViewById(R.id.like_click).performClick();
        waitUntil("the limit toast", () -> "Today Swipe Card limit is Over..!!".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the rewind", () -> Dating_Fragment.manager.getTopPosition() == 1 && topCard().getTranslationY() == 0);

        // Rewind is behind the regular subscription.
        main.findViewById(R.id.dating_rewind).performClick();
        // Rewinding without the regular subscription opens its plans dialog and leaves the stack
        // where it is.
        waitUntil("the regular plans", () -> "$19.99".equals(text(ShadowDialog.getLatestDialog(), R.id.premium_prise_1)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, Dating_Fragment.manager.getTopPosition());
        Prefrancemanager.putSubscriptionRegular(true);
        main.findViewById(R.id.dating_rewind).performClick();
        // With the regular subscription, rewind brings back the first card, and the second user
        // still has no like.
        waitUntil("the first card back", () -> Dating_Fragment.manager.getTopPosition() == 0);
        assertEquals(0, list(second, "like_me_list").length());
    }

    @Test
    public void aRefusedLikePutsTheCardBackAndTheStackTakesSwipesAgain() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2"), bella = user("Bella", "2", "1998-05-05", null);
        main(me);
        waitUntil("the feed", () -> cards().size() == 1);
        // Bella's account is gone before the like reaches the server.
        post("delete_account", creds(bella));
        topCard().findViewById(R.id.like_click).performClick();
        waitUntil("the refusal", () -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        // The refused like puts the card back on top and lets the stack take swipes again.
        waitUntil("the card back", () -> Dating_Fragment.manager.getTopPosition() == 0 && Dating_Fragment.card_satck_view.isEnabled());
    }

    // ---- profile detail

    @Test
    public void aProfileOpenedByIdOrBySharedLinkShowsThatUserAndCanBeReported() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2"), bella = user("Bella", "2", "1998-05-05", null);
        JSONObject cara = user("Cara", "2", "1994-03-03", null);
        TestSupport.signIn(me);

        // type 1 means data holds a user id.
        Dating_Detail_Activity byId = open(Dating_Detail_Activity.class, new Intent()
                .putExtra("type", 1).putExtra("data", bella.getString("user_id")));
        waitUntil("Bella's profile", () -> text(byId, R.id.user_name).startsWith("Bella Test, "));
        assertEquals("Female", text(byId, R.id.user_gender));
        // The menu item is passed straight to the activity's listener, and in_photo is chosen as
        // the report reason.
        byId.onMenuItemClick(new RoboMenuItem(R.id.report_profile));
        ShadowDialog.getLatestDialog().findViewById(R.id.in_photo).performClick();
        waitUntil("the report", () -> "Successfull Reported...".equals(ShadowToast.getTextOfLatestToast()));
        // Once reported, Bella no longer shows in Adam's feed.
        assertFalse(has(list(me, "feed"), "id", bella));

        // Cara's shared link opens her profile.
        Dating_Detail_Activity byLink = open(Dating_Detail_Activity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://bit.ly/" + cara.getString("user_unique_id"))));
        waitUntil("Cara's profile", () -> text(byLink, R.id.user_name).startsWith("Cara Test, "));
        byLink.onMenuItemClick(new RoboMenuItem(R.id.share_profile));
        // The share goes out as a chooser; the link is inside the chooser's wrapped intent.
        Intent share = shadowOf(byLink).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://bit.ly/" + cara.getString("user_unique_id"), share.getStringExtra(Intent.EXTRA_TEXT));

        // "Other" needs a text; with one, the report reaches the server.
        byLink.onMenuItemClick(new RoboMenuItem(R.id.report_profile));
        ShadowDialog.getLatestDialog().findViewById(R.id.other).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        assertEquals("We won't tell Cara.", text(other, R.id.title));
        other.findViewById(R.id.done).performClick();
        // With an empty text, done sets an error on the field and keeps the dialog open.
        assertEquals("Enter info", ((EditText) other.findViewById(R.id.other)).getError().toString());
        assertTrue(other.isShowing());
        ((EditText) other.findViewById(R.id.other)).setText("  Fake profile ");
        other.findViewById(R.id.done).performClick();
        waitUntil("the second report", () -> !has(list(me, "feed"), "id", cara));
    }

    // ---- notifications and who likes me

    @Test
    public void aLikeShowsInTheLikedUsersNotificationsAndWhoLikesMe() throws Exception {
        JSONObject me = user("Adam", "1", "1990-01-01", "2"), bella = user("Bella", "2", "1998-05-05", "1");
        TestSupport.signIn(me);
        // create() alone, so the screen exists but its profile request has not yet been answered
        // when the like is tapped.
        ActivityController<Dating_Detail_Activity> profile = Robolectric.buildActivity(Dating_Detail_Activity.class, new Intent()
                .setClassName("com.tellevo.meet.people.dating", Dating_Detail_Activity.class.getName())
                .putExtra("type", 1).putExtra("data", bella.getString("user_id"))).create();
        // The like is tapped as soon as the screen is there, before its profile has come in.
        profile.get().findViewById(R.id.like_details).performClick();
        // The like closes the profile screen at once.
        assertTrue(profile.get().isFinishing());
        waitUntil("the like", () -> list(bella, "like_me_list").length() == 1);
        profile.destroy();

        // Bella's notifications tab.
        Dating_Activity main = main(bella);
        main.findViewById(R.id.notification).performClick();
        RecyclerView notes = main.findViewById(R.id.recycler_notification);
        // Two children: the day header and the notification row below it.
        waitUntil("the notification", () -> notes.getAdapter() != null && notes.getChildCount() == 2);
        assertEquals("Today", text(notes.getChildAt(0), R.id.noty_header_time));
        assertEquals("Adam Test liked your profile.", text(notes.getChildAt(1), R.id.noty_msg));
        // Without the regular subscription, tapping the row opens the plans dialog instead of the
        // profile.
        notes.getChildAt(1).performClick();
        waitUntil("the regular plans", () -> "$19.99".equals(text(ShadowDialog.getLatestDialog(), R.id.premium_prise_1)));
        ShadowDialog.getLatestDialog().dismiss();

        // With the regular subscription (set here, as a purchase would) the row opens Adam's profile, and so does
        // his row in who likes me.
        Prefrancemanager.putSubscriptionRegular(true);
        notes.getChildAt(1).performClick();
        assertProfileOf(me, shadowOf(main).getNextStartedActivity());
        Likeme_Activity likes = open(Likeme_Activity.class, new Intent());
        RecyclerView rows = likes.findViewById(R.id.likeme_recycler);
        waitUntil("who likes me", () -> rows.getChildCount() == 1);
        assertEquals("Adam Test", text(rows.getChildAt(0), R.id.msg_name));
        assertEquals("Like Your Profile", text(rows.getChildAt(0), R.id.msg_contain));
        rows.getChildAt(0).performClick();
        assertProfileOf(me, shadowOf(likes).getNextStartedActivity());

        // Signed out on another device, a pull to refresh is refused and its spinner stops.
        post("logout", creds(bella));
        SwipeRefreshLayout pull = likes.findViewById(R.id.like_swipe);
        refresh(pull);
        waitUntil("the refused refresh", () -> "Invalid user or token, please sign in again".equals(ShadowToast.getTextOfLatestToast())
                && !pull.isRefreshing());
    }

    // ---- opening the main screen from a notification

    @Test
    public void aMatchOpenedWhileTheMainScreenRunsShowsTheMatchesPage() throws Exception {
        TestSupport.signIn(user("Adam", "1", "1990-01-01", "2"));
        // putNotiType(1) together with the chat_user extra opens the main screen on its chat tab,
        // showing the matches page.
        Prefrancemanager.putNotiType(1);
        Dating_Activity chatTab = fromNotification();
        assertEquals(1, Dating_Activity.dating_viewpager.getCurrentItem());
        assertEquals(1, Chat_Fragment.message_viewpager.getCurrentItem());
        assertEquals(View.VISIBLE, chatTab.findViewById(R.id.text_chat).getVisibility());
        assertEquals(View.GONE, chatTab.findViewById(R.id.text_dating).getVisibility());
        chatTab.findViewById(R.id.dating).performClick();
        // The last opened controller is this activity; the new intent arrives as it would when a
        // notification is tapped while the screen is running.
        opened.get(opened.size() - 1).newIntent(new Intent().putExtra("chat_user", "yes"));
        assertEquals(1, Dating_Activity.dating_viewpager.getCurrentItem());
        assertEquals(1, Chat_Fragment.message_viewpager.getCurrentItem());
    }

    // ---- helpers

    /** A user of the backend at this test's place. */
    private JSONObject user(String name, String gender, String birth, String lookingFor) throws Exception {
        JSONObject u = TestSupport.signUp(name, gender, birth, lookingFor);
        // The profile update returns the user's updated data, which the caller goes on to use for
        // creds() and signIn.
        return post("update_profile", creds(u).put("lat", lat).put("long", "150").put("distance", "5")).getJSONObject("ResponseData");
    }

    private static JSONObject creds(JSONObject user) throws Exception {
        return new JSONObject().put("user_id", user.getString("user_id")).put("user_token", user.getString("user_token"));
    }

    /** A list endpoint as this user's device reads it: ResponseData.info, or the feed. */
    private static JSONArray list(JSONObject user, String endpoint) {
        try {
            // Any failure becomes an AssertionError, so the method can be called from waitUntil
            // conditions.
            return post(endpoint, creds(user).put("page", "1")).getJSONObject("ResponseData").getJSONArray("info");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a row names this user under the key (an id, or a user_info object). */
    private static boolean has(JSONArray rows, String key, JSONObject user) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            // The value is either a plain id or a user_info object carrying user_id; both are
            // compared as strings.
            Object v = rows.getJSONObject(i).get(key);
            String id = v instanceof JSONObject ? ((JSONObject) v).getString("user_id") : String.valueOf(v);
            if (id.equals(user.getString("user_id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject byId(String id, JSONObject... users) throws Exception {
        for (JSONObject u : users) {
            if (u.getString("user_id").equals(id)) {
                return u;
            }
        }
        // Fails the test when none of the users has the id.
        throw new AssertionError("no user " + id);
    }

    private Dating_Activity main(JSONObject user) throws Exception {
        TestSupport.signIn(user);
        return open(Dating_Activity.class, new Intent());
    }

    private Dating_Activity fromNotification() {
        return open(Dating_Activity.class, new Intent().putExtra("chat_user", "1"));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The class name is set on the intent so it names its component; setup() runs the activity
        // through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClassName("com.tellevo.meet.people.dating", type.getName())).setup();
        opened.add(c);
        return c.get();
    }

    private static List<Feed> cards() {
        // Before the dating fragment has made its stack, there are no cards rather than an error.
        RecyclerView.Adapter<?> adapter = Dating_Fragment.card_satck_view == null ? null : Dating_Fragment.card_satck_view.getAdapter();
        return adapter == null ? List.of() : ((Dating_Adapter) adapter).getItems();
    }

    private static View topCard() {
        // Null when the top position's row is not bound, which the rewind checks rely on.
        RecyclerView.ViewHolder holder = Dating_Fragment.card_satck_view.findViewHolderForAdapterPosition(Dating_Fragment.manager.getTopPosition());
        return holder == null ? null : holder.itemView;
    }

    /** A finger on the middle of the view, moved by this share of its height, then lifted. */
    private static void drag(View view, float share) {
        // With a height of 1000 and a share of -0.6, dy is -600: the five moves step by -120 px,
        // and the finger lifts 600 px above where it started.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = share * view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The moves are 10 ms apart, with the lift 10 ms after the last move.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A pull to refresh as the layout reports it: the spinner shows and its listener runs. */
    private static void refresh(SwipeRefreshLayout pull) throws Exception {
        // setRefreshing only shows the spinner, so the listener kept in the layout's private
        // mListener field is read by reflection and called by hand.
        pull.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    private static void assertProfileOf(JSONObject user, Intent intent) throws Exception {
        assertEquals(Dating_Detail_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals(user.getString("user_id"), intent.getStringExtra("data"));
    }

    private static String text(Object in, int id) {
        // Finds the view in an activity, a dialog or a view, depending on what was passed.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Runs the main looper with its clock moving (animations, delayed posts, replies) until the condition holds. */
    private static void waitUntil(String what, Check condition) {
        // The limit is in wall-clock time, while each pass also moves the looper's clock 16 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                if (condition.holds()) {
                    return;
                }
                // The short sleep gives network threads time to deliver replies before the next
                // pass.
                Thread.sleep(5);
            } catch (Exception e) {
                // An exception in the condition fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
            // The condition is checked again on the same pass before a timeout can fail the test.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    private interface Check {
        /**
         * May throw any exception so conditions can call backend helpers directly; waitUntil turns
         * it into a failure.
         */
        boolean holds() throws Exception;
    }
}
