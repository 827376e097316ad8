/*
 * Shows a paged list of "like me" entries. The first page loads when the views are set up; later
 * pages load as the user scrolls near the end; pull-to-refresh starts again from page 1. Each load
 * sends user_id, user_token and page through likeMeList. OnResponse then either builds the adapter
 * (when likemelist is empty) or appends to the existing adapter. The empty check on likemelist is
 * what separates a first or refreshed page from a following one.
 */
package com.tellevo.meet.people.dating.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Adapter.Likeme_Adapter;
import com.tellevo.meet.people.dating.ApiModels.Feed;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Likeme_Activity extends BaseActivity implements View.OnClickListener {
    private RecyclerView likeme_recycler;
    private  ProgressBar pb;
    private MainUser user;
    ArrayList<Feed> likemelist = new ArrayList<>();
    /**
     * Number of the last page requested; it starts at 1 and only grows until a refresh resets it.
     */
    int page = 1;
    /**
     * Starts true, so the first downward scroll only records the current item count as loaded
     * instead of requesting another page.
     */
    private boolean isLoading = true;
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Item count at the moment the last requested page was seen to arrive.
     */
    private int previousTotal = 0;
    /**
     * How many items from the bottom the user may be before the next page is requested.
     */
    private int view_threshold = 10;
    private LinearLayoutManager linearLayoutManager;
    private Likeme_Adapter likeme_adapter;
    private ImageView back_likeme;
    private SwipeRefreshLayout like_swipe;
    private ImageView no_likeme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likeme);
        user = this.getMainUser();

        initView();
        initListener();

    }

    private void initListener() {
        back_likeme.setOnClickListener(this);

        likeme_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: with 20 items, 5 on screen and the first visible at position 6,
                // 20 - 5 = 15 ≤ 6 + 10 = 16, so the next page is requested.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    if (isLoading) {
                        // A load counts as finished only when the total has grown. If a page adds
                        // no items, isLoading stays true and no further page is requested.
                        if (totalItemCount > previousTotal) {
                            isLoading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!isLoading && (totalItemCount - visibleItemCount) <= (pastVisibleItems + view_threshold)) {
                        pb.setVisibility(View.VISIBLE);
                        page++;
                        initLikeList(page, 1);
                        // Setting isLoading right after the request stops more scroll events from
                        // requesting the same page again.
                        isLoading = true;
                    }
                }
            }
        });
        like_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing likemelist sends the next response into the first-page branch, which
                // rebuilds the adapter. Resetting previousTotal lets the new, smaller item count
                // register as loaded.
                page = 1;
                previousTotal = 0;
                likemelist.clear();
                initLikeList(page, 1);
            }
        });
    }

    private void initView() {
        likeme_recycler = findViewById(R.id.likeme_recycler);
        pb = findViewById(R.id.pb);
        like_swipe = findViewById(R.id.like_swipe);
        no_likeme = findViewById(R.id.no_likeme);
        back_likeme = findViewById(R.id.back_likeme);
        // The first load passes 0 as the showmore value; scroll and refresh loads pass 1.
        likemelist.clear();
        initLikeList(page, 0);

    }

    /**
     * user must already be set, which onCreate does before calling initView.
     */
    private void initLikeList(int page, int showmore) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", user.getUserId());
        hashMap.put("user_token", user.getUserToken());
        hashMap.put("page", String.valueOf(page));
        likeMeList(hashMap, showmore);
    }

    @Override
    public void OnResponse(JSONObject jsonObject, ApiCall apiCall) {
        if (apiCall == ApiCall.LIKE_ME_LIST) {
            pb.setVisibility(View.GONE);
            like_swipe.setRefreshing(false);
            try {
                // An empty likemelist marks a first or refreshed page. Otherwise the response is a
                // following page.
                if (likemelist.size() == 0) {
                    JSONArray response = jsonObject.getJSONObject("ResponseData").getJSONArray("info");
                    if (response.length() != 0) {
                        likeme_recycler.setVisibility(View.VISIBLE);
                        like_swipe.setVisibility(View.VISIBLE);
                        no_likeme.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        for (int i = 0; i < response.length(); i++) {
                            Feed feed = gson.fromJson(response.getJSONObject(i).toString(), Feed.class);
                            likemelist.add(feed);
                        }
                        // The adapter and linearLayoutManager are created only here, so the scroll
                        // callbacks read a manager that exists only after the first non-empty
                        // page.
                        initAdapter();
                    } else {
                        // An empty first page hides the list and shows the no_likeme image
                        // instead.
                        likeme_recycler.setVisibility(View.GONE);
                        like_swipe.setVisibility(View.GONE);
                        no_likeme.setVisibility(View.VISIBLE);
                    }

                } else {
                    JSONArray responseArray = jsonObject.getJSONObject("ResponseData").getJSONArray("info");
                    if (responseArray.length() != 0) {

                        Gson tempGson = new Gson();
                        ArrayList<Feed> arrayList = new ArrayList<>();
                        for (int i = 0; i < responseArray.length(); i++) {
                            Feed feed = tempGson.fromJson(responseArray.getJSONObject(i).toString(), Feed.class);
                            arrayList.add(feed);
                        }
                        // Following pages go to the adapter through addLikeList and are not added
                        // to likemelist here. An empty following page changes nothing.
                        likeme_adapter.addLikeList(arrayList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAdapter() {
        likeme_adapter = new Likeme_Adapter(Likeme_Activity.this, likemelist);
        linearLayoutManager = new LinearLayoutManager(Likeme_Activity.this, RecyclerView.VERTICAL, false);
        likeme_recycler.setLayoutManager(linearLayoutManager);
        likeme_recycler.setAdapter(likeme_adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_likeme:
                onBackPressed();
                break;
        }
    }

    @Override
    public void OnError(ApiCall apiCall, JSONObject jsonObject) {
        // On error the spinner and refresh indicator are cleared and a toast is shown; the list
        // stays as it was.
        if (apiCall == ApiCall.LIKE_ME_LIST) {
            pb.setVisibility(View.GONE);
            like_swipe.setRefreshing(false);
            Toast.makeText(this, "No More Like Me List Available", Toast.LENGTH_SHORT).show();
        }
    }
}
