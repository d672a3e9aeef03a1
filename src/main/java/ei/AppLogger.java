/*
 * Writes debug and error lines through Android's Log. debug and log both use the debug level, and
 * String.valueOf prints a null message as "null".
 */
package ei;

import android.util.Log;

/** The app's log lines. */
public final class AppLogger {

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void log(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    private AppLogger() {}
}
