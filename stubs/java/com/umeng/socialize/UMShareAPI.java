package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's UMShareAPI (share SDK): sign-in with the WeChat or QQ app of this device.
 * Neither the SDK nor those apps run here, so the account signed in on the device's app is set with
 * setAccount. The answer comes on the main thread, as from the
 * platform's app; without an account the platform answers an error, as when its app is missing.
 * Shares (ShareAction) reach the same apps.
 */
public class UMShareAPI {

    /** The action code of a profile request. */
    public static final int ACTION_GET_PROFILE = 2;

    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new EnumMap<>(SHARE_MEDIA.class);
    private static final List<Object> SHARES = new ArrayList<>();
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Signs an account in on this device's app of the platform.
     */
    public static void setAccount(SHARE_MEDIA platform, String openId, String name, String iconUrl) {
        Map<String, String> account = new HashMap<>();
        account.put("uid", openId);
        account.put("openid", openId);
        account.put("name", name);
        account.put("iconurl", iconUrl);
        ACCOUNTS.put(platform, account);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> account = ACCOUNTS.get(platform);
                if (account == null) {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " 客户端未安装"));
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(account));
                }
            }
        });
    }

    /**
     * The platform's app hands its answer back through here in the SDK; here the answer is posted
     * directly, so nothing comes this way.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * What the platforms' apps of this device took through ShareAction, oldest first.
     */
    public static List<Object> shares() {
        return new ArrayList<>(SHARES);
    }

    static void share(final SHARE_MEDIA platform, final Object media, final UMShareListener listener) {
        listener.onStart(platform);
        INSTANCE.handler.post(new Runnable() {
            @Override
            public void run() {
                SHARE_MEDIA app = platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SHARE_MEDIA.WEIXIN
                        : platform == SHARE_MEDIA.QZONE ? SHARE_MEDIA.QQ : platform;
                if (!ACCOUNTS.containsKey(app)) {
                    listener.onError(platform, new IllegalStateException(app + " 客户端未安装"));
                } else {
                    SHARES.add(media);
                    listener.onResult(platform);
                }
            }
        });
    }

    /**
     * Drops the answers not yet delivered.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
