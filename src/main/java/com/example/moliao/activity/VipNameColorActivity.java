/*
 * Lets the user preview and apply a nickname colour. The screen fills a profile header from
 * UserSession. Tapping a swatch recolours the name preview and records a colour index, and the
 * apply button checks membership before sending that index to the server. The index in
 * nicknameColor is the shared state: swatch clicks write it, selectColour reads it to move the
 * highlight and set the button label, and the apply branch reads it to choose which membership
 * flag to require. Gradient indexes 0-2 need getIsNvip()==1 and solid indexes 10-15 need
 * getIsVip()==1.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.MyMainEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.view.GradientTextView;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import dialog.TipDialog;

import org.greenrobot.eventbus.EventBus;

import network.ApiClient;

import session.UserSession;

import ui.UiHelper;

/**
 * VIP 名字颜色
 */

public class VipNameColorActivity extends BaseAppCompatActivity {
    /**
     * Colour index currently picked: 0-2 gradient, 10-12 light solid, 13-15 dark solid. It starts
     * at -1, so until user info loads or a swatch is tapped, no swatch is highlighted and the
     * apply button takes its default branch.
     */
    private int nicknameColor = -1;

    private GradientTextView nameText;
    /**
     * 基本信息
     */
    private ImageView portraitImage;
    private TextView addressText;
    private TextView ageText;
    private TextView signText;
    private TextView justOpenText;
    private GradientTextView multiColourText1;
    private GradientTextView multiColourText2;
    private GradientTextView multiColourText3;
    private GradientTextView lightColourText1;
    private GradientTextView lightColourText2;
    private GradientTextView lightColourText3;
    private GradientTextView darkColourText1;
    private GradientTextView darkColourText2;
    private GradientTextView darkColourText3;
    /**
     * The swatch that currently shows the selected state. selectColour keeps it so it can clear it
     * before highlighting another, which leaves at most one swatch selected.
     */
    private View selectedView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_name_color;
    }

    @Override
    public void onEvent(String action) {
        // Reloads the header and highlight from UserSession when this event string arrives; any
        // other string is ignored.
        if (action.equals("REFRESH_MY_INFO_VIEW")) {
            refreshView();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_vip_name_color));

        nameText = findViewById(R.id.tvName);
        portraitImage = findViewById(R.id.imgPortrait);
        addressText = findViewById(R.id.tvAddress);
        ageText = findViewById(R.id.tvAge);
        signText = findViewById(R.id.tvSign);
        justOpenText = findViewById(R.id.tvJustOpen);

        multiColourText1 = findViewById(R.id.tvMultiColour1);
        multiColourText2 = findViewById(R.id.tvMultiColour2);
        multiColourText3 = findViewById(R.id.tvMultiColour3);
        lightColourText1 = findViewById(R.id.tvLightColour1);
        lightColourText2 = findViewById(R.id.tvLightColour2);
        lightColourText3 = findViewById(R.id.tvLightColour3);
        darkColourText1 = findViewById(R.id.tvDarkColour1);
        darkColourText2 = findViewById(R.id.tvDarkColour2);
        darkColourText3 = findViewById(R.id.tvDarkColour3);

        // Only the three multi-colour swatches are given gradients here; the light and dark
        // swatches are not coloured in this method.
        multiColourText1.setGradientColors(GradientTextView.MULTI_COLOURS_1);
        multiColourText2.setGradientColors(GradientTextView.MULTI_COLOURS_2);
        multiColourText3.setGradientColors(GradientTextView.MULTI_COLOURS_3);

        // The activity itself is the listener, and each of these ids has a branch in noFastClick.
        justOpenText.setOnClickListener(this);
        multiColourText1.setOnClickListener(this);
        multiColourText2.setOnClickListener(this);
        multiColourText3.setOnClickListener(this);
        lightColourText1.setOnClickListener(this);
        lightColourText2.setOnClickListener(this);
        lightColourText3.setOnClickListener(this);
        darkColourText1.setOnClickListener(this);
        darkColourText2.setOnClickListener(this);
        darkColourText3.setOnClickListener(this);

        // Runs after every findViewById above, because selectColour touches all nine swatches and
        // the apply button.
        refreshView();
    }

    private void refreshView() {
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Without session info the screen keeps its layout defaults and nicknameColor stays -1.
        if (UserSession.getUserInfo() == null) {
            return;
        }
        MyMainEntity.DataBean mainData = UserSession.getUserInfo();
        // Seeds the working index from the saved colour, so the saved swatch is highlighted and
        // the apply button acts on it until another swatch is tapped.
        nicknameColor = mainData.getNicknameColor();
        nameText.setText(mainData.getNickname());
        nameText.setGradientColor(mainData.getNicknameColor());
        UiHelper.loadAvatar(getActivity(), portraitImage, mainData.getAvatarUrl());
        addressText.setText(mainData.getRegion());
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        // Example: a saved colour of 14 highlights darkColourText2 and sets the button label from
        // getIsVip. An index outside 0-2 and 10-15 highlights nothing and leaves the label
        // unchanged.
        selectColour(nicknameColor);
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
        switch (view.getId()) {
            case R.id.tvMultiColour1:
                // Swatch clicks only change the local preview and the index; nothing reaches the
                // server until tvJustOpen is tapped.
                nameText.setGradientColors(GradientTextView.MULTI_COLOURS_1);
                applyColourIndex(0);
                break;
            case R.id.tvMultiColour2:
                nameText.setGradientColors(GradientTextView.MULTI_COLOURS_2);
                applyColourIndex(1);
                break;
            case R.id.tvMultiColour3:
                nameText.setGradientColors(GradientTextView.MULTI_COLOURS_3);
                applyColourIndex(2);
                break;
            case R.id.tvLightColour1:
                // Solid codes map to array slots by offset: 10-12 use LIGHT_COLOURS[index-10] and
                // 13-15 use DARK_COLOURS[index-13].
                nameText.setSolidColor(GradientTextView.LIGHT_COLOURS[0]);
                applyColourIndex(10);
                break;
            case R.id.tvLightColour2:
                nameText.setSolidColor(GradientTextView.LIGHT_COLOURS[1]);
                applyColourIndex(11);
                break;
            case R.id.tvLightColour3:
                nameText.setSolidColor(GradientTextView.LIGHT_COLOURS[2]);
                applyColourIndex(12);
                break;
            case R.id.tvDarkColour1:
                nameText.setSolidColor(GradientTextView.DARK_COLOURS[0]);
                applyColourIndex(13);
                break;
            case R.id.tvDarkColour2:
                nameText.setSolidColor(GradientTextView.DARK_COLOURS[1]);
                applyColourIndex(14);
                break;

            case R.id.tvDarkColour3:
                nameText.setSolidColor(GradientTextView.DARK_COLOURS[2]);
                applyColourIndex(15);
                break;
            case R.id.tvJustOpen:
                if (UserSession.getUserInfo() == null) {
                    return;
                }
                // Example: after tapping tvLightColour2 the index is 11, so the 10-15 branch runs.
                // A user with getIsVip()==1 sends 11 to the server, and anyone else gets the
                // membership prompt with type 0.
                switch (nicknameColor) {
                    case 0:
                    case 1:
                    case 2:
                        if (UserSession.getUserInfo().getIsNvip() != 1) {
                            showVipTip(1, "开通年费会员才能使用该功能哦！");
                        } else {
                            updateNameColor(nicknameColor);
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (UserSession.getUserInfo().getIsVip() != 1) {
                            showVipTip(0, "开通会员才能使用该功能哦！");
                        } else {
                            updateNameColor(nicknameColor);
                        }
                        break;
                    default:
                        // Reached with -1 or any unlisted index: members are told to pick a colour
                        // first, and non-members go straight to the membership page with type 1.
                        if (UserSession.getUserInfo().getIsVip() == 1) {
                            UiHelper.showToast("请先选择一个颜色装扮！");
                        } else {
                            MyVipActivity.start(getActivity(), 1);
                        }
                }
                break;
        }
    }

    /**
     * Shared step for every swatch click: it stores the index, then moves the highlight and
     * refreshes the button label to match it.
     */
    private void applyColourIndex(int index) {
        nicknameColor = index;
        selectColour(nicknameColor);
    }

    /**
     * 0-2 为渐变色（年费会员），10-15 为纯色（会员）
     */
    private void selectColour(int colour) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        // An index with no case leaves every swatch unselected, because the previous one was
        // already cleared above.
        switch (colour) {
            case 0:
                multiColourText1.setSelected(true);
                selectedView = multiColourText1;
                break;
            case 1:
                multiColourText2.setSelected(true);
                selectedView = multiColourText2;
                break;
            case 2:
                multiColourText3.setSelected(true);
                selectedView = multiColourText3;
                break;
            case 10:
                lightColourText1.setSelected(true);
                selectedView = lightColourText1;
                break;
            case 11:
                lightColourText2.setSelected(true);
                selectedView = lightColourText2;
                break;
            case 12:
                lightColourText3.setSelected(true);
                selectedView = lightColourText3;
                break;

            case 13:
                darkColourText1.setSelected(true);
                selectedView = darkColourText1;
                break;
            case 14:
                darkColourText2.setSelected(true);
                selectedView = darkColourText2;
                break;
            case 15:
                darkColourText3.setSelected(true);
                selectedView = darkColourText3;
                break;
        }
        // The label shows whether the chosen tier is already unlocked: the annual flag for 0-2 and
        // the regular flag for 10-15. Other indexes keep the previous label.
        if (UserSession.getUserInfo() != null) {
            switch (colour) {
                case 0:
                case 1:
                case 2:
                    if (UserSession.getUserInfo().getIsNvip() == 1) {
                        justOpenText.setText("立即使用");
                    } else {
                        justOpenText.setText("开通年费会员使用装扮");
                    }
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    if (UserSession.getUserInfo().getIsVip() == 1) {
                        justOpenText.setText("立即使用");
                    } else {
                        justOpenText.setText("开通会员使用装扮");
                    }
                    break;
            }
        }
    }

    private void showVipTip(final int type, String tip) {
        // No dialog is created while TipDialog.showing is set, so repeated taps do not stack
        // prompts. type is only forwarded to MyVipActivity.start when the positive button is
        // tapped.
        if (!TipDialog.showing) {
            new TipDialog(getActivity())
                    .setTitle("温馨提示").setMessage(tip)
                    .setPositiveButton("去开通", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyVipActivity.start(getActivity(), type);
                        }
                    }).setNegativeButton("知道了", null).show();
        }
    }

    private void updateNameColor(int index) {
        // Sends the chosen index. On success it shows a toast and posts RELOAD_MY_INFO on
        // EventBus; the local preview already shows the new colour. Failures go to the base
        // callback.
        ApiClient.request(ApiClient.getApi().updateNicknameColor(index), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity data) {
                UiHelper.showToast("更改成功！");
                EventBus.getDefault().post("RELOAD_MY_INFO");
            }

            @Override
            public void onFailure(int code, String desc) {
                super.onFailure(code, desc);
            }
        });
    }

    /**
     * Opens the screen with no extras; everything it shows comes from UserSession.
     */
    public static void start(Activity oActivity) {
        Intent intent = new Intent();
        intent.setClass(oActivity, VipNameColorActivity.class);
        oActivity.startActivity(intent);
    }
}
