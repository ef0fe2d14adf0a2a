/*
 * Thin wrappers over UMShareAPI and ShareAction: getPlatformInfo for WeChat or QQ sign-in, plus
 * link and image sharing. onActivityResult must be forwarded from the screen so that the SDK can
 * deliver its result. The activity that started a share is held so that onAuthFinished can hide
 * its loading.
 */
package account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import cn.telrirex.magicBeauty.FriendsCircleApplication;
import loading.LoadingHelper;

/**
 * WeChat and QQ sign-in and sharing through the Umeng SDK.
 */
public class ShareUtil {

    /**
     * The activity showing the share loading. Only one is held: a new share replaces it, and
     * onAuthFinished clears it.
     */
    private static Activity sharing;

    public static void authWx(Activity activity, UMAuthListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    public static void authQq(Activity activity, UMAuthListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the application context, so it does not depend on which activity forwards the
        // result.
        UMShareAPI.get(FriendsCircleApplication.context).onActivityResult(requestCode, resultCode, data);
    }

    public static void release() {
        UMShareAPI.get(FriendsCircleApplication.context).release();
    }

    /**
     * Shares a link with its title, description and thumbnail; the screen shows a loading until
     * onAuthFinished.
     */
    public static void shareLink(Activity activity, SHARE_MEDIA platform, String title, String description,
                                 String thumbUrl, String url, UMShareListener listener) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        web.setThumb(new UMImage(activity, thumbUrl));
        share(activity, new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener));
    }

    public static void shareImage(Activity activity, SHARE_MEDIA platform, Bitmap bitmap, UMShareListener listener) {
        share(activity, new ShareAction(activity).setPlatform(platform).withMedia(new UMImage(activity, bitmap))
                .setCallback(listener));
    }

    private static void share(Activity activity, ShareAction action) {
        // The activity is remembered before the loading is shown and the share is sent, so the
        // platform's answer always finds it set.
        sharing = activity;
        LoadingHelper.show(activity);
        action.share();
    }

    /**
     * The answer of the platform came: hides the loading.
     */
    public static void onAuthFinished() {
        // A second call, or a call with no share started, finds sharing null and does nothing.
        if (sharing != null) {
            LoadingHelper.hide(sharing);
            sharing = null;
        }
    }
}
