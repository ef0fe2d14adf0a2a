package account;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

/**
 * WeChat and QQ sign-in through the Umeng SDK.
 */
public class ShareUtil {

    public static void authWx(Activity activity, UMAuthListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    public static void authQq(Activity activity, UMAuthListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(FriendsCircleApplication.context).onActivityResult(requestCode, resultCode, data);
    }

    public static void release() {
        UMShareAPI.get(FriendsCircleApplication.context).release();
    }
}
