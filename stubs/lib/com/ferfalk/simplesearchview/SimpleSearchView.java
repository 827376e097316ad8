/*
 * Stand-in for the SimpleSearchView library, which no registry here serves; written from the
 * app's calls (Chat_Fragment, Dating_Activity). A search bar laid over the screen: a text field
 * and a clear button. showSearch opens it, closeSearch and onBackPressed close it, each typed
 * query goes to the OnQueryTextListener, and the open/close steps go to the SearchViewListener.
 */
package com.ferfalk.simplesearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextCleared();
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();

        void onSearchViewShownAnimation();

        void onSearchViewClosedAnimation();
    }

    private final EditText searchEditText;
    private final TextView clearButton;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    private boolean searchOpen;
    private String oldQuery = "";
    private boolean quiet;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setHint("Search");
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        clearButton = new TextView(context);
        clearButton.setText("\u2715");
        clearButton.setTextSize(18);
        clearButton.setPadding(24, 0, 24, 0);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.END));
        setVisibility(View.GONE);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                if (!quiet && !query.equals(oldQuery)) {
                    oldQuery = query;
                    if (onQueryTextListener != null) {
                        onQueryTextListener.onQueryTextChange(query);
                    }
                }
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            String query = searchEditText.getText().toString();
            if (query.trim().length() > 0 && (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query))) {
                closeSearch();
            }
            return true;
        });
        clearButton.setOnClickListener(v -> {
            if (onQueryTextListener == null || !onQueryTextListener.onQueryTextCleared()) {
                searchEditText.setText("");
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /** Opens the bar with an empty field; nothing happens when it is already open. */
    public void showSearch() {
        if (searchOpen) {
            return;
        }
        setQuietly("");
        searchOpen = true;
        setVisibility(View.VISIBLE);
        searchEditText.requestFocus();
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
            searchViewListener.onSearchViewShownAnimation();
        }
    }

    /** Closes the bar and empties the field without reporting a query; nothing happens when it is closed. */
    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        setQuietly("");
        searchOpen = false;
        setVisibility(View.GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
            searchViewListener.onSearchViewClosedAnimation();
        }
    }

    /** Closes an open bar and says so; false when there was nothing to close. */
    public boolean onBackPressed() {
        if (searchOpen) {
            closeSearch();
            return true;
        }
        return false;
    }

    private void setQuietly(String text) {
        quiet = true;
        searchEditText.setText(text);
        oldQuery = text;
        quiet = false;
    }
}
