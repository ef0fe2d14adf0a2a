/*
 * Caches videos in the app's video_cache folder under a name derived from each URL, downloading
 * each one on its own thread. A shared map of status strings links the download thread to callers
 * that poll getCacheStatus. No entry means idle or done, "process:N" means running, and "false"
 * means failed. A download gets its final file name only once it is complete, so the existence of
 * that file is the test for a finished video.
 */
package helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import logging.LogUtil;
import media.MediaUtil;

/**
 * Keeps network videos on the device. getCacheStatus(url) starts the download the first time it
 * is asked and answers, while it runs, "process:" and the percent done; then the local file's
 * path, or "false" when the download failed (asking again tries again). A path that is no
 * network url is its own answer.
 */
public class VideoCache {

    /**
     * Concurrent because download threads write to it while callers read it. An entry exists only
     * while a download runs, or after a failure until that failure has been reported once.
     */
    private static final Map<String, String> STATUS = new ConcurrentHashMap<>();

    public static String getCacheStatus(String url) {
        // url must not be null. Anything that is not http or https, such as a local path, is
        // returned unchanged.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        File file = cacheFile(url);
        // Only a finished download carries this name; an unfinished one sits in a ".part" file
        // beside it.
        if (file.exists()) {
            return file.getPath();
        }
        // putIfAbsent lets only one caller start the download for a URL, even when several ask at
        // once; the others get the current status.
        String status = STATUS.putIfAbsent(url, "process:0");
        if (status == null) {
            download(url, file);
            return "process:0";
        }
        // A failure is reported once. The entry is removed, so the next call finds no status and
        // starts a new download.
        if (status.equals("false")) {
            STATUS.remove(url);
        }
        return status;
    }

    /** Deletes the cached file of a url, or a cached file by its path. */
    public static void deleteCache(String urlOrPath) {
        File file = urlOrPath.contains("://") ? cacheFile(urlOrPath) : new File(urlOrPath);
        // Only files directly inside video_cache are deleted; any other path is ignored. The
        // status map is not touched.
        if (file.getParentFile() != null && file.getParentFile().equals(MediaUtil.dir("video_cache"))) {
            file.delete();
        }
    }

    private static File cacheFile(String url) {
        // nameUUIDFromBytes always gives the same UUID for the same bytes, so a URL always maps to
        // the same "<uuid>.mp4" name across calls and restarts.
        return new File(MediaUtil.dir("video_cache"), UUID.nameUUIDFromBytes(url.getBytes()) + ".mp4");
    }

    private static void download(final String url, final File file) {
        new Thread(() -> {
            // Writing to ".part" keeps a half-written file from ever carrying the name that
            // getCacheStatus checks for.
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 is treated as a failed download.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
                }
                // This is -1 when the server sends no length. Progress then stays at "process:0"
                // until the download ends.
                long length = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (length > 0) {
                            // Whole percent, rounded down: 32768 of 131072 bytes gives
                            // "process:25". done is a long, so done * 100 stays in range even for
                            // large files.
                            STATUS.put(url, "process:" + done * 100 / length);
                        }
                    }
                }
                // The rename comes before the status entry is removed, so a poll between the two
                // already finds the file and returns its path.
                if (!part.renameTo(file)) {
                    throw new IOException("cannot keep " + file);
                }
                STATUS.remove(url);
            } catch (IOException e) {
                LogUtil.logException(e);
                part.delete();
                // The partial file is deleted and "false" is recorded, so the next poll reports
                // the failure and the one after that retries.
                STATUS.put(url, "false");
            }
        }).start();
    }
}
