/*
 * Drives a login from credentials to a loaded profile. Every entry point of LoginTask (code,
 * password, register, WeChat or QQ) ends in send: it posts the login call, saves the returned
 * token, then calls loadUserInfo, which stores the profile in UserSession and reports success.
 * Every failure, whether from the server, the platform, a cancel or the timeout, goes through
 * fail. The done flag lets only the first outcome through, so a late answer after success or
 * failure is dropped. enterMain is a separate static step that connects chat and opens the main
 * screen.
 */
package account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.activity.MainActivity;
import com.example.moliao.model.moliao.LoginEntity;
import com.example.moliao.model.moliao.MyMainEntity;
import com.example.moliao.rongyun.sendIntercept.MLMessage;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import com.example.moliao.call.CallHelper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import logging.LogUtil;
import network.ApiClient;
import retrofit2.Call;
import session.UserSession;
import storage.PrefsStore;

/**
 * Logs in through the server: by SMS code, by password, with a WeChat or QQ account (Umeng), or
 * again with what the last login left. A login ends when the user's profile has arrived.
 */
public class LoginHelper {

    /**
     * A saved, non-empty token is what counts as logged in; LogoutHelper clears it by saving an
     * empty string.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(UserSession.getToken());
    }

    /**
     * Connects to the chat server and opens the main screen. The login screens close on
     * "LOGIN_SUCCESS", and the next start of the app is no longer a first use.
     */
    public static void enterMain(Activity activity) {
        PrefsStore.getInstance().putBoolean("NOFIRSTUSED", true);
        connectIm(activity);
        MainActivity.start(activity);
        EventBus.getDefault().post("LOGIN_SUCCESS");
    }

    /**
     * The chat server is the app's own, reached with the session's token. The app's own messages
     * (matches, prompts, medals, gifts) go to CallHelper, the chat messages to the open chat.
     */
    private static void connectIm(Activity activity) {
        // The server info is set before the message type is registered and before connect, so the
        // connection goes to the app's base URL.
        RongIMClient.setServerInfo(activity.getString(R.string.aml_base_url), null);
        // MLMessage is registered before connecting so that incoming ones arrive as MLMessage
        // content and take the CallHelper branch below rather than the EventBus one.
        RongIMClient.registerMessageType(MLMessage.class);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (message.getContent() instanceof MLMessage) {
                    CallHelper.handleCustomMessage((MLMessage) message.getContent());
                } else {
                    EventBus.getDefault().post(message);
                }
                return false;
            }
        });
        // Connects with the token saved by the login. The result is only logged, so a failed chat
        // connection does not stop enterMain from opening the main screen.
        RongIMClient.connect(UserSession.getToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtil.log("IM connected:", userId);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode code) {
                LogUtil.logError("IM connect failed: " + code);
            }
        });
    }

    public static LoginTask create(Activity activity, LoginCallback callback) {
        // A timeout of 0 turns the timeout off, because auth posts its timer only when
        // timeoutMillis is above 0.
        return new LoginTask(activity, 0, callback);
    }

    /**
     * A task whose WeChat or QQ login gives up after timeoutMillis.
     */
    public static LoginTask create(Activity activity, int timeoutMillis, LoginCallback callback) {
        return new LoginTask(activity, timeoutMillis, callback);
    }

    public static class LoginTask {

        private final Activity activity;
        private final int timeoutMillis;
        private final LoginCallback callback;
        /**
         * Becomes true at the first success or failure and is never reset, so each task reports
         * one outcome; a task is used for a single login.
         */
        private boolean done;

        LoginTask(Activity activity, int timeoutMillis, LoginCallback callback) {
            this.activity = activity;
            this.timeoutMillis = timeoutMillis;
            this.callback = callback;
        }

        /**
         * Logs in with the saved phone and password, or else goes on with the saved session.
         */
        public void login() {
            // A saved password picks the password login. Otherwise the token already in the
            // session must still be accepted by getMyInfo; if it is not, the failure ends in
            // onError.
            if (!TextUtils.isEmpty(UserSession.getPassword())) {
                loginByPsw();
            } else {
                callback.onProgress(activity.getString(R.string.aml_str_login_ing1));
                loadUserInfo();
            }
        }

        /**
         * The phone is the one saved in UserSession.
         */
        public void loginByCode(String code) {
            send(ApiClient.getApi().loginByCode(UserSession.getPhone(), code));
        }

        public void loginByPsw() {
            send(ApiClient.getApi().loginByPassword(UserSession.getPhone(), UserSession.getPassword()));
        }

        /**
         * Makes the account of a first login (see ApiService.register) and logs it in.
         */
        public void register(String field, String value, String nickname, int gender, String avatarUrl) {
            send(ApiClient.getApi().register(field, value, nickname, gender, avatarUrl));
        }

        public void loginWx() {
            auth(SHARE_MEDIA.WEIXIN, "WX");
        }

        public void loginQq() {
            auth(SHARE_MEDIA.QQ, "QQ");
        }

        /**
         * Asks the platform's app for the account; its open id and avatar are kept under
         * "WX_OPEN_ID"/"WX_LOGO_IMG" (or QQ_...) for a first login, and the server logs it in.
         */
        private void auth(SHARE_MEDIA platform, final String key) {
            callback.onProgress(activity.getString(R.string.aml_str_login_ing1));
            // The timer is never cancelled. After a success, done is already true, so fail does
            // nothing when the timer fires. With 30000 ms and no answer by then, onError gets the
            // timeout tip and any later platform answer is ignored.
            if (timeoutMillis > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fail(activity.getString(R.string.aml_tip_login_timeout));
                    }
                }, timeoutMillis);
            }
            UMAuthListener listener = new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // An answer that comes after the timeout or a cancel is dropped, so no open id
                    // is stored and no server call is made.
                    if (done) {
                        return;
                    }
                    // For key "WX" the values go under "WX_OPEN_ID" and "WX_LOGO_IMG"; for "QQ"
                    // under "QQ_OPEN_ID" and "QQ_LOGO_IMG".
                    PrefsStore.getInstance().putString(key + "_OPEN_ID", data.get("openid"));
                    PrefsStore.getInstance().putString(key + "_LOGO_IMG", data.get("iconurl"));
                    // The platform goes to the server as the lowercased key, "wx" or "qq".
                    send(ApiClient.getApi().loginByOpenId(key.toLowerCase(), data.get("openid")));
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    fail(t.getMessage());
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    fail(activity.getString(R.string.aml_tip_login_cancel));
                }
            };
            // Only QQ is checked; every other platform goes to the WeChat sign-in.
            if (platform == SHARE_MEDIA.QQ) {
                ShareUtil.authQq(activity, listener);
            } else {
                ShareUtil.authWx(activity, listener);
            }
        }

        private void send(Call<LoginEntity> call) {
            // For a WeChat or QQ login this repeats the tip that auth already gave.
            callback.onProgress(activity.getString(R.string.aml_str_login_ing1));
            ApiClient.request(call, new ApiClient.ApiCallback<LoginEntity>(activity) {
                @Override
                public void onSuccess(@NonNull LoginEntity result) {
                    // The token is saved before the profile request is sent, and a login answer
                    // that comes after done is ignored without touching the session.
                    if (!done) {
                        UserSession.saveToken(result.getData().getToken());
                        loadUserInfo();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    fail(msg);
                }
            });
        }

        private void loadUserInfo() {
            ApiClient.request(ApiClient.getApi().getMyInfo(), new ApiClient.ApiCallback<MyMainEntity>(activity) {
                @Override
                public void onSuccess(@NonNull MyMainEntity result) {
                    if (!done) {
                        // done is set before the profile is saved and success is called, so a
                        // timer that fires later cannot also report an error.
                        done = true;
                        UserSession.saveMyInfo(result.getData());
                        callback.success();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    fail(msg);
                }
            });
        }

        private void fail(String msg) {
            // Guards every error path, so the platform's onError, a cancel, the timeout and a
            // server failure together produce at most one onError.
            if (!done) {
                done = true;
                callback.onError(msg);
            }
        }
    }
}
