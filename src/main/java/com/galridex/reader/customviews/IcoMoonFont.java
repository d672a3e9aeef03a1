package com.galridex.reader.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text is icon code points, drawn with the IcoMoon icon font
 * (assets/fonts/icomoon.ttf) when the app ships it; without the font the text keeps the default face.
 */
public class IcoMoonFont extends AppCompatTextView {
    public IcoMoonFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf"));
        } catch (RuntimeException noFont) {
            // no icon font in the assets
        }
    }
}
