/*
 * Finds the app's throwaway folders through the application context held by
 * FriendsCircleApplication, so it needs no activity but needs that context set. clearCache hands
 * each entry of the cache folder to MediaUtil for deletion.
 */
package storage;

import android.content.Context;

import java.io.File;

import cn.telrirex.magicBeauty.FriendsCircleApplication;
import media.MediaUtil;

/**
 * The folders the app keeps files in that can be thrown away: its cache folder and its own named
 * folders (the effects players').
 */
public class CacheDirs {

    public static File getCacheDir() {
        return FriendsCircleApplication.context.getCacheDir();
    }

    /** The app's own folder of that name, made if missing. */
    public static File getDir(String name) {
        return FriendsCircleApplication.context.getDir(name, Context.MODE_PRIVATE);
    }

    /** Empties the cache folder. */
    public static void clearCache() {
        // listFiles gives null when the folder cannot be listed; the empty array turns that case
        // into doing nothing.
        File[] files = getCacheDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            MediaUtil.deletePath(file.getPath());
        }
    }
}
