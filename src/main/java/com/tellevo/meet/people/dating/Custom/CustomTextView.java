/*
 * TextView that applies a font from the app's assets when inflated from XML with the fontName
 * attribute of its CustomTextView styleable, the same way CustomEditTextView does for EditText.
 * The code-only constructor passes null to init, so that view keeps the default typeface.
 */
package com.tellevo.meet.people.dating.Custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tellevo.meet.people.dating.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }
    //If user pass fontName then assign typeface of putted font style.

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String fontName = typedArray.getString(R.styleable.CustomTextView_fontName);
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Fonts/" + fontName);
                setTypeface(myTypeface);
            }
            // The TypedArray is recycled after reading so it goes back to the framework, whether
            // or not a font was set.
            typedArray.recycle();
        }
    }
}
