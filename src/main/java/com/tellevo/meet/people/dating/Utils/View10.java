package com.tellevo.meet.people.dating.Utils;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Stands in for View.setAlpha and View.getX on API 10 and below, where View has neither. Newer
 * systems call the View itself (NEED_PROXY is false there).
 */
public class View10 {

    public static final boolean NEED_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private final View view;

    private View10(View view) {
        this.view = view;
    }

    public static View10 wrap(View view) {
        return new View10(view);
    }

    // A zero-length animation that keeps its end state fades the view without View.setAlpha.
    public void setAlpha(float alpha) {
        AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
        animation.setDuration(0);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    // Without translation on old systems, the x position is the left edge in the parent.
    public float getX() {
        return view.getLeft();
    }
}
