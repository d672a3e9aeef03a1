package app.resources;

import com.mathongo.courses.R;

/** Layout ids under the names their callers read. */
public final class LayoutIds {
    public static final int dialog_play_audio = R.layout.dialog_play_audio;
    public static final int dialog_choose_attachment = R.layout.dialog_choose_attachment;

    private LayoutIds() {}
}
