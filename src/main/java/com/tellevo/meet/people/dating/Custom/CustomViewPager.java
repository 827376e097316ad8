/*
 * Gates both touch entry points of ViewPager on one flag. When the flag is off, the pager neither
 * intercepts nor handles touches, so its children still get them and the user cannot swipe between
 * pages.
 */
package com.tellevo.meet.people.dating.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging can be turned off; setCurrentItem still changes the page.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts as a plain ViewPager until setPagingEnabled(false).
     */
    private boolean enabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false stops the pager from taking over a drag from its children.
        return enabled && super.onInterceptTouchEvent(event);
    }
}
