package resources;

import com.mathongo.courses.R;

/** Colour ids under the names their callers read. */
public final class ColorRes {
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorPrimary80 = R.color.colorPrimary80;
    public static final int colorPrimary40 = R.color.colorPrimary40;
    public static final int colorPrimary95 = R.color.colorPrimary95;
    public static final int slate_02 = R.color.slate_02;
    public static final int instructor_text = R.color.instructor_text;
    public static final int user_text = R.color.user_text;
    public static final int instructor_bg = R.color.instructor_bg;
    public static final int colorSandstone01 = R.color.colorSandstone01;

    private ColorRes() {}
}
