/*
 * Pushes its measurement toward a square by handing the smaller of its two measure specs to
 * ImageView for both dimensions.
 */
package com.tellevo.meet.people.dating.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SquareImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller of the two sizes gives the side of the square.
        if(MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)){
            // The whole spec is reused, mode included. Width 300 AT_MOST and height 500 EXACTLY
            // makes both dimensions 300 AT_MOST.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            // Equal sizes land here, so the height's mode is used for both.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
