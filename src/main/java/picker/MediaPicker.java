/*
 * Only openAlbum reads the options, and each launch uses its own request code. onActivityResult
 * matches that code with its expected result code, then wraps the answer as a list of MediaBean.
 * Capture always yields one item, while the album hands back its whole list. Results with no
 * Intent are dropped, so the callback never hears of a cancel.
 */
package picker;

import android.app.Activity;
import android.content.Intent;

import com.vd.mediaz.activity.ChooseActivity;
import com.vd.mediaz.activity.PublicTakeActivity;
import com.vd.mediaz.bean.MediaBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import media.MediaUtil;

/**
 * Picks pictures or videos for a screen: from the device's media through ChooseActivity, within
 * the limits of getOptions(), or from the camera through PublicTakeActivity. The screen hands its
 * onActivityResult here, and the picked media reach the PickCallback.
 */
public class MediaPicker {

    /** Files bigger than these are refused where media come from outside the app. */
    public static final long MAX_IMAGE_SIZE = 10L * 1024 * 1024;
    /**
     * 100 MiB, that is 104,857,600 bytes.
     */
    public static final long MAX_VIDEO_SIZE = 100L * 1024 * 1024;
    /** Pictures and videos bigger than these are compressed before they are handed back. */
    public static final long PICTURE_COMPRESS_SIZE = 1024 * 1024;
    /**
     * 10 MiB. The L keeps the product in long arithmetic.
     */
    public static final long VIDEO_COMPRESS_SIZE = 10L * 1024 * 1024;
    /** In ms: a video longer than this and bigger than VIDEO_COMPRESS_SIZE cannot be picked. */
    public static final int MAX_VIDEO_LENGTH = 60 * 1000;

    /**
     * These three codes tell onActivityResult which launch answered. They must differ from each
     * other and from any other code the same screen uses.
     */
    static final int REQUEST_ALBUM = 1001;
    static final int REQUEST_PHOTO = 1002;
    static final int REQUEST_VIDEO = 1003;

    public interface PickCallback {
        void onPicked(List<MediaBean> mediaList);
    }

    /**
     * What the album offers: media type 0 only pictures, 1 only videos, else both; a type with a
     * limit of 0 is not offered.
     */
    public static class MediaBuilder implements Serializable {
        /**
         * -1 is neither 0 nor 1, so by default both pictures and videos are offered.
         */
        private int mediaType = -1;
        private int maxPictureCount = 9;
        private int maxVideoCount = 1;

        public MediaBuilder setMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /** The most pictures that can be picked. */
        public MediaBuilder setMaxCount(int count) {
            maxPictureCount = count;
            return this;
        }

        public MediaBuilder setMaxVideoCount(int count) {
            maxVideoCount = count;
            return this;
        }

        /**
         * For example, setMediaType(1) turns pictures off whatever the count is, and
         * setMaxCount(0) with the default type leaves videos only.
         */
        public boolean isPictureEnabled() {
            return mediaType != 1 && maxPictureCount > 0;
        }

        public boolean isVideoEnabled() {
            return mediaType != 0 && maxVideoCount > 0;
        }

        public int getMaxPictureCount() {
            return maxPictureCount;
        }

        public int getMaxVideoCount() {
            return maxVideoCount;
        }
    }

    private final Activity activity;
    private final PickCallback callback;
    /**
     * ChooseActivity receives this object when openAlbum launches it, so set it through
     * getOptions() before that call.
     */
    private final MediaBuilder options = new MediaBuilder();

    public MediaPicker(Activity activity, PickCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public MediaBuilder getOptions() {
        return options;
    }

    public void openAlbum() {
        ChooseActivity.startForResult(activity, REQUEST_ALBUM, options);
    }

    public void takePhoto() {
        PublicTakeActivity.launchForResult(activity, REQUEST_PHOTO, PublicTakeActivity.MODE_PHOTO);
    }

    public void recordVideo() {
        PublicTakeActivity.launchForResult(activity, REQUEST_VIDEO, PublicTakeActivity.MODE_VIDEO);
    }

    @SuppressWarnings("unchecked")
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // With no Intent nothing is reported, so a cancelled screen leaves the callback uncalled.
        if (data == null) {
            return;
        }
        // The album answers with result code 10101 rather than RESULT_OK. The picked list travels
        // under ChooseActivity.EXTRA_MEDIA_BUILDER, and the callback receives null if that extra
        // is absent.
        if (requestCode == REQUEST_ALBUM && resultCode == 10101) {
            callback.onPicked((List<MediaBean>) data.getSerializableExtra(ChooseActivity.EXTRA_MEDIA_BUILDER));
        } else if ((requestCode == REQUEST_PHOTO || requestCode == REQUEST_VIDEO)
                && resultCode == Activity.RESULT_OK && data.getData() != null) {
            // Only the URI's path is used, so the capture screen's answer is read as a file path.
            String path = data.getData().getPath();
            List<MediaBean> list = new ArrayList<>();
            // A photo becomes MediaBean(path, 0). A video becomes MediaBean(cover, 1, path), where
            // the cover comes from MediaUtil.getVideoCover for that video file.
            list.add(requestCode == REQUEST_PHOTO ? new MediaBean(path, 0)
                    : new MediaBean(MediaUtil.getVideoCover(path), 1, path));
            callback.onPicked(list);
        }
    }

    /** Deletes the compressed copies of picked media. */
    public static void clearCache() {
        // Removes the whole directory that MediaUtil.getCompressDir() names. Call it only once no
        // compressed copy is still in use.
        MediaUtil.deletePath(MediaUtil.getCompressDir());
    }
}
