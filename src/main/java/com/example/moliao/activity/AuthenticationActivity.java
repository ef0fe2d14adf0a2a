/*
 * Runs real-name verification for the logged-in user: a user whose session already shows both
 * real-name and real-person flags is sent straight to AuthOkActivity, and anyone else fills in a
 * name and ID number. On submit the inputs are validated and sent to the faceId endpoint, and the
 * returned ticket fields go to FaceVerifier. A successful face check yields a token, which is
 * posted with the same name and ID to authRealName. The loading dialog opened in requestFaceId
 * stays up across the server call and the face check until a cancel, an error or the final submit
 * result hides it.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.AuthEntity;
import com.example.moliao.model.moliao.FaceIdEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import faceverify.FaceVerifier;

import network.ApiClient;

import session.UserSession;

import web.UrlUtils;

import org.greenrobot.eventbus.EventBus;

public class AuthenticationActivity extends BaseAppCompatActivity {

    private TextView nextView;
    private TextView nameEdit;
    private TextView numberEdit;
    /**
     * Captured from the inputs when the face-id request starts and reused after face verification,
     * so edits made during the check do not change what is submitted.
     */
    private String realName;
    private String idNumber;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AuthenticationActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication;
    }

    /**
     * String events are ignored here.
     */
    @Override
    public void onEvent(String value) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {

        if (UserSession.getUserInfo() != null) {

            boolean validSession;
            // Both flags are required; a user with only one of them still sees the form.
            validSession = (UserSession.getUserInfo().getRealnameAuth() && UserSession.getUserInfo().getIsRealPeople());

            if (validSession) {
                UiHelper.showToast(getString(R.string.aml_tip_has_auth));
                AuthOkActivity.launch(getActivity(), UserSession.getUserInfo().getRealname(), UserSession.getUserInfo().getIdNo());
                finish();//关闭本页
                return;
            }

            setTitleText(getString(R.string.aml_title_left_auth));

            setStatusBar(true, R.color.transparent_base);

            nameEdit = findViewById(R.id.etName);
            numberEdit = findViewById(R.id.etNumber);
            nextView = findViewById(R.id.tvNext);

            nextView.setOnClickListener(this);

            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateNextState();
                }
            });

            numberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateNextState();
                }
            });

        } else {
            UiHelper.showError();
            finish();//关闭本页
        }
    }

    /**
     * Only toggles the button's selected look; clicks are not blocked, so requestFaceId repeats
     * the real validation.
     */
    private void updateNextState() {

        String number = numberEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();

        // The threshold here is 15, looser than requestFaceId: a 16-character number selects the
        // button, but on click it fails there (16 is under 18 and not 15).
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number) || number.length() < 15) {
            nextView.setSelected(false);
            return;
        }
        nextView.setSelected(true);
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);

        switch (view.getId()) {

            case R.id.tvNext:
                requestFaceId();
                break;
        }
    }

    private void requestFaceId() {

        realName = nameEdit.getText().toString().trim();
        idNumber = numberEdit.getText().toString().trim();

        if (TextUtils.isEmpty(realName)) {
            UiHelper.showToast("请输入真实姓名！");
            return;
        }

        // Accepts a length of exactly 15 or 18 and above; for example 17 is rejected, and 19
        // passes this check because there is no upper bound.
        if (TextUtils.isEmpty(idNumber) || (idNumber.length() < 18 && idNumber.length() != 15)) {
            UiHelper.showToast("请输入真实身份证号！");
            return;
        }

        // Not hidden on success: the dialog stays visible while the face check runs.
        showLoading("");

        String appId = UrlUtils.getAppId();

        ApiClient.request(ApiClient.getApi().faceId(realName, idNumber, appId), new ApiClient.ApiCallback<FaceIdEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull FaceIdEntity data) {

                // With no ticket data the flow stops silently after clearing the loading state.
                if (data.getData() == null) {
                    AuthenticationActivity.this.hideLoading();
                    return;
                }

                launchFaceVerify(data.getData());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                AuthenticationActivity.this.hideLoading();
            }
        });
    }

    /**
     * Every ticket field comes from the server response; only the session token is added locally.
     */
    private void launchFaceVerify(FaceIdEntity.DataBean data) {
        FaceVerifier.verify(getActivity(),
                data.getAppid(),
                data.getOrderNo(),
                data.getVersion(),
                data.getSign(),
                data.getNonce(),
                UserSession.getToken(),
                data.getFaceId(),
                data.getLicence(),
                new FaceVerifier.FaceVerifyCallback() {
                    @Override
                    public void onSuccess(final String token) {
                        // Verifier callbacks may arrive on a non-UI thread and after the page is
                        // closing, so each one checks isFinishing and then hops to the UI thread
                        // before touching views.
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                submitAuth(realName, idNumber, token);
                            }
                        });
                    }

                    @Override
                    public void onCancel(String errorCode) {
                        // A cancel only clears the loading state and shows no message, so the user
                        // stays on the form and can retry.
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(final String message) {
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                UiHelper.showToast(message);
                            }
                        });
                    }
                });
    }

    /**
     * Repeats the same name and ID-number rules as requestFaceId, because it receives the captured
     * fields rather than reading the inputs again.
     */
    private void submitAuth(String currentRealname, String currentIdNo, final String token) {

        if (TextUtils.isEmpty(currentRealname)) {
            UiHelper.showToast("请输入真实姓名！");
            return;
        }

        if (TextUtils.isEmpty(currentIdNo) || (currentIdNo.length() < 18 && currentIdNo.length() != 15)) {
            UiHelper.showToast("请输入真实身份证号！");
            return;
        }

        showLoading("认证中...");

        ApiClient.request(ApiClient.getApi().authRealName(1, token, currentRealname, currentIdNo), new ApiClient.ApiCallback<AuthEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull AuthEntity data) {
                AuthenticationActivity.this.hideLoading();
                // The event is a bare String on the default bus, so receivers must match this
                // exact literal.
                EventBus.getDefault().post("RELOAD_MY_INFO");
                UiHelper.showToast("认证成功");
                // The page closes on both success and failure; the failure outcome is only passed
                // on through the posted event.
                AuthenticationActivity.this.finish();//关闭本页
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                AuthenticationActivity.this.hideLoading();
                EventBus.getDefault().post("RESULT_AUTH_FAILS");
                AuthenticationActivity.this.finish();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the face verifier after the activity's own teardown.
        FaceVerifier.release();
    }
}
