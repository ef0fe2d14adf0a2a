/*
 * Shows contact and help entries: a fixed version label, a QQ group and an email from the user's
 * info, and links to the agreement, privacy, help and feedback screens. initView reads the cached
 * user info from UserSession into dataBean and calls fillContact. fillContact fills the two text
 * views from that data or, if there is no contact, requests my-info from the API. A successful
 * response replaces dataBean, saves it to UserSession and fills the views when it has a contact.
 * Clicks go through noFastClick, and the agreement and privacy links need the contact's URLs.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.MyMainEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import network.ApiClient;
import session.UserSession;

public class ContactUsActivity extends BaseAppCompatActivity {

    /**
     * Holds the latest user info, first from the session cache and then from each successful
     * my-info response; fillContact and the agreement and privacy clicks read it.
     */
    private MyMainEntity.DataBean dataBean;
    private TextView versionView;
    private TextView groupIdView;
    private TextView privacyView;
    private TextView emailView;
    private TextView guildView;
    private TextView agreeView;

    private void loadContact() {
        ApiClient.request(ApiClient.getApi().getMyInfo(), new ApiClient.ApiCallback<MyMainEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull MyMainEntity responseJson) {
                // A response without data leaves dataBean, the session and the views unchanged.
                if (responseJson.getData() == null) {
                    return;
                }
                dataBean = responseJson.getData();
                // The save happens before the contact check, so the session copy is updated even
                // when the response has no contact.
                UserSession.saveMyInfo(dataBean);
                // Data without a contact fills nothing and asks no more.
                if (dataBean.getContact() != null) {
                    fillContact();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Only the base handling runs, and dataBean stays as it was, so a later tap on
                // agreement or privacy sends the request again.
                super.onFailure(errorMessage);
            }
        });
    }


    public static void launch(final Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, ContactUsActivity.class);
        context.startActivity(intent);
    }

    /**
     * With no contact data this requests it instead, and a response with a contact calls back into
     * this method.
     */
    private void fillContact() {
        // Both checks guard the getContact calls below; for example, cached info whose contact is
        // null goes to loadContact.
        if (dataBean != null && dataBean.getContact() != null) {
            groupIdView.setText(dataBean.getContact().getQqGroup());
            emailView.setText(dataBean.getContact().getEmail());
        } else {
            loadContact();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_contact_us;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_contact_us));
        setStatusBar(true, R.color.transparent_base);
        versionView = findViewById(R.id.tvVersionCode);
        groupIdView = findViewById(R.id.tvGroupId);
        emailView = findViewById(R.id.tvEmail);
        guildView = findViewById(R.id.tvGuild);
        agreeView = findViewById(R.id.tvAgree);
        privacyView = findViewById(R.id.tvPrivacy);
        versionView.setText("V1.2.1");
        // This activity is the click listener for all four views, and noFastClick below switches
        // on the same four ids.
        agreeView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        findViewById(R.id.tvHelp).setOnClickListener(this);
        findViewById(R.id.tvKefu).setOnClickListener(this);
        // Reading the session cache first lets fillContact show a cached contact without a network
        // request; only a missing cache or a missing contact leads to one.
        dataBean = UserSession.getUserInfo();
        fillContact();
    }


    @Override
    public void onEvent(String message) {

    }


    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvKefu:
                SettingAdviseActivity.launch(getActivity());
                break;

            case R.id.tvHelp:
                // The help page takes its title and URL from string resources, so it does not
                // depend on the contact data.
                PublicWebViewActivity.startWithUrl(getActivity(), getString(R.string.aml_title_common_quest), getString(R.string.aml_url_common_quest));
                break;
            case R.id.tvAgree:
                if (dataBean != null && dataBean.getContact() != null) {
                    PublicWebViewActivity.startWithUrl(getActivity(), getString(R.string.aml_title_user_agreement), dataBean.getContact().getUserAgreement());
                } else {
                    // With no contact, the tap only starts a request, and the agreement page opens
                    // on a later tap once the response has filled dataBean.
                    loadContact();
                }
                break;
            case R.id.tvPrivacy:
                if (dataBean!=null && dataBean.getContact()!=null){
                    PublicWebViewActivity.startWithUrl(getActivity(), getString(R.string.aml_str_user_privacy), dataBean.getContact().getPrivacyAgreement());
                }else {
                    // Same as the agreement case: this tap fetches the contact, and the privacy
                    // page needs another tap.
                    loadContact();
                }
                break;

            default:
                break;
        }
    }
}
