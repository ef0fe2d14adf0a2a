/*
 * Reads the device's videos and pictures from MediaStore into MediaBean lists, saves video covers,
 * and writes scaled JPEG copies of pictures. All of the app's media folders come from dir(), under
 * cache/media/<name>, created on demand so callers never make them. Covers and compressed pictures
 * are written by save() as JPEG at quality 80. VideoCache keeps its downloads in one of these
 * folders too.
 */
package media;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.vd.mediaz.bean.MediaBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.telrirex.magicBeauty.FriendsCircleApplication;
import logging.LogUtil;

/**
 * The device's pictures and videos, their covers and compressed copies, and the app's media
 * folders (under its cache).
 */
public class MediaUtil {

    /** A compressed picture's longest side at most. */
    private static final int MAX_SIDE = 1920;

    public static List<MediaBean> queryVideos(Activity activity) {
        // Column order matters. query reads position 0 as the id, 1 as the file path, 2 as the
        // size and 3, present only here, as the duration; type 1 marks videos.
        return query(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, new String[]{
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION});
    }

    public static List<MediaBean> queryPictures(Activity activity) {
        // With only three columns, query passes 0 as the duration; type 0 marks pictures.
        return query(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0, new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
    }

    /** Newest first. */
    private static List<MediaBean> query(Activity activity, Uri uri, int type, String[] columns) {
        List<MediaBean> list = new ArrayList<>();
        // Sorted by DATE_ADDED descending. Try-with-resources closes the cursor, and if the
        // resolver returns a null cursor, the loop never runs and the list stays empty.
        try (Cursor cursor = activity.getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Rows without a file path are left out.
                if (cursor.getString(1) != null) {
                    // Passes type, path, id, size and duration, with the duration set to 0 when
                    // the query has no fourth column.
                    list.add(new MediaBean(type, cursor.getString(1), cursor.getInt(0), cursor.getLong(2),
                            columns.length > 3 ? cursor.getLong(3) : 0));
                }
            }
        }
        return list;
    }

    public static Bitmap getVideoThumbnail(int id) {
        // id is a video's MediaStore _ID as queryVideos reads it. MINI_KIND asks for the small
        // thumbnail, and null options use the defaults.
        return MediaStore.Video.Thumbnails.getThumbnail(FriendsCircleApplication.context.getContentResolver(),
                id, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    /**
     * A frame of the video saved as a picture; null when none can be read.
     */
    public static String getVideoCover(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for a path it cannot open, and the
            // RuntimeException catch turns that into null.
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            // The name is a UUID of the video path, so the same video always writes, and
            // overwrites, the same cover file.
            File file = new File(dir("cover"), UUID.nameUUIDFromBytes(videoPath.getBytes()) + ".jpg");
            save(frame, file);
            return file.getPath();
        } catch (RuntimeException | IOException e) {
            LogUtil.logException(e);
            return null;
        } finally {
            try {
                // The retriever is always released, whether it succeeded or not, and an error
                // while releasing is ignored.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A smaller JPEG copy of the picture in dir, its longest side at most MAX_SIDE.
     */
    public static String compressImage(Activity activity, String path, String dir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills in the width and height; it builds no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side divided by it fits. For 4000×3000 this
        // gives 4000, then 2000, then 1000 at a size of 4, so the picture decodes at about
        // 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // The second decode builds the scaled bitmap; a null result means the file is not a
        // readable picture.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        // The source file name plus ".jpg", so "a.png" becomes "a.png.jpg". Compressing the same
        // picture into the same folder again overwrites the earlier copy.
        File file = new File(dir, new File(path).getName() + ".jpg");
        save(bitmap, file);
        // Frees the pixels once they are written; the bitmap must not be used after this.
        bitmap.recycle();
        return file.getPath();
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 80. The stream is closed even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    public static String getCompressDir() {
        return dir("compress").getPath();
    }

    /** A new file path for a compressed video. */
    public static String createVideoPath() {
        // Named by the current time in milliseconds, in the same compress folder that compressed
        // pictures can use.
        return new File(dir("compress"), System.currentTimeMillis() + ".mp4").getPath();
    }

    /** The folder of voice recordings. */
    public static String getRecordPath() {
        return dir("record").getPath();
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deletePath(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, and that is where the
        // recursion stops.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getPath());
            }
        }
        // Children are deleted first because a folder must be empty before it can be deleted. A
        // failed delete is not reported.
        file.delete();
    }

    /** A folder of the app's media, made if missing. */
    public static File dir(String name) {
        // Always under the app's cache directory, which the system may clear when space runs low.
        File dir = new File(FriendsCircleApplication.context.getCacheDir(), "media/" + name);
        // mkdirs does nothing when the folder already exists, and its result is not checked.
        dir.mkdirs();
        return dir;
    }
}
