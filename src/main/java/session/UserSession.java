/*
 * Keeps the signed-in user's values under fixed keys of PrefsStore: the token, phone and password
 * as plain strings, and the profile as Gson JSON. Every getter reads the store again. The id, type
 * and auth status each parse the whole stored profile again, so the next call sees whatever
 * saveMyInfo last wrote. With no profile saved, those three give 0.
 */
package session;

import android.text.TextUtils;

import com.example.moliao.model.moliao.MyMainEntity;
import com.google.gson.Gson;

import storage.PrefsStore;

/**
 * The signed-in user, kept in PrefsStore: the session's token, the phone and password of the last
 * login and the profile the server sent.
 */
public class UserSession {

    public static String getToken() {
        return PrefsStore.getInstance().getString("USER_TOKEN");
    }

    public static void saveToken(String token) {
        PrefsStore.getInstance().putString("USER_TOKEN", token);
    }

    public static String getPhone() {
        return PrefsStore.getInstance().getString("USER_PHONE");
    }

    public static void savePhone(String phone) {
        PrefsStore.getInstance().putString("USER_PHONE", phone);
    }

    public static String getPassword() {
        return PrefsStore.getInstance().getString("USER_PSW");
    }

    public static void savePassword(String password) {
        PrefsStore.getInstance().putString("USER_PSW", password);
    }

    /**
     * The profile of the signed-in user, or null before the first one arrived.
     */
    public static MyMainEntity.DataBean getUserInfo() {
        // The store gives "" for a missing key, so an unsaved profile returns null here instead of
        // going to Gson as an empty string.
        String json = PrefsStore.getInstance().getString("USER_INFO");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, MyMainEntity.DataBean.class);
    }

    public static void saveMyInfo(MyMainEntity.DataBean info) {
        PrefsStore.getInstance().putString("USER_INFO", new Gson().toJson(info));
    }
    public static long getUserId() {
        MyMainEntity.DataBean info = getUserInfo();
        return info == null ? 0 : info.getUserId();
    }

    public static int getUserType() {
        MyMainEntity.DataBean info = getUserInfo();
        return info == null ? 0 : info.getUserType();
    }

    /**
     * The session's parameters for the app's own web pages: "?token=...&userId=...".
     */
    public static String getUrlParams() {
        // Before any login the token is "" and the id 0, which gives "?token=&userId=0".
        return "?token=" + getToken() + "&userId=" + getUserId();
    }

    /** 2: the platform asks for the real-person check before video calls. */
    public static int getAuthStatus() {
        MyMainEntity.DataBean info = getUserInfo();
        return info == null ? 0 : info.getAuthStatus();
    }
}
