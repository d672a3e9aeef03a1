package util;

import android.os.StatFs;

import com.galridex.applicationlevel.ApplicationLevel;

import java.util.Locale;

/** Sizes for people to read, and the free space where the app keeps its files (0 when unknown). */
public final class StorageUtils {

    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static long getAvailableSpace() {
        try {
            return new StatFs(ApplicationLevel.getInstance().getContext().getFilesDir().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The free space formatted, or "" when it is unknown. */
    public static String getFormattedAvailableSpace() {
        long space = getAvailableSpace();
        return space > 0 ? formatSize(space) : "";
    }

    private StorageUtils() {}
}
