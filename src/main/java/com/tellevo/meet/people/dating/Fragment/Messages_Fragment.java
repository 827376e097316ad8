/*
 * Shows the user's chat list, newest activity first, with paging on scroll, pull to refresh, name
 * search and a reload whenever a socket "RM" message arrives with a type other than 5 to 8. Each
 * visit reloads from page 1 in onResume; initChatList empties chats before requesting, and
 * OnResponse uses that emptiness to choose between building a sorted new adapter and appending a
 * page. While the GPS provider is enabled and both location permissions are held, the fragment
 * also stores location fixes in Constant. onDestroy undoes the EventBus registration and the
 * location updates made in onCreateView.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Adapter.Messages_Adapter;
import com.tellevo.meet.people.dating.ApiModels.Chat;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.MessageData;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.Interface.Search_List;
import com.tellevo.meet.people.dating.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages_Fragment extends BaseFragment implements Search_List {

    private RecyclerView messages_recycler;
    private ProgressBar pb;
    private SwipeRefreshLayout pullToRefresh;
    private Messages_Adapter messages_adapter;
    private MainUser user;
    /**
     * Static reference to the most recently created instance.
     */
    public static Messages_Fragment message_fragment;
    /**
     * Chats loaded so far; while empty, the next reply is treated as a first page.
     */
    ArrayList<Chat> chats = new ArrayList<>();
    ArrayList<Chat> filter = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * Starts true; cleared once the item count grows past previousTotal.
     */
    private boolean isLoading = true;
    /**
     * Item count when the previous page arrived; reset to 0 by initChatList.
     */
    private int previousTotal = 0;
    private int view_threshold = 10;
    /**
     * Reset to 1 by initChatList and incremented for each scroll-triggered request.
     */
    int page = 1;
    private ImageView no_msg;

    /**
     * Runs on the main thread. The data field is read as a string and mapped to MessageData with
     * Gson; any message type other than 5, 6, 7 or 8 triggers a full reload from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent event) {

        if (event.getType().equals("RM")) {
            try {

                Gson gs = new Gson();
                MessageData data = gs.fromJson(event.getJsonObject().getString("data"), MessageData.class);

                if (data.getMessageType() != 5 && data.getMessageType() != 6
                        && data.getMessageType() != 7 && data.getMessageType() != 8) {
                    initChatList(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each fix into the static Constant fields as decimal strings; the status and provider
     * callbacks do nothing.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Constant.latitude = String.valueOf(location.getLatitude());
            Constant.longitude = String.valueOf(location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        // A view rebuilt while the fragment lives finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        user = getMainUser();
        message_fragment = this;
        initView(view);
        initListener();

        // Updates are requested only when both fine and coarse permission are already granted and
        // the GPS provider is on; no permission is asked for here, and the chat list itself is
        // first loaded in onResume.
        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // At most one update every 30000 ms and only after moving at least 10 metres.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 10, mLocationListener);
            }
        }
        return view;
    }

    /**
     * Resets paging and empties chats so the reply rebuilds the adapter; type is passed to
     * chatList unchanged.
     */
    private void initChatList(int type) {
        page = 1;
        previousTotal = 0;
        chats.clear();
        chatList(user.getUserId(), user.getUserToken(), page, type);
    }

    private void initListener() {
        // Same rule as for matches, only while scrolling down: with 30 items, 8 visible and the
        // first visible at position 12, 30 - 8 = 22 <= 12 + 10 = 22, so the next page is requested
        // and further requests wait until the total exceeds 30.
        messages_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (dy > 0) {
                    if (isLoading) {
                        if (totalItemCount > previousTotal) {
                            isLoading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    if (!isLoading) {
                        if ((totalItemCount - visibleItemCount) <= (pastVisibleItems + view_threshold)) {
                            pb.setVisibility(View.VISIBLE);
                            page = page + 1;
                            chatList(user.getUserId(), user.getUserToken(), page, 1);
                            isLoading = true;
                        }
                    }
                }
            }
        });
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initChatList(1);

            }
        });
    }

    /**
     * Builds a new adapter and layout manager for each list shown; the scroll listener reads the
     * layout manager made here, and no click handler is set.
     */
    private void initAdapter(ArrayList<Chat> data) {
        messages_adapter = new Messages_Adapter(getActivity(), data);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        messages_recycler.setLayoutManager(linearLayoutManager);
        messages_recycler.setAdapter(messages_adapter);
    }

    private void initView(View view) {
        messages_recycler = view.findViewById(R.id.messages_recycler);
        pb = view.findViewById(R.id.pb);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);
        no_msg = view.findViewById(R.id.no_msg);
    }

    @Override
    public void OnResponse(JSONObject jsonObject, ApiCall apiCall) {
        if (apiCall == ApiCall.CHAT_LIST) {
            pb.setVisibility(View.GONE);
            pullToRefresh.setRefreshing(false);

            try {

                // First page: the chats are stored, sorted and shown, or the empty image replaces
                // the list and refresh layout when the server sends no entries.
                if (chats.size() == 0) {
                    JSONArray array = jsonObject.getJSONObject("ResponseData").getJSONArray("info");

                    if (array.length() != 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Each entry has its own try, so one that fails to map is logged and
                            // skipped instead of ending the page; entries without user info are
                            // dropped.
                            try {
                                Chat chat = gson.fromJson(object.toString(), Chat.class);
                                if (chat.getUserInfo() != null) {
                                    chats.add(chat);

                                }

                            } catch (Exception e) {
                                Log.d("Data", "OnResponse: ====>" + e);

                            }
                        }

                        no_msg.setVisibility(View.GONE);
                        messages_recycler.setVisibility(View.VISIBLE);
                        pullToRefresh.setVisibility(View.VISIBLE);
                        // Sorting ascending with StringDateComparator and then reversing puts the
                        // most recent activity first.
                        Collections.sort(chats, new StringDateComparator());
                        Collections.reverse(chats);
                        initAdapter(chats);
                    } else {
                        no_msg.setVisibility(View.VISIBLE);
                        messages_recycler.setVisibility(View.GONE);
                        pullToRefresh.setVisibility(View.GONE);
                    }
                } else {
                    // Later pages are appended through the adapter in the order the server sent
                    // them, without sorting.
                    JSONArray array = jsonObject.getJSONObject("ResponseData").getJSONArray("info");

                    ArrayList<Chat> new_user_list = new ArrayList<>();
                    if (array.length() != 0) {
                        Gson gson = new Gson();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Chat chat = gson.fromJson(object.toString(), Chat.class);
                            if (chat.getUserInfo() != null) {
                                new_user_list.add(chat);
                            }
                        }
                        messages_adapter.addChatsList(new_user_list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnError(ApiCall apiCall, String error) {
        // Hides the spinners only; page and loading flag are left as the request set them.
        if (apiCall == ApiCall.CHAT_LIST) {
            pb.setVisibility(View.GONE);
            pullToRefresh.setRefreshing(false);
        }
    }

    /**
     * Public hook that reloads from page 1.
     */
    public void setAdapter() {
        initChatList(1);
    }

    @Override
    public void searchList(String query) {
        Log.d("Data", "searchList: ====> message" + query);

        // Matches first and last name joined by a space, ignoring case, so a query can span both:
        // first name "ab" and last name "cd" give "ab cd", which contains "b c". Refresh is off
        // while a filter is shown; an empty query restores the full list and turns refresh back
        // on.
        if (!TextUtils.isEmpty(query)) {
            filter.clear();
            for (int i = 0; i < chats.size(); i++) {
                String full_name = chats.get(i).getUserInfo().getFirstName().toLowerCase() + " " + chats.get(i).getUserInfo().getLastName().toLowerCase();
                if (full_name.contains(query.toLowerCase())) {
                    filter.add(chats.get(i));
                }
            }
            initAdapter(filter);
            pullToRefresh.setEnabled(false);
        } else {
            pullToRefresh.setEnabled(true);
            initAdapter(chats);
        }
    }

    /**
     * Orders chats by latest activity: the last message's created date when there is one,
     * otherwise the chat's creation time, both read with the pattern below, so a chat without
     * messages is placed by when it was created. A pair that fails to parse counts as equal.
     */
    class StringDateComparator implements Comparator<Chat> {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public int compare(Chat lhs, Chat rhs) {
            try {
                if (lhs.getLastMessageInfo() != null && rhs.getLastMessageInfo() != null) {
                    return dateFormat.parse(lhs.getLastMessageInfo().getCreatedDate()).compareTo(dateFormat.parse(rhs.getLastMessageInfo().getCreatedDate()));
                } else if (lhs.getLastMessageInfo() != null && rhs.getLastMessageInfo() == null) {
                    return dateFormat.parse(lhs.getLastMessageInfo().getCreatedDate()).compareTo(dateFormat.parse(rhs.getChatCreatedTime()));

                } else if (lhs.getLastMessageInfo() == null && rhs.getLastMessageInfo() != null) {
                    return dateFormat.parse(lhs.getChatCreatedTime()).compareTo(dateFormat.parse(rhs.getLastMessageInfo().getCreatedDate()));

                } else {
                    return dateFormat.parse(lhs.getChatCreatedTime()).compareTo(dateFormat.parse(rhs.getChatCreatedTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the screen reloads page 1; 0 is passed only when nothing has been loaded
        // yet.
        if (chats.size() == 0) {
            initChatList(0);

        } else {
            initChatList(1);

        }
    }

    @Override
    public void onDestroy() {
        // Stops both the socket event delivery and the GPS updates started in onCreateView.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }
}
