/*
 * Builds an ACTION_GET_CONTENT request with forResult; only the type filter, the count and single
 * mode affect it. When the answer returns, obtainResult walks the ClipData items, or else the
 * single data URI. Each content URI is copied into the app's cache through the application
 * context, and each file yields one LocalMedia with its size, name and decoded size. Copying runs
 * on the calling thread.
 */
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import cn.telrirex.magicBeauty.FriendsCircleApplication;
import decoration.ImageLoader;

/**
 * Picks pictures with the system's picker and hands them back as {@link LocalMedia} with a local
 * file path. The system's picker offers no crop, compression, preview, camera, GIF or sound switch:
 * those settings are taken and change nothing.
 */
public class PictureSelectorWrapper {

    private final Activity activity;
    /**
     * Any type may be picked unless setPictureStyle asks for pictures.
     */
    private String type = "*/*";
    private int maxSelectNum = 1;
    /**
     * Single mode overrides the count: with it on, multiple selection stays off even for a count
     * of 9.
     */
    private boolean single;

    private PictureSelectorWrapper(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelectorWrapper create(Activity activity) {
        return new PictureSelectorWrapper(activity);
    }

    public PictureSelectorWrapper setPictureStyle(int mime) {
        // Any other mime, video included, leaves the filter at any type.
        type = mime == PictureMimeType.ofImage() ? "image/*" : "*/*";
        return this;
    }

    public PictureSelectorWrapper setDecoration(ImageLoader engine) {
        return this;
    }

    public PictureSelectorWrapper setEnableCrop(boolean crop) {
        return this;
    }

    public PictureSelectorWrapper setMaxSelectNum(int count) {
        maxSelectNum = count;
        return this;
    }

    public PictureSelectorWrapper setCompressEnabled(boolean compress) {
        return this;
    }

    public PictureSelectorWrapper setEnablePreview(boolean preview) {
        return this;
    }

    public PictureSelectorWrapper setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public PictureSelectorWrapper withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectorWrapper setShowCamera(boolean camera) {
        return this;
    }

    public PictureSelectorWrapper setGif(boolean gif) {
        return this;
    }

    public PictureSelectorWrapper setOpenClickSound(boolean sound) {
        return this;
    }

    public PictureSelectorWrapper setFreeStyleCropEnabled(boolean freeStyle) {
        return this;
    }

    public PictureSelectorWrapper setShowCropGrid(boolean grid) {
        return this;
    }

    /** Opens the picker; its answer comes to the activity's onActivityResult with this code. */
    public void forResult(int requestCode) {
        // maxSelectNum only switches multiple selection on when it is above 1. The number itself
        // is not sent to the picker.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single && maxSelectNum > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked pictures of the picker's answer (none when it was cancelled). */
    public static List<LocalMedia> obtainResult(Intent data) {
        List<LocalMedia> media = new ArrayList<>();
        if (data == null) {
            return media;
        }
        // A multiple selection arrives as ClipData, while a single one may come only through
        // getData, so ClipData is tried first.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                add(media, clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            add(media, data.getData());
        }
        return media;
    }

    /**
     * Numbered in the order picked; the id is the media store's, -1 where the URI has none. Nothing
     * is compressed: the compress path is the local file too. A picture is one that decodes as one.
     */
    private static void add(List<LocalMedia> media, Uri uri) {
        long id;
        try {
            // parseId reads the last path segment as a number. A URI it cannot parse throws, which
            // is caught and stored as -1.
            id = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            id = -1;
        }
        // A failed copy throws UncheckedIOException, which ends obtainResult and loses the whole
        // list.
        String path = path(uri);
        File file = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, so no bitmap is allocated. outWidth and
        // outHeight are left at -1 when the file does not decode as a picture.
        BitmapFactory.decodeFile(path, bounds);
        LocalMedia picked = new LocalMedia();
        picked.setPath(path);
        picked.setCompressPath(path);
        // From the size before adding: the first item is 1, the second 2, and so on.
        picked.setNum(media.size() + 1);
        picked.setId(id);
        picked.setSize(file.length());
        picked.setFileName(file.getName());
        picked.setWidth(bounds.outWidth);
        picked.setHeight(bounds.outHeight);
        // A positive width marks the item as a picture; anything else gets 0.
        picked.setChooseModel(bounds.outWidth > 0 ? PictureMimeType.ofImage() : 0);
        media.add(picked);
    }

    /** A file as it is; content is copied into the cache under its own name. */
    private static String path(Uri uri) {
        // A file URI is used in place, and nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = FriendsCircleApplication.context.getContentResolver();
        // This is the fallback when the provider gives no display name. For example, a URI ending
        // in ".../media/42" is saved as "42".
        String name = uri.getLastPathSegment();
        // The query may return a null cursor; try-with-resources skips closing a null resource,
        // and the fallback name is kept.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // A file already there under the same name is overwritten. If two picks share a display
        // name, both LocalMedia end up pointing at one file holding the second pick.
        File file = new File(FriendsCircleApplication.context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Wrapping lets path() and obtainResult() stay free of a throws clause.
            throw new UncheckedIOException(e);
        }
        return file.getPath();
    }
}
