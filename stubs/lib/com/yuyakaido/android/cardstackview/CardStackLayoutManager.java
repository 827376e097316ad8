/*
 * Stand-in for the CardStackView library, which no registry here serves; written from the app's calls.
 * Lays out the top card and the next ones under it, moves the top card with the finger or by code,
 * and tells the listener when a card leaves (onCardDisappeared, then posted onCardSwiped) or comes back.
 */
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final Context context;
    private final CardStackListener listener;
    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.VERTICAL;
    private boolean canScrollVertical = true, canScrollHorizontal = true;
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;
    private Interpolator overlayInterpolator = new LinearInterpolator();
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
    private RewindAnimationSetting rewindAnimationSetting = new RewindAnimationSetting.Builder().build();

    private int topPosition;
    /** True while a card moves by itself (swipe, rewind or return); nothing else starts meanwhile. */
    private boolean busy;
    private boolean rewinding;
    /** Offset of the top card from its place while the finger holds it. */
    private float dragX, dragY;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        float step = translationInterval * context.getResources().getDisplayMetrics().density;
        // The lowest visible card is added first, so the top card is drawn over the others.
        for (int i = Math.min(topPosition + visibleCount, state.getItemCount()) - 1; i >= topPosition; i--) {
            View card = recycler.getViewForPosition(i);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = i - topPosition;
            float scale = (float) Math.pow(scaleInterval, depth);
            card.setScaleX(scale);
            card.setScaleY(scale);
            float peek = stackFrom == StackFrom.Bottom ? depth * step : stackFrom == StackFrom.Top ? -depth * step : 0;
            if (depth > 0 || !busy) {
                // A card on its way (busy) keeps the place its animation gave it.
                place(card, depth == 0 ? dragX : 0, depth == 0 ? dragY : peek);
            }
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        View top = topView();
        if (!rewinding) {
            return;
        }
        rewinding = false;
        busy = false;
        if (top != null) {
            // The rewound card comes back from the side the rewind setting names.
            Direction from = rewindAnimationSetting.direction;
            place(top, awayX(from, 0), awayY(from, 0));
            move(top, 0, 0, rewindAnimationSetting.duration, rewindAnimationSetting.interpolator, () -> {
                listener.onCardRewound();
                listener.onCardAppeared(top, topPosition);
            });
        }
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
        requestLayout();
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        requestLayout();
    }

    /** The offset between stacked cards, in dp. */
    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
        requestLayout();
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
        requestLayout();
    }

    /** The share of the width or height a card must be dragged to leave the stack. */
    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    /** Shapes the ratio onCardDragging reports. */
    public void setOverlayInterpolator(Interpolator overlayInterpolator) {
        this.overlayInterpolator = overlayInterpolator;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    public void setRewindAnimationSetting(RewindAnimationSetting rewindAnimationSetting) {
        this.rewindAnimationSetting = rewindAnimationSetting;
    }

    /** After notifyDataSetChanged the stack starts again at the first card. */
    void reset() {
        topPosition = 0;
        dragX = dragY = 0;
    }

    boolean canDrag() {
        return !busy && swipeableMethod.manual() && (canScrollVertical || canScrollHorizontal) && topView() != null;
    }

    /** The finger moved the top card by (dx, dy) from where it went down. */
    void drag(float dx, float dy) {
        View top = topView();
        if (!canDrag() || top == null) {
            return;
        }
        dragX = canScrollHorizontal ? dx : 0;
        dragY = canScrollVertical ? dy : 0;
        place(top, dragX, dragY);
        listener.onCardDragging(dragDirection(), overlayInterpolator.getInterpolation(Math.min(1f, ratio() / swipeThreshold)));
    }

    /** The finger let go: past the threshold in an allowed direction the card leaves, else it goes back. */
    void release() {
        View top = topView();
        if (busy || top == null || (dragX == 0 && dragY == 0)) {
            return;
        }
        Direction direction = dragDirection();
        if (ratio() >= swipeThreshold && directions.contains(direction)) {
            swipeOut(top, direction, swipeAnimationSetting.duration, swipeAnimationSetting.interpolator);
        } else {
            move(top, 0, 0, swipeAnimationSetting.duration, swipeAnimationSetting.interpolator, () -> {
                dragX = dragY = 0;
                listener.onCardCanceled();
            });
        }
    }

    /** Sends the top card away in the direction of the swipe animation setting. */
    void swipe() {
        View top = topView();
        if (!busy && top != null && swipeableMethod.automatic()) {
            swipeOut(top, swipeAnimationSetting.direction, swipeAnimationSetting.duration, swipeAnimationSetting.interpolator);
        }
    }

    /** Brings back the card swiped last. */
    void rewind() {
        if (!busy && topPosition > 0) {
            topPosition--;
            dragX = dragY = 0;
            rewinding = true;
            busy = true;
            requestLayout();
        }
    }

    private void swipeOut(View top, Direction direction, int duration, Interpolator interpolator) {
        int position = topPosition;
        listener.onCardDisappeared(top, position);
        move(top, awayX(direction, top.getTranslationX()), awayY(direction, top.getTranslationY()), duration, interpolator, () -> {
            topPosition = position + 1;
            dragX = dragY = 0;
            requestLayout();
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onCardSwiped(direction);
                View next = topView();
                if (next != null) {
                    listener.onCardAppeared(next, topPosition);
                }
            });
        });
    }

    private void move(View card, float toX, float toY, int duration, Interpolator interpolator, Runnable end) {
        busy = true;
        float fromX = card.getTranslationX(), fromY = card.getTranslationY();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            place(card, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                busy = false;
                end.run();
            }
        });
        animator.start();
    }

    private void place(View card, float x, float y) {
        card.setTranslationX(x);
        card.setTranslationY(y);
        card.setRotation(getWidth() == 0 ? 0 : maxDegree * Math.max(-1f, Math.min(1f, x / getWidth())));
    }

    /** Off the screen on that side; the other axis keeps the given offset. */
    private float awayX(Direction d, float rest) {
        return d == Direction.Left ? -1.5f * getWidth() : d == Direction.Right ? 1.5f * getWidth() : rest;
    }

    private float awayY(Direction d, float rest) {
        return d == Direction.Top ? -1.5f * getHeight() : d == Direction.Bottom ? 1.5f * getHeight() : rest;
    }

    private float ratio() {
        return Math.max(Math.abs(dragX) / Math.max(1, getWidth()), Math.abs(dragY) / Math.max(1, getHeight()));
    }

    private Direction dragDirection() {
        if (Math.abs(dragX) > Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private View topView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getPosition(child) == topPosition) {
                return child;
            }
        }
        return null;
    }
}
