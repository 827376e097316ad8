/*
 * EditText that loads a font from the app's assets under Fonts/ and applies it, when the view is
 * inflated from XML with the fontName attribute of its CustomEditTextView styleable. Every
 * constructor ends in init. The code-only constructor passes null, so a view built in code keeps
 * the default typeface.
 */
package com.tellevo.meet.people.dating.Custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tellevo.meet.people.dating.R;

public class CustomEditTextView extends EditText {

    public CustomEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);

    }

    public CustomEditTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs){
        if (attrs!=null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditTextView);
            // First attribute of the styleable holds the font file name
            String fontName = typedArray.getString(R.styleable.CustomEditTextView_fontName);
            if (fontName != null) {
                // For a fontName of title.ttf the asset path is Fonts/title.ttf, so the attribute
                // must give the file name with its extension.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Fonts/" + fontName);
                setTypeface(myTypeface);
            }
            typedArray.recycle();
        }
    }
}
