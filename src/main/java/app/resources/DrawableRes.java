package app.resources;

import com.mathongo.courses.R;

/** Drawable ids under the names their callers read. */
public final class DrawableRes {
    public static final int howler_og = R.drawable.howler_og;
    public static final int shape_rounded_small = R.drawable.shape_rounded_small;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int ic_block_eye = R.drawable.ic_block_eye;
    public static final int ic_n_pause_big = R.drawable.ic_n_pause_big;
    public static final int ic_n_play_big = R.drawable.ic_n_play_big;
    public static final int ic_file = R.drawable.ic_file;
    public static final int ic_file_image = R.drawable.ic_file_image;

    private DrawableRes() {}
}
