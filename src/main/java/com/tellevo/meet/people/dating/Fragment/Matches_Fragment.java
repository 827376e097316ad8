/*
 * Shows the signed-in user's matches in a list that loads page by page from the server, can be
 * pulled to refresh and filtered by first name, and opens a chat when a match is tapped. Requests
 * go out through matchesList and come back in OnResponse, which builds a new adapter when the held
 * list is empty and otherwise appends the page to the adapter. A tap sends a "CC" socket message
 * and freezes the list; the reply arrives as a SocketEvent in onSocketEvent, which unfreezes it,
 * starts Chat_Activity for the tapped user and then calls chat_fragment to switch.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Activity.Chat_Activity;
import com.tellevo.meet.people.dating.Adapter.Matches_Adapter;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.Match;
import com.tellevo.meet.people.dating.ApiModels.UsersInfo;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.Interface.Search_List;
import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Matches_Fragment extends BaseFragment implements Search_List {

    private static final String TAG = "Matches_Fragment";
    private RecyclerView matches_recycler;
    private ProgressBar pb;
    private SwipeRefreshLayout match_swipe;
    private Matches_Adapter matches_adapter;
    private MainUser user;
    /**
     * Static reference to the most recently created instance, replaced on every onCreateView.
     */
    public static Matches_Fragment matches_fragment;
    /**
     * Full list of loaded matches; searchList filters from it and every reload clears it. Whether
     * it is empty decides which branch of OnResponse handles the next server reply.
     */
    ArrayList<Match> matches_list = new ArrayList<>();
    /**
     * Holds the current search result; cleared and refilled on each non-empty query.
     */
    ArrayList<Match> filter = new ArrayList<>();
    /**
     * Page counter for scrolling: getMatches resets it to 1 and each scroll-triggered request adds
     * one.
     */
    int page = 1;
    private Timer timer;
    private int DELAY_MS;
    private int PERIOD_MS;
    private int currentPage;
    private LinearLayoutManager linearLayoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * Starts true so no page is requested until a loaded page has raised the item count above
     * previousTotal.
     */
    private boolean isLoading = true;
    /**
     * Item count seen when the last page arrived; another request is allowed only after the count
     * rises above it.
     */
    private int previousTotal = 0;
    /**
     * A new page is requested once the rows left below the visible ones drop to the first visible
     * position plus this many.
     */
    private int view_threshold = 10;
    private ImageView no_matches;
    /**
     * Set only by the one-argument constructor; onSocketEvent calls switchFragment on it after
     * opening a chat.
     */
    public Chat_Fragment chat_fragment;
    private int sub;
    private Dialog premium_dialog;
    /**
     * User of the last tapped match, kept for onSocketEvent.
     */
    private UsersInfo chat_user_info;

    public Matches_Fragment(Chat_Fragment chat_fragment) {
        this.chat_fragment = chat_fragment;
    }
    public Matches_Fragment(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_matches,container,false);
        // Registered here, once, and unregistered in onDestroy, so socket events reach this
        // instance while it exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        user = getMainUser();
        matches_fragment=this;
        initView(view);
        initListener();
        // First load; 0 as the second argument is passed only here, while refresh, setAdapter and
        // scroll paging pass 1.
        getMatches(page,0);
        return view;
    }

    private void initListener() {
        // Paging runs only while scrolling down. Example: after a first page of 20 items, the
        // first downward scroll sees 20 > previousTotal 0, so loading is marked done and
        // previousTotal becomes 20; with 6 rows visible and the first visible at position 5, 20 -
        // 6 = 14 <= 5 + 10 = 15, so page 2 is requested and isLoading is set again. No further
        // page is asked for until the total exceeds 20, so an empty page ends paging.
        matches_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
                            page = page + 1;
                            pb.setVisibility(View.VISIBLE);
                            matchesList(user.getUserId(),user.getUserToken(),page,1);
                            isLoading = true;
                        }
                    }
                }
            }
        });
        // A pull reloads from page 1, discarding the matches already held.
        match_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMatches(1,1);
            }
        });
    }

    /**
     * Builds a fresh adapter and layout manager for the given list, used both for the full list
     * and for search results; the scroll listener reads the layout manager created here. The click
     * listener captures data, so a tapped position is looked up in whichever list is shown.
     */
    private void initAdapter(ArrayList<Match> data) {
        matches_adapter=new Matches_Adapter(getActivity(),data,user,this);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        matches_recycler.setLayoutManager(linearLayoutManager);
        matches_recycler.setAdapter(matches_adapter);

        matches_adapter.setOnClickListener(new Matches_Adapter.matchClick() {
            @Override
            public void onMatchClick(int pos) {

                // Blocks layout and scrolling until onSocketEvent receives the socket reply and
                // lifts it.
                matches_recycler.suppressLayout(true);

                // A position past the end of the shown list sends nothing.
                if (pos < data.size()) {
                    chat_user_info=data.get(pos).getUserInfo();
                    // onSocketEvent reads the tapped user from chat_user_info, because the socket reply
                    // does not carry it.
                    JSONObject object = new JSONObject();

                    try {
                        object.put("en", "CC");
                        JSONObject obj=new JSONObject();
                        obj.put("user_id",user.getUserId());
                        obj.put("user_token",user.getUserToken());
                        obj.put("chat_created_to",chat_user_info.getUserId());
                        object.put("data",obj);
                        socketEventCall(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView(View view) {
        matches_recycler=view.findViewById(R.id.matches_recycler);
        pb=view.findViewById(R.id.pb);
        match_swipe=view.findViewById(R.id.match_swipe);
        no_matches=view.findViewById(R.id.no_matches);
    }

    /**
     * Restarts paging and empties matches_list before requesting, so the reply takes the
     * first-page branch of OnResponse and replaces the adapter. The request uses the page
     * argument, while the field counter restarts at 1.
     */
    public void getMatches(int page ,int pullTorefresh) {

        this.page = 1;
        previousTotal = 0;
        matches_list.clear();
        matchesList(user.getUserId(), user.getUserToken(), page, pullTorefresh);
    }


    @Override
    public void OnResponse(JSONObject jsonObject, ApiCall apiCall) {
        // Replies for other calls are ignored. Each entry is mapped with Gson and dropped when it
        // has no user info.
        if (apiCall==ApiCall.MATCHES_LIST){
            pb.setVisibility(View.GONE);
            match_swipe.setRefreshing(false);

            try {

                // An empty held list means a first load or a reload: the matches are stored and a
                // new adapter is built, or the empty image replaces the list and the swipe layout
                // when the page has no entries.
                if (matches_list.size() == 0)
                {
                    JSONArray array = jsonObject.getJSONObject("ResponseData").getJSONArray("info");

                    if (array.length() != 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Match match = gson.fromJson(object.toString(), Match.class);
                            if (match.getUserInfo() != null)
                            {
                                matches_list.add(match);
                            }
                        }
                        no_matches.setVisibility(View.GONE);
                        matches_recycler.setVisibility(View.VISIBLE);
                        match_swipe.setVisibility(View.VISIBLE);
                        initAdapter(matches_list);
                    } else {
                        no_matches.setVisibility(View.VISIBLE);
                        matches_recycler.setVisibility(View.GONE);
                        match_swipe.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Later pages go to the adapter through addMatchList; an empty page changes
                    // nothing on screen.
                    JSONArray array = jsonObject.getJSONObject("ResponseData").getJSONArray("info");

                    ArrayList<Match> new_user_list = new ArrayList<>();
                    if (array.length() != 0)
                    {
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject object = array.getJSONObject(i);
                            Match match = gson.fromJson(object.toString(), Match.class);
                            if (match.getUserInfo() != null)
                            {
                                new_user_list.add(match);
                            }
                        }
                        matches_adapter.addMatchList(new_user_list);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnError(ApiCall apiCall, String error) {
        // Hides the spinners only; the page counter and the loading flag stay as the request left
        // them.
        if (apiCall == ApiCall.MATCHES_LIST){
            pb.setVisibility(View.GONE);
            match_swipe.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Case-insensitive substring match on first name only: query "B" keeps a match whose first
     * name is "abc". Pull to refresh is turned off while a filter is shown, so a reload cannot run
     * under it; an empty query restores the full list and turns refresh back on.
     */
    @Override
    public void searchList(String query) {
        Log.d("Data", "searchList: ====> match" + query);
        if (!TextUtils.isEmpty(query)) {
            filter.clear();
            for (int i = 0; i < matches_list.size(); i++) {
                if (matches_list.get(i).getUserInfo().getFirstName().toLowerCase().contains(query.toLowerCase())) {
                    filter.add(matches_list.get(i));
                }
            }
            initAdapter(filter);
            match_swipe.setEnabled(false);
        } else {
            initAdapter(matches_list);
            match_swipe.setEnabled(true);
        }
    }
    /**
     * Runs on the main thread. Only "CC" replies are handled; the chat id and creator come from
     * the reply's data object, the other user from chat_user_info set at tap time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent event) {
        if (event.getType().equals("CC")) {
            try {
                matches_recycler.suppressLayout(false);
                Log.d(TAG, "onScoketResponce: ====>" + event.getJsonObject());
                String chat_id = event.getJsonObject().getJSONObject("data").getString("chat_id");
                Intent intent = new Intent(getActivity(), Chat_Activity.class);
                intent.putExtra("chat_id", chat_id);
                intent.putExtra("chat_user_info",chat_user_info);
                intent.putExtra("chat_created_by",event.getJsonObject().getJSONObject("data").getString("chat_created_by"));
                intent.putExtra("chat_created_to",chat_user_info.getUserId());
                startActivity(intent);
                chat_fragment.switchFragment();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Public hook that reloads the list from page 1.
     */
    public void setAdapter() {
        getMatches(1,1);
    }
}
