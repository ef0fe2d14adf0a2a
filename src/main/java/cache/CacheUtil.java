/*
 * Maps a url to a stable cache path: nameUUIDFromBytes hashes the url bytes, so the same url
 * always gives the same file name under cache/effects, and the folder is created if it is missing.
 */
package cache;

import java.io.File;
import java.util.UUID;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

/**
 * Where the copy of a downloaded effect is kept: one file per url in the app's cache.
 */
public class CacheUtil {

    public static String getCachePath(String url) {
        File dir = new File(FriendsCircleApplication.context.getCacheDir(), "effects");
        dir.mkdirs();
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes()).toString()).getPath();
    }
}
