/*
 * Shows the notifications of the user from getMainUser in a paged list grouped under day headers.
 * Opening the fragment, pulling to refresh or calling setAdapter restarts at page 1 by emptying
 * the notification list and calling notificationList, while scrolling near the end asks for the
 * next page. OnResponse tells the two cases apart by whether that list is still empty: a first
 * page rebuilds the mixed list of date strings and Notification objects and a new adapter, and
 * later pages are appended through the adapter. The progress bar and refresh spinner are cleared
 * on both success and error.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Adapter.Notification_Adapter;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.Notification;
import com.tellevo.meet.people.dating.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification_Fragment extends BaseFragment {

    private MainUser user;
    private Notification_Adapter notification_adapter;

    private RecyclerView recycler_notification;
    private SwipeRefreshLayout notification_swipe;
    private ProgressBar pb;
    private LinearLayoutManager linearLayoutManager;
    private ImageView no_notification;

    /**
     * Rows handed to the adapter: String date headers mixed with Notification items, in display
     * order.
     */
    ArrayList<Object> objectArrayList = new ArrayList<>();
    /**
     * Parsed items of the first page; when empty, the next response is treated as a fresh first
     * page.
     */
    ArrayList<Notification> notifications = new ArrayList<>();

    int page = 1;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * True while a page is awaited; it is cleared only once a scroll sees the item count grow past
     * previousTotal, so a page that adds nothing keeps it true and no further pages are requested.
     */
    private boolean isLoading = true;
    private int previousTotal = 0;
    /**
     * How many items may still lie beyond the visible ones when the next page is requested.
     */
    private int view_threshold = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        user = getMainUser();

        // initView already sends the first request before the listeners are attached.
        initView(view);
        initListener();

        return view;
    }

    private void initListener() {

        recycler_notification.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Load the next page when scrolling down close to the end of the list
                if (dy > 0) {
                    if (isLoading) {
                        // Example: with previousTotal 0 and 20 items, the first downward scroll
                        // clears isLoading and records 20; with 8 visible and the first at
                        // position 0, 20 - 8 = 12 is at most 0 + 50, so page 2 is requested at
                        // once.
                        if (totalItemCount > previousTotal) {
                            isLoading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!isLoading && (totalItemCount - visibleItemCount) <= (pastVisibleItems + view_threshold)) {

                        page++;
                        pb.setVisibility(View.VISIBLE);
                        // page was incremented just above; the reply reaches OnResponse, which
                        // appends because notifications is no longer empty.
                        notificationList(user.getUserId(), user.getUserToken(), page, 1);
                        isLoading = true;
                    }
                }
            }
        });

        notification_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at page 1 with 1 as the last argument, the same call setAdapter makes.
                getNotification(1);
            }
        });
    }

    // Converts a UTC timestamp to a local "year-month-day" string
    public String getDate(String date_today) throws ParseException {
        // The same formatter parses in UTC and then formats in the device zone, so a 23:30 UTC
        // time read in a UTC+2 zone becomes 01:30 on the next local day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Malformed input throws ParseException out to the caller.
        Date value = simpleDateFormat.parse(date_today);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        date_today = simpleDateFormat.format(value);

        Calendar calendar_today = Calendar.getInstance();
        try {
            // Re-reads the local string into a Calendar; MONTH is zero-based, hence the + 1, and
            // no field is zero-padded, so day 5 of month 3 yields year-3-5. A failure here returns
            // null instead of throwing.
            calendar_today.setTime(simpleDateFormat.parse(date_today));
            return calendar_today.get(Calendar.YEAR) + "-" + (calendar_today.get(Calendar.MONTH) + 1) + "-" + calendar_today.get(Calendar.DATE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initAdapter() throws ParseException {
        // Rebuilt from scratch because this runs only for a first page.
        objectArrayList.clear();

        // Insert a date header before the first notification of each day
        for (int i = 0; i < notifications.size(); i++) {
            String new_date = getDate(notifications.get(i).getNotiDate());

            // A header is added only the first time a day string appears, so if one day's items
            // are not adjacent, the later ones get no header of their own and follow whichever day
            // came before.
            if (!objectArrayList.contains(new_date)) {
                objectArrayList.add(new_date);
            }

            objectArrayList.add(notifications.get(i));
        }

        notification_adapter = new Notification_Adapter(getActivity(), objectArrayList);
        // A new layout manager is stored in the field each time, so the scroll listener measures
        // the list now shown.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_notification.setLayoutManager(linearLayoutManager);
        recycler_notification.setAdapter(notification_adapter);
    }

    private void initView(View view) {
        recycler_notification = view.findViewById(R.id.recycler_notification);
        pb = view.findViewById(R.id.pb);
        notification_swipe = view.findViewById(R.id.notification_swipe);
        no_notification = view.findViewById(R.id.no_notification);
        getNotification(0);
    }

    public void getNotification(int swipeRefresh) {
        // Resetting paging and emptying notifications makes OnResponse treat the reply as a first
        // page.
        previousTotal = 0;
        page = 1;
        notifications.clear();

        notificationList(user.getUserId(), user.getUserToken(), page, swipeRefresh);
    }

    @Override
    public void OnResponse(JSONObject response, ApiCall apiCall) {
        if (apiCall == ApiCall.NOTIFICATION_LIST) {
            pb.setVisibility(View.GONE);
            notification_swipe.setRefreshing(false);

            try {
                // An empty list means this reply follows getNotification; otherwise it is a later
                // page from scrolling.
                if (notifications.size() == 0) {
                    JSONArray jsonArray = response.getJSONObject("ResponseData").getJSONArray("info");

                    if (jsonArray.length() != 0) {
                        Gson gson = new Gson();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Notification notification = gson.fromJson(jsonArray.getJSONObject(i).toString(), Notification.class);
                            notifications.add(notification);
                        }

                        recycler_notification.setVisibility(View.VISIBLE);
                        notification_swipe.setVisibility(View.VISIBLE);
                        no_notification.setVisibility(View.GONE);
                        initAdapter();
                    } else {
                        // A first page with no items hides both the list and the swipe layout and
                        // shows the empty image.
                        recycler_notification.setVisibility(View.GONE);
                        no_notification.setVisibility(View.VISIBLE);
                        notification_swipe.setVisibility(View.GONE);
                    }

                } else {
                    // Later-page items are not added to notifications, so its size stays that of
                    // the first page.
                    JSONArray jsonArray = response.getJSONObject("ResponseData").getJSONArray("info");

                    if (jsonArray.length() != 0) {
                        Gson gson = new Gson();

                        ArrayList<Notification> notification_dataArrayList = new ArrayList<>();
                        ArrayList<Object> objectArrayList_new = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Notification notification = gson.fromJson(jsonArray.getJSONObject(i).toString(), Notification.class);
                            notification_dataArrayList.add(notification);
                        }

                        // Add date headers only for days not already shown
                        for (int i = 0; i < notification_dataArrayList.size(); i++) {
                            String new_date = getDate(notification_dataArrayList.get(i).getNotiDate());

                            // Skips a day already headed in the first page's rows or earlier in
                            // this batch.
                            if (!objectArrayList.contains(new_date)) {
                                if (!objectArrayList_new.contains(new_date))
                                    objectArrayList_new.add(new_date);
                            }

                            objectArrayList_new.add(notification_dataArrayList.get(i));
                        }

                        // The adapter receives only the new rows; this method itself does not
                        // change objectArrayList.
                        notification_adapter.addNotificationList(objectArrayList_new);
                    }
                }
            } catch (JSONException e) {
                // A missing ResponseData or info key ends here, with the indicators already hidden
                // and the shown rows unchanged.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAdapter() {
        // Same reset and refresh request as the swipe gesture.
        getNotification(1);
    }

    @Override
    public void OnError(ApiCall apiCall, String message) {
        if (apiCall == ApiCall.NOTIFICATION_LIST) {
            // Only the indicators are cleared; the rows already shown stay.
            pb.setVisibility(View.GONE);
            notification_swipe.setRefreshing(false);
        }
    }
}
