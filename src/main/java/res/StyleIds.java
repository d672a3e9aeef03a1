package res;

import com.mathongo.courses.R;

/** Style ids under the names their callers read. */
public final class StyleIds {
    public static final int CustomBottomSheetDialog = R.style.CustomBottomSheetDialog;

    private StyleIds() {}
}
