package com.idlestar.ratingstar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the rating star view (package com.idlestar.ratingstar), which is not served here:
 * five stars as text; a touch sets the rating to the star under the finger, then the click
 * listener runs.
 */
public class RatingStarView extends AppCompatTextView {
    private static final int STARS = 5;
    private float rating;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRating(0);
    }

    public float getRating() {
        return rating;
    }

    private void setRating(float rating) {
        this.rating = rating;
        StringBuilder stars = new StringBuilder();
        for (int i = 1; i <= STARS; i++) {
            stars.append(i <= rating ? '\u2605' : '\u2606');
        }
        setText(stars);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            setRating(Math.min(STARS, (int) (event.getX() * STARS / getWidth()) + 1));
        }
        return super.onTouchEvent(event);
    }
}
