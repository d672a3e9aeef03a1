package app.utils;

import com.galridex.applicationlevel.ApplicationLevel;

/**
 * The organisation's switch for course discussions (org config "courseDiscussion"): where it is on,
 * a course video shows its discussion tab only when the item allows discussion.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() { return INSTANCE; }

    public boolean isCourseDiscussionEnabled() {
        return ApplicationLevel.getInstance().getSessionUtility().isFeatureEnabled("courseDiscussion");
    }

    private AppConfig() {}
}
