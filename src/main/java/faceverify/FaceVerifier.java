/*
 * Keeps each call's callback as the pending one and answers on a new thread. A later verify or a
 * release replaces the pending callback, and a replaced callback is never called.
 */
package faceverify;

import android.content.Context;

/**
 * The face check of a server's order. The face SDK is a device service that runs only with a
 * licence its vendor issued and checks; that check is not here, so no licence handed to this
 * plain stand-in is valid and, as the SDK does without a valid licence, it refuses every check
 * (on a thread of its own) and passes no face.
 */
public class FaceVerifier {

    public interface FaceVerifyCallback {
        void onSuccess(String token);

        void onCancel(String code);

        void onError(String msg);
    }

    /**
     * volatile, so the worker thread sees the latest caller's callback.
     */
    private static volatile FaceVerifyCallback pending;

    public static void verify(Context context, String appId, String orderNo, String version, String sign, String nonce,
                              String userId, String faceId, String licence, FaceVerifyCallback callback) {
        pending = callback;
        new Thread(() -> {
            if (pending != callback) {
                return;
            }
            pending = null;
            // This runs on the worker thread, not the UI thread, so a callback that touches views
            // must post to the main thread; onSuccess and onCancel are never reached here.
            callback.onError("人脸识别授权无效");
        }).start();
    }

    /** Drops the check under way, if any: its callback is not called. */
    public static void release() {
        pending = null;
    }
}
