/*
 * Runs face verification for real-person auth. Tapping tvRealPersonDone opens a tip dialog with
 * the user's avatar that either starts verification or opens EditBaseActivity. fetchFaceId shows
 * loading and requests the face-id parameters; runFaceVerify passes them, with the user id, to
 * FaceVerifier. Success reports type 1 with the token and closes the screen, an error reports type
 * 0 with an empty token and offers a retry, and cancel only hides loading. The string events
 * "RESULT_AUTH_OK" and "RESULT_AUTH_FAILS" close the screen or show the failure prompt.
 * AuthCallback, AwardTask and AwardDialogTask chain a success toast, a one-second wait and an
 * award dialog shown on the top activity.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.FaceIdEntity;
import com.example.moliao.model.moliao.RealPersonEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import network.ApiClient;
import network.ApiClient.ApiCallback;

import web.UrlUtils;
import helper.DialogHelper;

import dialog.TipDialog;

import common.ActivityStack;

import session.UserSession;

import org.greenrobot.eventbus.EventBus;

import faceverify.FaceVerifier;

public class RealPersonActivity extends BaseAppCompatActivity {

    /**
     * Created lazily and shared by the tap handler and the failure event. Each use rewrites its
     * title and buttons, and the isShowing check stops it from being shown twice.
     */
    private TipDialog tipDialog;
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RealPersonActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_real_person;
    }

    @Override
    public void onEvent(String a) {
        // "RESULT_AUTH_OK" closes the screen and "RESULT_AUTH_FAILS" shows the failure prompt; any
        // other string is ignored.
        if (a.equals("RESULT_AUTH_OK")) {
            finish();
        } else if (a.equals("RESULT_AUTH_FAILS")) {
            if (tipDialog == null) {
                tipDialog = new TipDialog(getActivity(), R.layout.layout_tip_real_head);
            }
            tipDialog.setTitle(getString(R.string.aml_str_auth_fails))//认证失败
                    .setMessage(getString(R.string.aml_str_success_auth_tip))
                    .setPositiveButton(getString(R.string.aml_str_sure_auth_again), new View.OnClickListener() {//确定，重新认证
                        @Override
                        public void onClick(View view) {
                            fetchFaceId();
                        }
                    })
                    .setNegativeButton(getString(R.string.aml_str_to_take_photo), new View.OnClickListener() {//去拍照
                        @Override
                        public void onClick(View view) {
                            EditBaseActivity.start(getActivity());
                        }
                    });


            // The avatar goes into the dialog's imgHead only when the session has a user, since
            // its URL comes from that user.
            if (UserSession.getUserInfo() != null) {
                ImageView img = tipDialog.getView().findViewById(R.id.imgHead);
                UiHelper.loadAvatar(getActivity(), img, UserSession.getUserInfo().getAvatarUrl());
            }

            if (!tipDialog.isShowing()) {
                tipDialog.show();
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Returning early skips the title and the tvRealPersonDone listener, so without a user the
        // screen has no bound button.
        if (UserSession.getUserInfo() == null) {
            UiHelper.showLoginDialog();
            return;
        }
        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_real_auth));
        findViewById(R.id.tvRealPersonDone).setOnClickListener(this);
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
        if (view.getId() == R.id.tvRealPersonDone) {
            if (tipDialog == null) {
                tipDialog = new TipDialog(getActivity(), R.layout.layout_tip_real_head);
            }

            // Uses the same avatar layout as the failure prompt, but with start wording; its
            // positive button begins the face-id request.
            tipDialog.setTitle("快速通过提示").setMessage(getString(R.string.aml_str_success_auth_tip))
                    .setPositiveButton("开始认证", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fetchFaceId();
                        }
                    })
                    .setNegativeButton(getString(R.string.aml_str_to_take_photo), new View.OnClickListener() {//去拍照
                        @Override
                        public void onClick(View view) {
                            EditBaseActivity.start(getActivity());
                        }
                    });

            if (UserSession.getUserInfo() != null) {

                ImageView img = tipDialog.getView().findViewById(R.id.imgHead);
                UiHelper.loadAvatar(getActivity(), img, UserSession.getUserInfo().getAvatarUrl());
            }

            if (!tipDialog.isShowing()) {
                tipDialog.show();
            }
        }
    }



    private void fetchFaceId() {
        // Each exit from this flow hides the loading again: a null response, a request failure, or
        // any FaceVerifier callback, unless the activity is already finishing.
        showLoading("");
        String baseUrl = UrlUtils.getBaseUrl();
        // The current base URL is sent as a request parameter.
        ApiClient.request(ApiClient.getApi().getFaceId(baseUrl), new ApiCallback<FaceIdEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull FaceIdEntity baseEntity) {
                // Without data there is nothing to verify, so the flow ends after hiding the
                // loading.
                if (baseEntity.getData() == null) {
                    hideLoading();
                    return;
                }
                FaceIdEntity.DataBean dataBean = baseEntity.getData();
                runFaceVerify(dataBean);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                hideLoading();
            }
        });
    }

    private void submitRealPersonAuth(int type) {
        ApiClient.request(ApiClient.getApi().realPersonAuth(type), new AuthCallback(this, true, type));
    }

    private void reportAuthResult(final int type, final String token) {
        ApiClient.request(ApiClient.getApi().submitFaceResult(type, token), new ApiCallback<RealPersonEntity>(true) {
                    @Override
                    public void onSuccess(@NonNull RealPersonEntity baseEntity) {
                        // Only type 1 posts "RELOAD_MY_INFO", shows the success toast and, when
                        // the response has data, shows the task reward. A type 0 report shows
                        // nothing on success or on failure.
                        if (type == 1) {// 成功
                            EventBus.getDefault().post("RELOAD_MY_INFO");
                            UiHelper.showToast(getString(R.string.aml_str_auth_success));//认证成功

                            if (baseEntity.getData() != null) {
                                DialogHelper.showTaskReward(baseEntity.getData().getTaskName(),baseEntity.getData().getTaskReward());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (type == 1) {// 成功
                            // The server message is placed into the auth-failure format string
                            // before the base class handles it.
                            super.onFailure(getString(R.string.aml_str_format_auth_fails_tip, msg));
                        }
                    }
                });
    }




    private void runFaceVerify(FaceIdEntity.DataBean dataBean) {

        // Passes the server-issued parameters plus the current user id as a string, in the order
        // FaceVerifier.verify takes them.
        FaceVerifier.verify(getActivity(), dataBean.getAppid(),dataBean.getOrderNo(),
                dataBean.getVersion(), dataBean.getSign(),
                dataBean.getNonce(), String.valueOf(UserSession.getUserId()),
                dataBean.getFaceId(),
                dataBean.getLicence(), new FaceVerifier.FaceVerifyCallback() {
                    @Override
                    public void onSuccess(final String token) {
                        // The UI work is posted with runOnUiThread. The isFinishing check is
                        // inside the runnable because the activity may close before it runs; it
                        // reports type 1 with the token and then closes the screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                hideLoading();// 取消loading
                                reportAuthResult(1, token);// 上报
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onCancel(String code) {
                        // Cancel and error check isFinishing before posting, so a closed screen
                        // does no UI work.
                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(final String error) {
                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();// 取消loading
                                UiHelper.showToast(error);
                                // Reports the failure as type 0 with an empty token;
                                // reportAuthResult gives no feedback for type 0.
                                reportAuthResult(0, "");

                                // A new dialog is built for each error, separate from the shared
                                // tipDialog field, with the same retry and take-photo choices.
                                new TipDialog(getActivity())
                                        .setTitle(getString(R.string.aml_str_auth_fails))//认证失败
                                        .setMessage(getString(R.string.aml_str_success_auth_tip))
                                        .setPositiveButton(getString(R.string.aml_str_sure_auth_again), new View.OnClickListener() {//确定，重新认证
                                            @Override
                                            public void onClick(View view) {
                                                fetchFaceId();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.aml_str_to_take_photo), new View.OnClickListener() {//去拍照
                                            @Override
                                            public void onClick(View view) {
                                                EditBaseActivity.start(getActivity());
                                            }
                                        }).show();
                            }
                        });
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A static nested class, so it reaches the activity only through the explicit reference and
     * the type passed in; only type 1 gives feedback.
     */
    static class AuthCallback extends ApiCallback<ResultEntity> {
        public final RealPersonActivity activity;
        public final int type;

        public AuthCallback(RealPersonActivity a, boolean showLoading, int type) {
            super(showLoading);
            this.activity = a;
            this.type = type;
        }

        @Override
        public void onSuccess(@NonNull ResultEntity baseEntity) {
            if (type == 1) {// 成功
                EventBus.getDefault().post("RELOAD_MY_INFO");
                UiHelper.showToast(activity.getString(R.string.aml_str_auth_success));

                // The award dialog is not built here; AwardTask runs on a new thread and brings it
                // back to the UI thread later.
                new Thread(new AwardTask(this, baseEntity)).start();
            }
        }

        @Override
        public void onFailure(String msg) {
            if (type == 1) {// 成功
                super.onFailure(activity.getString(R.string.aml_str_format_auth_fails_tip, msg));
            }
        }


    }

    static class AwardTask implements Runnable {
        public final AuthCallback callback;
        public final ResultEntity entity;

        public AwardTask(AuthCallback callback, ResultEntity entity) {
            this.callback = callback;
            this.entity = entity;
        }

        @Override
        public void run() {
            try {
                // Waits one second, then shows the award only if the app is in the foreground and
                // has a top activity. Any exception, including an interrupt, is dropped and
                // nothing is shown.
                Thread.sleep(1000);

                if (ActivityStack.isForeground()) {
                    if (ActivityStack.top() != null) {
                        // The dialog has to be built on the UI thread of whichever activity is on
                        // top at that moment, which may no longer be this one.
                        ActivityStack.top().runOnUiThread(new AwardDialogTask(this));
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    static class AwardDialogTask implements Runnable {
        public final AwardTask awardTask;

        public AwardDialogTask(AwardTask a) {
            this.awardTask = a;
        }

        @Override
        public void run() {
            // The award dialog attaches to the current top activity, while its two texts come from
            // the original activity's getString.
            DialogHelper.showAwardDialog(ActivityStack.top(), awardTask.entity, awardTask.callback.activity.getString(R.string.aml_str_work_award), awardTask.callback.activity.getString(R.string.aml_str_finish_real_auth));
        }
    }
}
