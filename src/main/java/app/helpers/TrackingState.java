package app.helpers;

/** The screen a purchase started from, for the checkout analytics (null when unknown). */
public final class TrackingState {
    private static String sourceName;

    private TrackingState() { }

    public static String getSourceName() { return sourceName; }

    public static void setSourceName(String name) { sourceName = name; }
}
