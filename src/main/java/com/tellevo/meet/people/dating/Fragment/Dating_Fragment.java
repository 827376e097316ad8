/*
 * Shows a vertical card stack of feed profiles where swiping a card up sends a like ("1") and
 * swiping down sends a dislike ("2") through likeDislike, capped by a daily swipe counter kept in
 * Prefrancemanager. onCreateView wires the views, builds the CardStackLayoutManager and the
 * adapter over messages_list, resets the counter when the stored day key changes, and requests the
 * feed; OnResponse fills messages_list from the GET_FEED reply. The swipe listener records which
 * card left in position and direction_local, and onPurchaseSuccess reuses both to send the vote
 * held back by the limit dialog. After each LIKE_DISLIKE reply, reaching the end of the stack
 * calls paginate, which fetches more when the last card was swiped. Lost network, failed votes and
 * the limit all rewind the card onto the stack.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Adapter.Dating_Adapter;
import com.tellevo.meet.people.dating.ApiModels.Feed;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Constant.CardStackCallback;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Interface.DialogClose;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Subscription_Class;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.Duration;
import com.yuyakaido.android.cardstackview.RewindAnimationSetting;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;
import com.yuyakaido.android.cardstackview.SwipeableMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dating_Fragment extends BaseFragment implements View.OnClickListener, DialogClose {

    private ImageView dating_rewind, no_card, animationView;
    /**
     * Static, so other code that reaches these through the class sees the manager and stack view
     * of the most recently built fragment; onCreateView replaces both each time.
     */
    public static CardStackLayoutManager manager;
    public static CardStackView card_satck_view;
    /**
     * Backing list for the stack: initAdapter hands this same list to the adapter, OnResponse
     * refills it on every feed reply, and position indexes into it.
     */
    ArrayList<Feed> messages_list = new ArrayList<>();
    private Dating_Adapter dating_adapter;
    private MainUser user;
    private String likeOrDislike, temp;
    private Dialog premium_dialog;
    /**
     * position holds the adapter index of the card that last left the stack, as set in
     * onCardDisappeared.
     */
    private int position, sub;
    /**
     * Last swipe direction, kept so onPurchaseSuccess can send the same like or dislike once the
     * swipe-limit purchase completes.
     */
    Direction direction_local;

    Timer timer;
    int currentPage;
    int DELAY_MS;
    int PERIOD_MS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dating, container, false);

        user = getMainUser();

        // initView must run first, because initAdapter clears and configures card_satck_view,
        // which is null until initView finds it.
        initView(view);
        initAdapter();

        Calendar cal = Calendar.getInstance();
        // Builds a day key by joining day of month, zero-based month and year without separators;
        // the 5th of the first month gives "5", then "0", then the year digits. It is compared
        // with the stored key to detect a new day.
        temp = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + String.valueOf(cal.get(Calendar.MONTH)) + String.valueOf(cal.get(Calendar.YEAR));

        // On a new day the swipe counter that onCardSwiped checks goes back to 0, so the daily
        // limit starts over.
        if (!Prefrancemanager.getTodayDate().equals(temp)) {
            Prefrancemanager.putTodayDate(temp);
            Prefrancemanager.putSwipeCard(0);
        }

        // The reply comes back through OnResponse with ApiCall.GET_FEED.
        getFeed();

        return view;
    }

    @Override
    public void OnResponse(JSONObject jsonObject, ApiCall apiCall) {
        try {
            if (apiCall == ApiCall.GET_FEED) {
                Log.d("data", "onResponse: ====>" + jsonObject.toString());
                // The stack is shown before parsing; an empty info array below hides it again and
                // shows animationView instead.
                card_satck_view.setVisibility(View.VISIBLE);
                no_card.setVisibility(View.GONE);
                // An empty list means this is the first load, so the adapter gets the list again.
                // Later loads hand the refilled list to addDating instead.
                if (messages_list.size() == 0) {
                    JSONArray jsonArray = jsonObject.getJSONObject("ResponseData").getJSONArray("info");
                    messages_list.clear();
                    // An empty array leaves messages_list empty, so the next GET_FEED reply also
                    // takes this first-load branch.
                    if (jsonArray.length() != 0) {
                        card_satck_view.setVisibility(View.VISIBLE);
                        animationView.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array entry is turned back into its JSON string and parsed into
                            // a Feed with Gson.
                            Feed feed = gson.fromJson(jsonArray.getJSONObject(i).toString(), Feed.class);
                            messages_list.add(feed);
                        }
                    } else {
                        card_satck_view.setVisibility(View.GONE);
                        animationView.setVisibility(View.VISIBLE);
                    }
                    // paginate may have left the adapter on a copy of the list.
                    dating_adapter.setItems(messages_list);
                    dating_adapter.notifyDataSetChanged();
                } else {
                    JSONArray jsonArray = jsonObject.getJSONObject("ResponseData").getJSONArray("info");
                    // Cleared first, so messages_list holds only the newest page when it is passed
                    // to addDating.
                    messages_list.clear();
                    if (jsonArray.length() != 0) {
                        card_satck_view.setVisibility(View.VISIBLE);
                        animationView.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Feed feed = gson.fromJson(jsonArray.getJSONObject(i).toString(), Feed.class);
                            messages_list.add(feed);
                        }
                        dating_adapter.addDating(messages_list);
                    } else {
                        // The list stays cleared here too, so a later GET_FEED reply is treated as
                        // a first load.
                        card_satck_view.setVisibility(View.GONE);
                        animationView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (apiCall == ApiCall.LIKE_DISLIKE) {
                // onCardSwiped or onPurchaseSuccess disabled the stack when the vote went out; the
                // reply re-enables it.
                card_satck_view.setEnabled(true);
                // A top position equal to the item count means every card has been swiped: with 10
                // items and top position 10, paginate runs.
                if (manager.getTopPosition() == dating_adapter.getItemCount()) {
                    paginate();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initAdapter() {

        // Only onCardSwiped and onCardDisappeared act; the other callbacks are empty.
        manager = new CardStackLayoutManager(getActivity(), new CardStackListener() {
            @Override
            public void onCardDragging(Direction direction, float ratio) {
            }

            @Override
            public void onCardSwiped(Direction direction) {
                // position comes from onCardDisappeared; an index past the end of messages_list is
                // ignored, with no vote sent and no change to the counter.
                if (position < messages_list.size()) {
                    direction_local = direction;

                    // The counter is checked before it is raised, so a counter equal to
                    // getTotalCard() still lets one more swipe through; with a total of 10,
                    // counter values 0 to 10 each pass.
                    if (Prefrancemanager.getSwipeCard() <= Prefrancemanager.getTotalCard()) {
                        // The counter rises as soon as the check passes, before the network test,
                        // so a swipe that is later rewound for lack of network still counts.
                        Prefrancemanager.putSwipeCard(Prefrancemanager.getSwipeCard() + 1);

                        if (direction == Direction.Top) {
                            likeOrDislike = "1";
                            if (isNetworkAvailable(getActivity())) {
                                // Stays disabled until OnResponse or OnError for LIKE_DISLIKE
                                // re-enables it.
                                card_satck_view.setEnabled(false);
                                likeDislike(messages_list.get(position).getId(), likeOrDislike);
                            } else {
                                // The toast and rewind are posted to a Handler to run 100 ms later
                                // rather than inside this callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "Network Error!", Toast.LENGTH_SHORT).show();
                                        card_satck_view.rewind();
                                    }
                                },100);
                            }
                        }

                        if (direction == Direction.Bottom) {
                            likeOrDislike = "2";
                            if (isNetworkAvailable(getActivity())) {
                                card_satck_view.setEnabled(false);
                                likeDislike(messages_list.get(position).getId(), likeOrDislike);

                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "Network Error!", Toast.LENGTH_SHORT).show();
                                        card_satck_view.rewind();
                                    }
                                },100);
                            }
                        }
                    } else {
                        if (!Prefrancemanager.getSubscriptionSwipe()) {
                            // This fragment is passed in as the callback, so a completed purchase
                            // comes back through onPurchaseSuccess, which sends the vote for
                            // direction_local and position.
                            new Subscription_Class(getActivity(), Dating_Fragment.this).initDialog(2, Constant.pre_swipe_title, Constant.pre_swipe_dis, Constant.pre_swipe_period, Constant.pre_swipe_prise);
                                // Vertical scrolling, the only swipe direction enabled, stays
                                // blocked until the deferred rewind puts the card back.
                                manager.setCanScrollVertical(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.setCanScrollVertical(true);
                                        card_satck_view.rewind();
                                    }
                                },100);
                        } else {
                            // Subscribers past the limit get only a toast, and the card is rewound
                            // the same way.
                            Toast.makeText(getActivity(), "Today Swipe Card limit is Over..!!", Toast.LENGTH_SHORT).show();
                                manager.setCanScrollVertical(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.setCanScrollVertical(true);
                                        card_satck_view.rewind();
                                    }
                                },100);
                        }
                    }
                }
            }

            @Override
            public void onCardRewound() {
            }

            @Override
            public void onCardCanceled() {
            }

            @Override
            public void onCardAppeared(View view, int position) {
            }

            @Override
            public void onCardDisappeared(View view, int position) {
                // Records the adapter index of the card leaving the stack; onCardSwiped and
                // onPurchaseSuccess use it to pick the Feed from messages_list.
                Dating_Fragment.this.position = position;
            }
        });
        manager.setStackFrom(StackFrom.Bottom);
        manager.setVisibleCount(2);
        manager.setTranslationInterval(8.0f);
        manager.setScaleInterval(0.95f);
        manager.setSwipeThreshold(0.3f);
        manager.setMaxDegree(20.0f);
        // Only vertical swipes are enabled, which matches the Top and Bottom checks in
        // onCardSwiped; horizontal scrolling is switched off below.
        manager.setDirections(Direction.VERTICAL);
        manager.setCanScrollVertical(true);
        manager.setCanScrollHorizontal(false);
        manager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
        manager.setOverlayInterpolator(new LinearInterpolator());

        // Rewinds, used for refusals, failures and the rewind button, animate in direction Left on
        // a decelerating curve.
        RewindAnimationSetting setting = new RewindAnimationSetting.Builder()
                .setDirection(Direction.Left)
                .setDuration(Duration.Normal.duration)
                .setInterpolator(new DecelerateInterpolator())
                .build();
        manager.setRewindAnimationSetting(setting);

        SwipeAnimationSetting setting1 = new SwipeAnimationSetting.Builder()
                .setDuration(Duration.Normal.duration)
                .setInterpolator(new AccelerateInterpolator())
                .build();
        manager.setSwipeAnimationSetting(setting1);

        card_satck_view.removeAllViews();

        // The adapter receives messages_list itself and this fragment, so the first-load fill in
        // OnResponse needs only notifyDataSetChanged; paginate later swaps in a copy.
        dating_adapter = new Dating_Adapter(getActivity(), messages_list,this);

        card_satck_view.setLayoutManager(manager);
        card_satck_view.setAdapter(dating_adapter);
        card_satck_view.setItemAnimator(new DefaultItemAnimator());
    }

    private void initView(View view) {
        card_satck_view = (CardStackView) view.findViewById(R.id.card_satck_view);
        dating_rewind = (ImageView) view.findViewById(R.id.dating_rewind);
        no_card = view.findViewById(R.id.no_card);
        animationView = view.findViewById(R.id.animation_view);

        dating_rewind.setOnClickListener(this);
    }

    private void paginate() {
        // Diffs what the adapter currently shows against a copy of messages_list through
        // CardStackCallback, then installs the copy and sends only the changed positions to the
        // adapter.
        ArrayList<Feed> old = dating_adapter.getItems();
        ArrayList<Feed> baru = new ArrayList<>(messages_list);
        CardStackCallback callback = new CardStackCallback(old, baru);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        dating_adapter.setItems(baru);
        result.dispatchUpdatesTo(dating_adapter);
        // Another page is requested only when the last swiped card is the final index of
        // messages_list, such as position 9 in a 10-item list.
        if (position == messages_list.size() - 1) {
            getFeed();
        }
    }

    @Override
    public void OnError(ApiCall apiCall, String s) {
        // Only a failed vote is handled: the swiped card is put back and the stack is re-enabled.
        // GET_FEED errors leave the views unchanged.
        if (apiCall == ApiCall.LIKE_DISLIKE) {
            Toast.makeText(getActivity(), "Network Error!", Toast.LENGTH_SHORT).show();
            card_satck_view.rewind();
            card_satck_view.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.dating_rewind) {
            // The rewind button works only for regular subscribers. Others get the subscription
            // dialog, built without this fragment as callback, so onPurchaseSuccess never follows
            // from it.
            if (Prefrancemanager.getSubscriptionRegular()) {
               card_satck_view.rewind();
            } else {
                new Subscription_Class(getActivity()).initDialog(0, Constant.pre_regular_title, Constant.pre_regular_dis, Constant.pre_regular_period, Constant.pre_regular_prise);
            }
        }
    }

    @Override
    public void onDialogClose() {


    }

    @Override
    public void onPurchaseSuccess() {
        // Replays the vote held back by the swipe limit, using the direction and position saved in
        // onCardSwiped. The counter is not raised here, and with no network the card is rewound at
        // once rather than after a delay.
        if (direction_local == Direction.Top) {
            likeOrDislike = "1";
            if (isNetworkAvailable(getActivity())) {
                card_satck_view.setEnabled(false);
                likeDislike(messages_list.get(position).getId(), likeOrDislike);
            } else {
                Toast.makeText(getActivity(), "Network Error!", Toast.LENGTH_SHORT).show();
                card_satck_view.rewind();
            }
        }

        if (direction_local == Direction.Bottom) {
            likeOrDislike = "2";
            if (isNetworkAvailable(getActivity())) {
                card_satck_view.setEnabled(false);
                likeDislike(messages_list.get(position).getId(), likeOrDislike);
            } else {
                Toast.makeText(getActivity(), "Network Error!", Toast.LENGTH_SHORT).show();
                card_satck_view.rewind();
            }
        }
    }

    public void setAdapter() {
        // Clearing the list makes the next GET_FEED reply take the first-load branch in
        // OnResponse, which resets the adapter's items.
        messages_list.clear();
        // temp is the day key from onCreateView and is not recomputed here; if the stored key
        // differs, it is overwritten and the counter is reset before fetching.
        if (Prefrancemanager.getTodayDate().equals(temp)) {
            getFeed();
        } else {
            Prefrancemanager.putTodayDate(temp);
            Prefrancemanager.putSwipeCard(0);
            getFeed();

        }
    }

}
