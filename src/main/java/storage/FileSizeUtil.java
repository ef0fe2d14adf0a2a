/*
 * Measures files and folders on disk and turns byte counts into short display strings.
 */
package storage;

import java.io.File;
import java.util.Locale;

public class FileSizeUtil {

    /** The bytes of a file, or of all a folder holds. */
    public static long getSize(File file) {
        // A null listing means a plain file, or a folder that cannot be read, which counts as 0; a
        // folder adds up its children recursively.
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /** "512B", "1.5KB", "2.3MB", "1.1GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Each pass divides by 1024, stopping at GB. 1536 gives "1.5KB"; 5000000 gives 4882.8 and
        // then "4.8MB". Locale.US keeps the decimal point a dot.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
