/*
 * Stand-in for the CardStackView library, which no registry here serves; written from the app's calls.
 * A RecyclerView of cards laid out by a CardStackLayoutManager: the finger drags the top card, swipe()
 * and rewind() move cards by code, and notifyDataSetChanged starts the stack again at the first card.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackView extends RecyclerView {
    private final int touchSlop;
    private float downX, downY;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (manager() != null) {
                manager().reset();
            }
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
    }

    public void swipe() {
        if (manager() != null) {
            manager().swipe();
        }
    }

    public void rewind() {
        if (manager() != null) {
            manager().rewind();
        }
    }

    /** Takes the gesture from the card's own views once the finger has moved past the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (manager() == null || !manager().canDrag()) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (manager() == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                return manager().canDrag();
            case MotionEvent.ACTION_MOVE:
                manager().drag(e.getX() - downX, e.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                manager().release();
                return true;
            default:
                return true;
        }
    }

    private CardStackLayoutManager manager() {
        return getLayoutManager() instanceof CardStackLayoutManager ? (CardStackLayoutManager) getLayoutManager() : null;
    }
}
