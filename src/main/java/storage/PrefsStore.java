/*
 * Wraps the app's "moliao" preferences file behind string and boolean getters and setters. Every
 * getInstance call builds a new wrapper over the application context. Android hands back the same
 * preferences object for a given name, so a value written through one wrapper is read through any
 * other.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

/**
 * The app's key-value store, kept in one preferences file of the application.
 */
public class PrefsStore {

    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("moliao", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        return new PrefsStore(FriendsCircleApplication.context);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() changes memory at once and writes to disk in the background, so a read right
        // after it already sees the value.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The value, or "" when there is none.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
