/*
 * Stand-in for the range-seek-bar library (com.innovattic.rangeseekbar), which no registry here
 * serves; written from the app's calls (Setting_Activity's age range). A horizontal track between
 * a minimum and a maximum (android:min / android:max in the layout, default 0 and 100) with two
 * thumbs: setMinThumbValue and setMaxThumbValue place them without telling the listener; a drag
 * moves the nearer thumb (the lower stays below the upper) and reports the pair through
 * onValueChanged whenever it changes.
 */
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public interface SeekBarChangeListener {
        void onStartedSeeking();

        void onStoppedSeeking();

        void onValueChanged(int minThumbValue, int maxThumbValue);
    }

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final int min, max;
    private int minThumb, maxThumb;
    private boolean movingMin;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "min", 0);
        max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID, "max", 100);
        minThumb = min;
        maxThumb = max;
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMinThumbValue(int value) {
        minThumb = Math.max(min, Math.min(value, max - 1));
        maxThumb = Math.max(maxThumb, minThumb + 1);
        invalidate();
    }

    public void setMaxThumbValue(int value) {
        maxThumb = Math.min(max, Math.max(value, min + 1));
        minThumb = Math.min(minThumb, maxThumb - 1);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    private float xOf(int value) {
        return radius + (getWidth() - 2 * radius) * (value - min) / (max - min);
    }

    private int valueAt(float x) {
        float fraction = (x - radius) / Math.max(1f, getWidth() - 2 * radius);
        return Math.round(min + Math.max(0f, Math.min(1f, fraction)) * (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(233, 30, 99));
        canvas.drawLine(xOf(minThumb), y, xOf(maxThumb), y, paint);
        canvas.drawCircle(xOf(minThumb), y, radius, paint);
        canvas.drawCircle(xOf(maxThumb), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                movingMin = Math.abs(event.getX() - xOf(minThumb)) < Math.abs(event.getX() - xOf(maxThumb));
                if (listener != null) listener.onStartedSeeking();
                return true;
            case MotionEvent.ACTION_MOVE:
                int oldMin = minThumb, oldMax = maxThumb;
                if (movingMin) minThumb = Math.max(min, Math.min(valueAt(event.getX()), maxThumb - 1));
                else maxThumb = Math.min(max, Math.max(valueAt(event.getX()), minThumb + 1));
                if (oldMin != minThumb || oldMax != maxThumb) {
                    invalidate();
                    if (listener != null) listener.onValueChanged(minThumb, maxThumb);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStoppedSeeking();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
