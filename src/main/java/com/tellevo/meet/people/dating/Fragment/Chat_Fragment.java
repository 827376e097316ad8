/*
 * Hosts a two-page pager, Messages at index 0 and Matches at index 1, with two text tabs and a
 * search bar that filters both lists. The pager and search view live in static fields, so other
 * classes reach the current instance through them. Tab taps and swipes move the pager, and each
 * page change recolors the tab labels. Opening the search hides the tabs and locks paging until it
 * closes, which restores them and clears both filters with an empty query.
 */
package com.tellevo.meet.people.dating.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.tellevo.meet.people.dating.Adapter.Messages_Viewpager_Adapter;
import com.tellevo.meet.people.dating.Custom.CustomViewPager;
import com.tellevo.meet.people.dating.Interface.SwitchFragment;
import com.tellevo.meet.people.dating.R;

public class Chat_Fragment extends Fragment implements View.OnClickListener, SwitchFragment {

    /**
     * Static and reassigned on every onCreateView, so it always points at the most recently
     * created view.
     */
    public static CustomViewPager message_viewpager;
    private TextView matches, messages;
    public static SimpleSearchView searchView;
    private ImageView search_list;
    private LinearLayout tab;
    /**
     * Initial page index; the no-argument constructor leaves it 0, which opens on Messages.
     */
    int open;

    public Chat_Fragment() {
        // Required empty public constructor
    }

    public Chat_Fragment(int open) {
        this.open = open;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        initView(view);
        initListener();
        initAdapter();

        return view;
    }

    private void initAdapter() {

        // The pager holds 2 pages, and this fragment is passed as the SwitchFragment callback,
        // whose switchFragment returns the pager to page 0.
        Messages_Viewpager_Adapter adapter = new Messages_Viewpager_Adapter(getChildFragmentManager(), getActivity(), 2, this);
        message_viewpager.setAdapter(adapter);

        message_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // The selected tab turns black and the other gray: page 0 highlights Messages and
                // page 1 highlights Matches.
                switch (i) {
                    case 0:
                        messages.setTextColor(getResources().getColor(R.color.Black));
                        matches.setTextColor(getResources().getColor(R.color.skip_gray));
                        break;
                    case 1:
                        matches.setTextColor(getResources().getColor(R.color.Black));
                        messages.setTextColor(getResources().getColor(R.color.skip_gray));
                        break;
                    default:
                        break;


                }
            }
        });
        // Runs after the listener is added, so a page change made here also updates the tab
        // colors.
        message_viewpager.setCurrentItem(open);

    }

    private void initListener() {
        messages.setOnClickListener(this);
        matches.setOnClickListener(this);
        search_list.setOnClickListener(this);

        searchView.setOnQueryTextListener(new SimpleSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("SimpleSearchView", "Submit:" + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters both lists as the query changes
                if (Messages_Fragment.message_fragment != null) {

                    Messages_Fragment.message_fragment.searchList(newText);
                    Matches_Fragment.matches_fragment.searchList(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextCleared() {
                Log.d("SimpleSearchView", "Text cleared");
                return false;
            }
        });
        searchView.setOnSearchViewListener(new SimpleSearchView.SearchViewListener() {

            // While the search is open, the tabs are hidden and swiping is off, so the query stays
            // applied to the visible list.
            @Override
            public void onSearchViewShown() {
                tab.setVisibility(View.GONE);
                message_viewpager.setPagingEnabled(false);
            }

            @Override
            public void onSearchViewClosed() {

                // search_list was hidden when the search opened, so closing the search shows it
                // again alongside the tabs.
                tab.setVisibility(View.VISIBLE);
                search_list.setVisibility(View.VISIBLE);

                if (Messages_Fragment.message_fragment != null) {
                    // An empty query is sent to each list that exists, which clears the filter.
                    Messages_Fragment.message_fragment.searchList("");
                }
                if (Matches_Fragment.matches_fragment != null) {
                    Matches_Fragment.matches_fragment.searchList("");
                }
                message_viewpager.setPagingEnabled(true);
            }

            @Override
            public void onSearchViewShownAnimation() {
            }

            @Override
            public void onSearchViewClosedAnimation() {
            }
        });

    }

    private void initView(View view) {
        message_viewpager = view.findViewById(R.id.message_viewpager);
        matches = view.findViewById(R.id.matches);
        messages = view.findViewById(R.id.messages);
        searchView = view.findViewById(R.id.searchView);
        search_list = view.findViewById(R.id.search_list);
        tab = view.findViewById(R.id.tab);
    }

    @Override
    public void onClick(View view) {
        // The Messages and Matches tabs map to pager indexes 0 and 1; the search icon opens the
        // search and hides itself.
        switch (view.getId()) {
            case R.id.messages: {
                message_viewpager.setCurrentItem(0);
                break;
            }
            case R.id.matches: {
                message_viewpager.setCurrentItem(1);
                break;
            }
            case R.id.search_list: {
                searchView.showSearch();
                search_list.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any search left open is closed on every resume, which also restores the tabs and clears
        // both filters.
        searchView.closeSearch();
    }

    public void setAdapter() {
        // The pager adapter's instantiateItem returns the fragment at each index; the casts assume
        // page 0 is Messages_Fragment and page 1 is Matches_Fragment.
        Messages_Fragment fragment0 = (Messages_Fragment) message_viewpager.getAdapter().instantiateItem(message_viewpager, 0);
        Matches_Fragment fragment1 = (Matches_Fragment) message_viewpager.getAdapter().instantiateItem(message_viewpager, 1);

        fragment0.setAdapter();
        fragment1.setAdapter();

        // Runs after both lists refresh their own adapters, so the pager sees the update as well.
        message_viewpager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void switchFragment() {
        message_viewpager.setCurrentItem(0);

    }


}
