/*
 * Authentication centre with two items, real-person and real-name, each shown as either a pending
 * view or a done view. It needs a logged-in user; without one it shows the login dialog and
 * closes. refreshAuthState chooses the visible view of each item from the session user's flags and
 * also starts a request for the detail texts. Real-name auth opens only after real-person auth;
 * otherwise a tip dialog points to RealPersonActivity. A "REFRESH_MY_INFO_VIEW" event runs the
 * refresh again.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.UserAuthEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import session.UserSession;

import dialog.TipDialog;

import network.ApiClient;
import network.ApiClient.ApiCallback;

import ui.UiHelper;

public class RealAuthActivity extends BaseAppCompatActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RealAuthActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // Returning after finish stops all setup, because refreshAuthState and noFastClick call
        // getUserInfo() without a null check.
        if (UserSession.getUserInfo() == null) {
            UiHelper.showLoginDialog();
            finish();
            return;
        }
        setTitleText(getString(R.string.aml_title_real_auth_centre));
        setStatusBar(true, R.color.transparent_base);

        // The pending and done views are both clickable, so either state opens the matching flow
        // again.
        findViewById(R.id.tvRealPerson).setOnClickListener(this);
        findViewById(R.id.tvRealName).setOnClickListener(this);
        findViewById(R.id.tvRealPersonDone).setOnClickListener(this);
        findViewById(R.id.tvRealNameDone).setOnClickListener(this);
        refreshAuthState();
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
        switch (view.getId()) {
            case R.id.tvRealName:
            case R.id.tvRealNameDone:
                // Real-name auth needs the real-person flag; without it the user gets a dialog
                // whose positive button opens RealPersonActivity instead.
                if (UserSession.getUserInfo().getIsRealPeople()) {
                    AuthenticationActivity.start(getActivity());
                } else {
                    new TipDialog(getActivity())
                            .setTitle(getString(R.string.aml_tip_tip))
                            .setMessage(getString(R.string.aml_str_real_auth_first_tip))
                            .setPositiveButton(getString(R.string.aml_str_real_auth1), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    RealPersonActivity.start(getActivity());
                                }
                            }).
                            setNegativeButton(getString(R.string.aml_str_i_get), null)//我知道了
                            .show();
                }
                break;
            case R.id.tvRealPerson:
            case R.id.tvRealPersonDone:
                // Real-person views open RealPersonActivity whether or not that step is already
                // done.
                RealPersonActivity.start(getActivity());
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_real_auto;
    }

    @Override
    public void onEvent(String a) {
        // The event string must be non-null, because equals is called on it.
        if (a.equals("REFRESH_MY_INFO_VIEW")) {
            refreshAuthState();
        }
    }

    /**
     * 刷新认证状态
     */
    private void refreshAuthState() {
        // The detail request runs asynchronously, and the visibility below depends only on the
        // cached session flags, so the views switch at once without waiting for the response.
        loadAuthDetail();
        // With the real-name flag true, tvRealName is hidden and tvRealNameDone shown; with it
        // false, the reverse.
        if (UserSession.getUserInfo().getRealnameAuth()) {
            findViewById(R.id.tvRealName).setVisibility(View.GONE);
            findViewById(R.id.tvRealNameDone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvRealName).setVisibility(View.VISIBLE);
            findViewById(R.id.tvRealNameDone).setVisibility(View.GONE);
        }

        if (UserSession.getUserInfo().getIsRealPeople()) {
            findViewById(R.id.tvRealPerson).setVisibility(View.GONE);
            findViewById(R.id.tvRealPersonDone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvRealPerson).setVisibility(View.VISIBLE);
            findViewById(R.id.tvRealPersonDone).setVisibility(View.GONE);
        }
    }

    private void loadAuthDetail() {
        ApiClient.request(ApiClient.getApi().getAuthInfo(), new ApiCallback<UserAuthEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull UserAuthEntity baseEntity) {
                // A response without data leaves both detail texts unchanged.
                if (baseEntity.getData() == null) {
                    return;
                }
                TextView real = findViewById(R.id.tvRealPeopleDetail);
                TextView name = findViewById(R.id.tvRealNameDetail);
                // The real-person text goes to tvRealPeopleDetail and the getRealNameDiamonds text
                // to tvRealNameDetail.
                String realPeopleDetail = baseEntity.getData().getRealPeople();
                String realNameDetail = baseEntity.getData().getRealNameDiamonds();
                real.setText(realPeopleDetail);
                name.setText(realNameDetail);
            }
        });
    }

}
