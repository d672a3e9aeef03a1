package image;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/** The transition that the app's Glide image loads use: a cross-fade. */
public final class ImageOptions {

    public static DrawableTransitionOptions defaultOptions() {
        return DrawableTransitionOptions.withCrossFade();
    }

    public static DrawableTransitionOptions defaults() {
        return defaultOptions();
    }

    public static DrawableTransitionOptions defaultTransition() {
        return defaultOptions();
    }

    private ImageOptions() {
    }
}
