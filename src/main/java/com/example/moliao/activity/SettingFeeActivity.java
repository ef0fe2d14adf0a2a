/*
 * Lets the user switch voice and video on or off and pick a price for text, voice and video
 * messages, all taken from a server fee config. loadFeeConfig fetches that config into feeConfig,
 * and refreshViews copies it onto the switches and price labels. Every action first goes through
 * checkFeeConfig, which blocks the action and reloads while feeConfig is still null. Switch taps
 * send the new state to the server and then set the switch from feeConfig. A picked price is saved
 * and then followed by a full reload of the config.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.FeeEntity;
import com.example.moliao.model.moliao.FeeV2Entity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.widget.SwitchButton;

import ui.UiHelper;

import logging.LogUtil;

import network.ApiClient;

import dialog.PriceDialog;

import java.util.List;

/**
 * 费用设置
 */
public class SettingFeeActivity extends BaseAppCompatActivity {

    /**
     * 启动当前页面
     *
     * @param activity 需要启动当前页面的 Activity
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingFeeActivity.class);
        activity.startActivity(intent);
    }

    private SwitchButton audioSwitch, videoSwitch;
    private TextView msgPriceView, audioPriceView, videoPriceView, contentView;
    private FeeEntity.DataBean legacyFeeData;
    /**
     * Null until the first loadFeeConfig that returns data. It is the config that refreshViews and
     * the click handlers read, and updateVoice and updateVideo change it locally after a
     * successful request.
     */
    private FeeV2Entity.DataBean feeConfig;

    @Override
    public void initView(Bundle savedInstanceState) {
        //标题
        setTitleText(getString(R.string.aml_title_fee_set));
        //颜色
        setStatusBar(true, R.color.transparent_base);
        //初始化UI
        audioSwitch = findViewById(R.id.sbAudio);
        videoSwitch = findViewById(R.id.sbVideo);
        audioSwitch.setOnClickListener(this);
        videoSwitch.setOnClickListener(this);
        msgPriceView = findViewById(R.id.tvMsgPrice);
        audioPriceView = findViewById(R.id.tvAudioPrice);
        videoPriceView = findViewById(R.id.tvVideoPrice);
        contentView = findViewById(R.id.tvContent);
        //监听点击
        findViewById(R.id.sbAudio).setOnClickListener(this);
        findViewById(R.id.sbVideo).setOnClickListener(this);
        findViewById(R.id.tvMsgPrice).setOnClickListener(this);
        findViewById(R.id.tvAudioPrice).setOnClickListener(this);
        findViewById(R.id.tvVideoPrice).setOnClickListener(this);
        //加载费用配置
        loadFeeConfig();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        // The switch cases pass the current isChecked value to the server. The price rows also
        // require getMsgPriceConfig to be non-null, because showPriceDialog reads its lists
        // without checking. A failed checkFeeConfig returns at once, having already started a
        // reload.
        switch (v.getId()) {
            // 语音开启开关
            case R.id.sbAudio:
                //检测配置
                if (!checkFeeConfig()) return;
                //切换状态
                updateVoice(audioSwitch.isChecked());
                // updateVoice re-applies the switch state from feeConfig when the request ends, so
                // a refused change is undone.
                LogUtil.log("sbAudio.checked:" + audioSwitch.isChecked());
                break;

            // 视频开启开关
            case R.id.sbVideo:
                //检测配置
                if (!checkFeeConfig()) return;
                //切换状态
                updateVideo(videoSwitch.isChecked());
                // updateVideo re-applies the switch state from feeConfig when the request ends, so
                // a refused change is undone.
                LogUtil.log("sbVideo.checked:" + videoSwitch.isChecked());
                break;

            // 消息价格
            case R.id.tvMsgPrice:
                //检测配置
                if (!checkFeeConfig() || feeConfig.getMsgPriceConfig() == null) return;
                //文字消息价格
                showPriceDialog(1);
                break;

            // 语音价格
            case R.id.tvAudioPrice:
                //检测配置
                if (!checkFeeConfig() || feeConfig.getMsgPriceConfig() == null) return;
                //语音消息价格
                showPriceDialog(2);
                break;

            // 视频价格
            case R.id.tvVideoPrice:
                //检测配置
                if (!checkFeeConfig() || feeConfig.getMsgPriceConfig() == null) return;
                //视频消息价格
                showPriceDialog(3);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fee_set;
    }

    @Override
    public void onEvent(String action) {

    }

    /**
     * 加载费用配置
     */
    private void loadFeeConfig() {
        // Each request here and below shows its own loading dialog, and both of its callbacks hide
        // it again.
        showLoading("");
        ApiClient.request(ApiClient.getApi().getFeeConfig(), new ApiClient.ApiCallback<FeeV2Entity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull FeeV2Entity entity) {
                hideLoading();
                // A null data payload leaves feeConfig untouched. If no config was ever loaded, a
                // later checkFeeConfig will still block the action and reload.
                if (entity.getData() == null) return;
                //刷新费用配置
                feeConfig = entity.getData();
                //刷新界面
                refreshViews();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                hideLoading();
            }
        });
    }

    /**
     * 加载旧版费用数据
     */
    private void loadLegacyFeeData() {
        showLoading("");
        ApiClient.request(ApiClient.getApi().getFee(), new ApiClient.ApiCallback<FeeEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull FeeEntity entity) {
                hideLoading();
                if (entity.getData() == null) return;
                //刷新费用配置
                legacyFeeData = entity.getData();
                //刷新界面
                refreshViews();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                hideLoading();
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshViews() {
        // Through checkFeeConfig, a call with no config shows an error and starts another load
        // instead of reading a null feeConfig.
        if (!checkFeeConfig()) return;
        audioSwitch.setChecked(feeConfig.isVoice());
        videoSwitch.setChecked(feeConfig.isVideo());
        //如果有消息价格
        if (feeConfig.getUserMsgPrice() != null) {
            // The price labels update only when getUserMsgPrice is non-null; otherwise they keep
            // their earlier text. The text price uses the diamond1 format, and voice and video
            // both use diamond2.
            msgPriceView.setText(getString(R.string.aml_str_format_diamond1, feeConfig.getUserMsgPrice().getTxtPrice()));
            audioPriceView.setText(getString(R.string.aml_str_format_diamond2, feeConfig.getUserMsgPrice().getVoicePrice()));
            videoPriceView.setText(getString(R.string.aml_str_format_diamond2, feeConfig.getUserMsgPrice().getVideoPrice()));
        }
        contentView.setText(feeConfig.getContent());
    }

    /**
     * 保存价格
     */
    private void savePrice(int type, int priceConfigId) {
        // Sends the chosen type (1 text, 2 voice, 3 video, as picked in showPriceDialog) with the
        // option's id. On success the whole config is reloaded instead of patching feeConfig, so
        // the labels show what the server stored.
        showLoading("");
        ApiClient.request(ApiClient.getApi().setPrice(type, priceConfigId), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity entity) {
                hideLoading();
                UiHelper.showToast(getString(R.string.aml_str_set_success));
                //刷新费用配置
                loadFeeConfig();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                hideLoading();
            }
        });
    }

    /**
     * 更新语音状态
     *
     * @param enabled 是否开启
     */
    private void updateVoice(boolean enabled) {
        showLoading("");
        // Sends 1 for on and 0 for off. Success writes the same value into feeConfig and sets the
        // switch from it. Failure sets the switch from the unchanged feeConfig, which undoes the
        // tap.
        ApiClient.request(ApiClient.getApi().setVoiceEnabled(enabled ? 1 : 0), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity entity) {
                hideLoading();
                feeConfig.setVoice(enabled ? 1 : 0);
                audioSwitch.setChecked(feeConfig.isVoice());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                hideLoading();
                // The server kept its value, so the switch goes back to feeConfig's.
                audioSwitch.setChecked(feeConfig.isVoice());
            }
        });
    }

    /**
     * 更新视频状态
     *
     * @param enabled 是否开启
     */
    private void updateVideo(boolean enabled) {
        showLoading("");
        // Same flow as updateVoice, applied to the video switch and feeConfig's video flag.
        ApiClient.request(ApiClient.getApi().setVideoEnabled(enabled ? 1 : 0), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity entity) {
                hideLoading();
                feeConfig.setVideo(enabled ? 1 : 0);
                videoSwitch.setChecked(feeConfig.isVideo());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                hideLoading();
                // The server kept its value, so the switch goes back to feeConfig's.
                videoSwitch.setChecked(feeConfig.isVideo());
            }
        });
    }

    /**
     * 检测配置
     */
    private boolean checkFeeConfig() {
        // Besides returning false, a missing config triggers a fresh loadFeeConfig, so repeated
        // taps each start a request until one returns data.
        if (feeConfig == null) {
            UiHelper.showError();
            loadFeeConfig();
            return false;
        }
        return true;
    }

    /**
     * 显示价格選擇弹窗
     *
     * @param type 类型：1.文字，2.语音，3.视频
     */
    private void showPriceDialog(int type) {
        //选择价格列表
        List<FeeV2Entity.DataBean.MsgPriceConfigBean.Prices> prices;
        // Picks the option list for the given type from getMsgPriceConfig; the callers have
        // already checked that it is non-null. Types outside 1 to 3 get a toast and no dialog.
        if (type == 1) {
            prices = feeConfig.getMsgPriceConfig().getTxtPrices();
        } else if (type == 2) {
            prices = feeConfig.getMsgPriceConfig().getVoicePrices();
        } else if (type == 3) {
            prices = feeConfig.getMsgPriceConfig().getVideoPrices();
        } else {
            UiHelper.showToast(getString(R.string.aml_str_no_support_type));
            return;
        }
        //弹出选择框
        new PriceDialog(getActivity(), prices).setOnPriceSelectListener(new PriceDialog.OnPriceSelectListener() {
            // The same type that chose the list is passed to savePrice together with the picked
            // option's priceConfigId, so the saved price and its list always match.
            @Override
            public void onPriceSelected(FeeV2Entity.DataBean.MsgPriceConfigBean.Prices price) {
                //请求更新
                savePrice(type, price.getPriceConfigId());
            }
        }).show();
    }

}
