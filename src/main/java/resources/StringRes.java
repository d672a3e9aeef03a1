package resources;

import com.mathongo.courses.R;

/** String ids under the names their callers read. */
public final class StringRes {
    public static final int app_name = R.string.app_name;
    public static final int post_hidden_msg = R.string.post_hidden_msg;
    public static final int unblock_them = R.string.unblock_them;

    private StringRes() {}
}
