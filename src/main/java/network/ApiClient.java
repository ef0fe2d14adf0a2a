/*
 * Builds two Retrofit services that differ only in their timeouts, and sends calls through
 * request, which sorts each answer into success or failure for an ApiCallback. An interceptor
 * reads the token from UserSession on every request, so a login or logout takes effect without
 * rebuilding anything. Retrofit's callbacks are posted to the main looper. A callback tied to a
 * finishing activity gets nothing at all.
 */
package network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.BaseEntity;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import common.ResUtil;
import logging.LogUtil;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import session.UserSession;
import ui.UiHelper;

/**
 * The client of the moliao server: Retrofit over OkHttp with Gson. Every request carries the
 * session's token; every answer reaches its callback on the main thread.
 */
public class ApiClient {

    /**
     * Built on first use and kept for the life of the process; only the synchronized getter below
     * sets it.
     */
    private static ApiService api;

    public static synchronized ApiService getApi() {
        if (api == null) {
            // 0 leaves OkHttp's default timeouts in place.
            api = create(0);
        }
        return api;
    }

    private static ApiService create(int timeoutSeconds) {
        OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                // Read for each request, not when the client is built; a null or empty token means
                // no header is sent.
                String token = UserSession.getToken();
                if (!TextUtils.isEmpty(token)) {
                    // header() replaces any "token" header the request already has, including one
                    // passed as a @Header parameter of ApiService.
                    request.header("token", token);
                }
                return chain.proceed(request.build());
            }
        });
        if (timeoutSeconds > 0) {
            client.writeTimeout(timeoutSeconds, TimeUnit.SECONDS).readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        }
        // Retrofit runs Callback methods on this executor, so the onResponse and onFailure below,
        // and every ApiCallback method they call, run on the main thread and may touch views.
        final Handler main = new Handler(Looper.getMainLooper());
        // The base URL is read from resources when the service is built, so a later change needs a
        // new service instance.
        return new Retrofit.Builder()
                .baseUrl(ResUtil.getString(R.string.aml_base_url))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build()
                .create(ApiService.class);
    }

    /**
     * Sends the call. Status 200 goes to onSuccess; any other status, an empty answer or no answer
     * goes to onFailure with the status (0 for no answer) and the message to show.
     */
    public static <T extends BaseEntity<?>> void request(Call<T> call, final ApiCallback<T> callback) {
        // Runs on the caller's thread before the call is queued, so a loading state can be shown
        // right away.
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // A finishing screen drops the answer entirely: neither onSuccess nor onFailure
                // runs.
                if (!callback.isAlive()) {
                    return;
                }
                // Retrofit returns a null body for non-2xx HTTP codes and for empty bodies, so all
                // of these count as "no answer" with status 0.
                T entity = response.body();
                if (entity == null) {
                    callback.onFailure(0, ResUtil.getString(R.string.aml_tip_net_error));
                } else if (entity.isSuccess()) {
                    callback.onSuccess(entity);
                } else {
                    // The server refused; its own status and message go to onFailure, for example
                    // 506 from startMatch.
                    callback.onFailure(entity.getStatus(), entity.getMsg());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Transport errors are logged even after the screen has gone, but they reach only
                // a callback that is still alive.
                LogUtil.logException(t);
                if (callback.isAlive()) {
                    callback.onFailure(0, ResUtil.getString(R.string.aml_tip_net_error));
                }
            }
        });
    }

    public abstract static class ApiCallback<T> {

        /**
         * Null when the callback is not tied to a screen or its context was not an Activity;
         * isAlive is then always true.
         */
        private final Activity activity;
        private final boolean toastFailure;

        /**
         * Tied to a screen: once it is finishing, the answer is dropped. A failure shows its message.
         */
        public ApiCallback(Context context) {
            // A non-Activity context, such as the application's, leaves the callback unbound, so
            // it always receives its answer.
            this.activity = context instanceof Activity ? (Activity) context : null;
            this.toastFailure = true;
        }

        /**
         * Not tied to a screen; a failure shows its message when toastFailure is true.
         */
        public ApiCallback(boolean toastFailure) {
            this.activity = null;
            this.toastFailure = toastFailure;
        }

        public abstract void onSuccess(@NonNull T result);

        /**
         * Reached from onFailure(int, String) unless that method is overridden; it shows the text
         * only when toastFailure is set.
         */
        public void onFailure(String msg) {
            if (toastFailure) {
                UiHelper.showToast(msg);
            }
        }

        /** A refusal with the server's status (0: no answer); by default as onFailure(msg). */
        public void onFailure(int code, String msg) {
            // Override this to act on a particular status, and call super to keep the toast.
            onFailure(msg);
        }

        /** Just before the call is sent. */
        public void onStart() {
        }

        /**
         * Package-private; request is its only caller here.
         */
        boolean isAlive() {
            return activity == null || !activity.isFinishing();
        }
    }

    /**
     * A separate instance, so long uploads get longer timeouts without changing those of getApi().
     */
    private static ApiService uploadApi;

    /** The service for file uploads: getApi()'s, with a minute for each write and read. */
    public static synchronized ApiService getUploadApi() {
        if (uploadApi == null) {
            uploadApi = create(60);
        }
        return uploadApi;
    }
}
