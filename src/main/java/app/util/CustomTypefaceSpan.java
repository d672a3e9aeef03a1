package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/** A span drawing its text in the given typeface (kept as is when the typeface is null). */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override public void updateDrawState(TextPaint paint) { apply(paint); }

    @Override public void updateMeasureState(TextPaint paint) { apply(paint); }

    private void apply(Paint paint) {
        if (typeface != null) paint.setTypeface(typeface);
    }
}
