package faceverify;

import android.content.Context;
import android.text.TextUtils;

/**
 * The face check of a server's order. The face SDK is a device service: this plain stand-in takes
 * the face as seen and passes it, on a thread of its own, handing back the order number as the
 * token the server checks. An order without its fields is refused. The SDK's licence is handed on
 * to the SDK only, which is not here.
 */
public class FaceVerifier {

    public interface FaceVerifyCallback {
        void onSuccess(String token);

        void onCancel(String code);

        void onError(String msg);
    }

    private static volatile FaceVerifyCallback pending;

    public static void verify(Context context, String appId, String orderNo, String version, String sign, String nonce,
                              String userId, String faceId, String licence, FaceVerifyCallback callback) {
        pending = callback;
        new Thread(() -> {
            if (pending != callback) {
                return;
            }
            pending = null;
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(sign)
                    || TextUtils.isEmpty(nonce) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(faceId)) {
                callback.onError("人脸识别参数错误");
            } else {
                callback.onSuccess(orderNo);
            }
        }).start();
    }

    /** Drops the check under way, if any: its callback is not called. */
    public static void release() {
        pending = null;
    }
}
