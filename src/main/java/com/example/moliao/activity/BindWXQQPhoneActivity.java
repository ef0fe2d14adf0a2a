/*
 * Shows one bind or unbind screen for a WeChat, QQ or phone account, chosen by the integer flag
 * that start puts in the Intent and initView reads back. initButtons sets the icon, title, button
 * text and selected state for that flag. noFastClick sends a tap on the button to the matching
 * action: third-party authorization followed by a server bind, a server unbind, opening the
 * phone-change screen, or sending an SMS code. A successful bind or unbind posts RELOAD_MY_INFO on
 * EventBus, and the screen finishes only after REFRESH_MY_INFO_VIEW comes back through onEvent.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import logging.LogUtil;

import network.ApiClient;

import account.ShareUtil;

import session.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class BindWXQQPhoneActivity extends BaseAppCompatActivity {
    /**
     * Mode taken from the "flag" extra. It should be one of the six constants below; any other
     * value makes initButtons show an error and finish. It is read once in initView and then used
     * by both initButtons and noFastClick.
     */
    private int bindFlag;

    private ImageView portraitView;
    private TextView phoneView;
    private TextView bindButton;

    /**
     * In the flag values the tens digit picks the account (10 WeChat, 20 QQ, 30 phone), and a 1 in
     * the ones place marks the unbind variant of the same screen.
     */
    public static final int BIND_WX = 10;
    public static final int UNBIND_WX = 11;
    public static final int BIND_QQ = 20;
    public static final int UNBIND_QQ = 21;
    public static final int BIND_PHONE = 30;
    public static final int UNBIND_PHONE = 31;


    /**
     * Callers must pass one of the flag constants; the extra is stored under the key "flag".
     */
    public static void start(Activity activity, int flag) {
        Intent intent = new Intent();
        intent.setClass(activity, BindWXQQPhoneActivity.class);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_wx_qq;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);
        // A missing extra reads as 0, which matches no constant and lands in the default branch of
        // initButtons.
        bindFlag = getIntent().getIntExtra("flag", 0);

        portraitView = findViewById(R.id.imgPortrait);
        bindButton = findViewById(R.id.tvBind);
        phoneView = findViewById(R.id.tvPhone);

        // initButtons must run after the three findViewById calls, because every branch writes to
        // those views.
        initButtons();
        bindButton.setOnClickListener(this);
    }

    /**
     * The button is selected for the three bind flags and not selected for the three unbind flags,
     * so a selector in the layout can style the two kinds apart. Only UNBIND_PHONE makes the phone
     * view visible and fills it with the mobile number from UserSession.
     */
    private void initButtons() {
        switch (bindFlag) {
            case BIND_WX: {
                portraitView.setImageResource(R.mipmap.icon_bind_wx);
                phoneView.setVisibility(View.GONE);
                bindButton.setSelected(true);
                bindButton.setText(R.string.aml_str_bind_wx);
                setTitleText(getString(R.string.aml_title_wx_bind));
                break;
            }
            case UNBIND_WX: {
                portraitView.setImageResource(R.mipmap.icon_bind_wx);
                phoneView.setVisibility(View.GONE);
                bindButton.setSelected(false);
                bindButton.setText(R.string.aml_str_unbind_wx);
                setTitleText(getString(R.string.aml_title_wx_bind));
                break;

            }
            case BIND_QQ: {
                portraitView.setImageResource(R.mipmap.icon_bing_qq);
                phoneView.setVisibility(View.GONE);
                bindButton.setSelected(true);
                bindButton.setText(R.string.aml_str_bind_qq);
                setTitleText(getString(R.string.aml_title_qq_bind));
                break;
            }
            case UNBIND_QQ: {
                portraitView.setImageResource(R.mipmap.icon_bing_qq);
                phoneView.setVisibility(View.GONE);
                bindButton.setSelected(false);
                bindButton.setText(R.string.aml_str_unbind_qq);
                setTitleText(getString(R.string.aml_title_qq_bind));
                break;
            }
            case BIND_PHONE: {
                portraitView.setImageResource(R.mipmap.iconn_bind_phone);
                phoneView.setVisibility(View.GONE);
                bindButton.setSelected(true);
                bindButton.setText(R.string.aml_str_bind_phone);
                setTitleText(getString(R.string.aml_title_phone_bind));
                break;
            }
            case UNBIND_PHONE: {
                portraitView.setImageResource(R.mipmap.iconn_bind_phone);
                phoneView.setVisibility(View.VISIBLE);
                // This needs user info to be present in UserSession. The number shown here is the
                // same one bindPhone later sends the SMS code to.
                phoneView.setText(UserSession.getUserInfo().getMobile());
                bindButton.setSelected(false);
                bindButton.setText(R.string.aml_str_unbind_change_phone);
                setTitleText(getString(R.string.aml_title_phone_bind));
                break;
            }
            default: {
                // Unknown flag: an error is shown and the screen closes. This is the last case, so
                // the missing break has nothing to fall into.
                UiHelper.showError();
                finish();
            }
        }
    }

    /**
     * Only taps on tvBind act. The unbind calls pass 1 for WeChat and 2 for QQ. BIND_PHONE opens
     * ChangePhone1Activity, and UNBIND_PHONE sends an SMS code through bindPhone. An unknown flag
     * matches no case here, and initButtons has already finished the screen for it.
     */
    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        if (v.getId() == R.id.tvBind) {
            switch (bindFlag) {
                case BIND_WX: {
                    bindWx();
                    break;
                }
                case UNBIND_QQ: {
                    unbind(2);
                    break;
                }
                case BIND_QQ: {
                    bindQq();
                    break;
                }
                case UNBIND_WX: {
                    unbind(1);
                    break;
                }
                case BIND_PHONE: {
                    openChangePhone();
                    break;
                }
                case UNBIND_PHONE: {
                    bindPhone();
                    break;
                }
            }
        }
    }

    /**
     * Sends the unbind request for the given type (1 or 2, as noFastClick passes it) while a
     * loader is shown. On a response the loader is hidden unless the activity is already
     * finishing. If isSuccess is true, a toast appears and reloadUserInfo is called. If it is
     * false, only the failure toast appears and the screen stays open.
     */
    private void unbind(int type) {
        showLoading("");
        ApiClient.request(ApiClient.getApi().unbindAccount(type), new ApiClient.ApiCallback<ResultEntity>(true) {
            @Override
            public void onSuccess(@NonNull ResultEntity resultEntity) {
                if (!getActivity().isFinishing()) {
                    hideLoading();
                }

                if (resultEntity.isSuccess()) {
                    UiHelper.showToast(getString(R.string.aml_tip_unbind_success));
                    reloadUserInfo();
                }
                else {
                    UiHelper.showToast(getString(R.string.aml_tip_unbind_fails));
                }
            }

            @Override
            public void onFailure(String message) {
                // The base onFailure runs first; then the loader shown at the start of the request
                // is hidden.
                super.onFailure(message);
                hideLoading();
            }
        });
    }

    /**
     * Opens the phone-change flow with 0 as its second argument. No finish is called, so this
     * screen stays in the back stack underneath it.
     */
    private void openChangePhone() {
        ChangePhone1Activity.start(getActivity(), 0);
    }

    /**
     * Requests an SMS code for the stored mobile number, with 4 as the second argument. Once the
     * server answers, CodeInputActivity opens for that number with 0. The callback reads the
     * number from UserSession again rather than reusing the local phone.
     */
    private void bindPhone() {
        String phone = UserSession.getUserInfo().getMobile();
        showLoading("");
        ApiClient.request(ApiClient.getApi().sendSmsCode(phone, 4),
                new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity resultEntity) {
                        hideLoading();
                        UiHelper.showToast(getString(R.string.aml_tip_get_yzm_success));
                        CodeInputActivity.start(getActivity(),
                                UserSession.getUserInfo().getMobile(), 0);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        hideLoading();
                    }
                });
    }

    /**
     * Asks listeners to reload the user's info. This screen closes itself only when
     * "REFRESH_MY_INFO_VIEW" arrives in onEvent.
     */
    private void reloadUserInfo() {
        EventBus.getDefault().post("RELOAD_MY_INFO");
    }

    /**
     * Runs QQ authorization through ShareUtil. When it completes with a non-empty openid, that
     * openid is bound on the server. The complete, error and cancel callbacks each call
     * ShareUtil.onAuthFinished first; onStart does nothing. Cancel shows its own toast, while
     * error shows the generic bind-failed toast.
     */
    private void bindQq() {
        ShareUtil.authQq(getActivity(), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ShareUtil.onAuthFinished();
                String uid = map.get("uid");
                String openid = map.get("openid");
                // TextUtils.isEmpty treats both null and "" as empty. A result map with no openid
                // entry therefore ends in the bind-failed toast and no server call is made.
                if (!TextUtils.isEmpty(openid)) {
                    showLoading("");
                    ApiClient.request(ApiClient.getApi().bindQq(openid),
                            new ApiClient.ApiCallback<ResultEntity>(true) {
                                @Override
                                public void onSuccess(@NonNull ResultEntity resultEntity) {
                                    // The loader is hidden only while the activity is not
                                    // finishing. The toast and reloadUserInfo still run either
                                    // way.
                                    if (!getActivity().isFinishing()) {
                                        hideLoading();
                                    }
                                    if (resultEntity.isSuccess()) {
                                        UiHelper.showToast(getString(R.string.aml_tip_bind_qq_success));
                                        reloadUserInfo();
                                    }
                                    else {
                                        UiHelper.showToast(getString(R.string.aml_tip_bind_qq_fails));
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    super.onFailure(error);
                                    hideLoading();
                                }
                            });
                }
                else {
                    UiHelper.showToast(getString(R.string.aml_tip_bind_fails));
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ShareUtil.onAuthFinished();
                UiHelper.showToast(getString(R.string.aml_tip_bind_fails));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ShareUtil.onAuthFinished();
                UiHelper.showToast(getString(R.string.aml_tip_cancel_bind));
            }
        });
    }

    /**
     * Same sequence as bindQq but for WeChat: authorize, read openid from the result map, log it,
     * then bind it on the server. Success shows a toast and posts RELOAD_MY_INFO; a false
     * isSuccess shows the WeChat-specific failure toast.
     */
    private void bindWx() {
        ShareUtil.authWx(getActivity(), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ShareUtil.onAuthFinished();
                String uid = map.get("uid");
                String openid = map.get("openid");
                LogUtil.log("bindWX.openid:" + openid);
                if (!TextUtils.isEmpty(openid)) {
                    showLoading("");
                    ApiClient.request(ApiClient.getApi().bindWx(openid),
                            new ApiClient.ApiCallback<ResultEntity>(true) {
                                @Override
                                public void onSuccess(@NonNull ResultEntity resultEntity) {
                                    if (!getActivity().isFinishing()) {
                                        hideLoading();
                                    }
                                    if (resultEntity.isSuccess()) {
                                        UiHelper.showToast(getString(R.string.aml_tip_bing_wx_success));
                                        reloadUserInfo();
                                    }
                                    else {
                                        UiHelper.showToast(getString(R.string.aml_tip_bind_wx_fails));
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    super.onFailure(error);
                                    hideLoading();
                                }
                            });
                }
                else {
                    UiHelper.showToast(getString(R.string.aml_tip_bind_fails));
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ShareUtil.onAuthFinished();
                UiHelper.showToast(getString(R.string.aml_tip_bind_fails));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ShareUtil.onAuthFinished();
                UiHelper.showToast(getString(R.string.aml_tip_cancel_bind));
            }
        });
    }

    /**
     * Only REFRESH_MY_INFO_VIEW closes the screen; every other tag is ignored. The tag must not be
     * null, because equals is called on it.
     */
    @Override
    public void onEvent(String tag) {
        if (tag.equals("REFRESH_MY_INFO_VIEW")) {
            finish();
        }
    }
}
