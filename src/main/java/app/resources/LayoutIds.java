package app.resources;

import com.mathongo.courses.R;

/** Layout ids under the names their callers read. */
public final class LayoutIds {
    public static final int dialog_play_audio = R.layout.dialog_play_audio;
    public static final int dialog_choose_attachment = R.layout.dialog_choose_attachment;
    public static final int fragment_channels_onboarding = R.layout.fragment_channels_onboarding;
    public static final int fragment_members = R.layout.fragment_members;
    public static final int fragment_recent_files = R.layout.fragment_recent_files;

    private LayoutIds() {}
}
