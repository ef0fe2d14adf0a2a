/*
 * Connects the app to the RongCloud call SDK. It configures RTC and a video-frame hook that passes
 * frames to the MtSDK renderer, and opens outgoing call screens through explicit-action intents
 * pinned to this package. It also answers call accepted and disconnected callbacks with server
 * reports and delayed dialogs, and dispatches pushed custom messages by their JSON "type" field.
 * Three static flags are shared by configureRtc, hookVideoFrames and releaseResources:
 * renderEnabled gates rendering, pixelsInitialized makes renderer setup happen once, and
 * frameHookAttached stops a second listener registration; releaseResources clears all three so the
 * next call sets them up again. fetchAndStartCall asks the server first, then goes either to
 * startCallIntent or to showCallErrorPrompt, which hands off to CallPromptTask.
 */
package com.example.moliao.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.rongcloud.rtc.api.RCRTCConfig;

import com.example.moliao.R;
import com.example.moliao.activity.WealthCharmActivity;
import com.example.moliao.bean.GiftBean;
import com.example.moliao.bean.MedalBean;
import com.example.moliao.bean.VideoMatchBean;
import com.example.moliao.model.moliao.EncounterEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.model.moliao.TVbeanEntity;
import com.example.moliao.rongyun.sendIntercept.MLMessage;
import com.example.moliao.rongyun.sendIntercept.MySingleCallActivity;
import com.example.moliao.widget.TVPopView;
import com.toivan.sdk.MtSDK;
import com.toivan.sdk.model.MtPixelsFormat;
import com.toivan.sdk.model.MtRotation;

import common.ActivityStack;
import common.ResUtil;
import ui.UiHelper;

import logging.LogUtil;

import com.google.gson.Gson;

import helper.DialogHelper;

import com.example.moliao.dialog.EncounterDialog;
import com.example.moliao.gift.SvgaQueuePlayer;
import popup.MenuDialog;
import dialog.TipDialog;

import cleanup.CallCleanup;
import cn.telrirex.magicBeauty.FriendsCircleApplication;
import session.UserSession;
import network.ApiClient;
import config.AppState;
import storage.PrefsStore;
import permission.PermissionHelper;
import config.PrefKeys;
import org.greenrobot.eventbus.EventBus;

import io.rong.callkit.RongCallAction;
import io.rong.callkit.RongCallKit;
import io.rong.calllib.CallVideoFrame;
import io.rong.calllib.IVideoFrameListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

/**
 * 音视频通话辅助类：负责 RTC 配置、通话拨打、通话回调处理、自定义消息解析等。
 */
public class CallHelper {

    /** 渲染像素格式是否已初始化 */
    public static boolean pixelsInitialized = false;
    /** 是否启用本地渲染 */
    public static boolean renderEnabled = false;
    /** 视频帧监听器是否已注册 */
    private static boolean frameHookAttached = false;

    /**
     * Type codes sent to the server and understood by startCallIntent; onCallAccepted maps AUDIO
     * to 2 and every other media type to 3.
     */
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    /**
     * 配置 RTC：关闭编码器纹理，并启用本地渲染
     */
    public static void configureRtc() {
        // With beauty off, the SDK is left untouched and renderEnabled stays false, so no frames
        // are rendered even if a listener exists.
        if (!AppState.isBeautyEnabled()) return;
        RCRTCConfig.Builder builder = RCRTCConfig.Builder.create();
        builder.enableEncoderTexture(false);
        RongCallClient client = RongCallClient.getInstance();
        // renderEnabled becomes true only when a client instance exists; with a null client the
        // config is not applied and rendering stays off.
        if (client != null) {
            client.setRTCConfig(builder);
            renderEnabled = true;
        }
    }

    /**
     * 通话断开回调：上报挂断、处理缘分提示、刷新亲密度
     */
    public static void onCallDisconnected(final RongCallSession callSession,
                                            RongCallCommon.CallDisconnectedReason reason) {
        // The numeric value of the disconnect reason is what gets sent as the hang-up argument; a
        // null reason sends 0.
        int callTime = reason != null ? reason.getValue() : 0;

        // 上报挂断原因，重复 5 次
        for (int i = 0; i < 5; i++) {
            // The same hang-up report is issued five separate times, each with its own callback
            // that only logs on success.
            ApiClient.request(ApiClient.getApi().reportHangUp(callTime),
                    new ApiClient.ApiCallback<ResultEntity>(true) {
                        @Override
                        public void onSuccess(@NonNull ResultEntity info) {
                            LogUtil.log("关断电话成功！");
                        }
                    });
        }

        // Posted at once, before the delayed work, so intimacy views refresh for every disconnect
        // whatever the call type or duration.
        EventBus.getDefault().post("REFRESH_USER_INTIMACY_VIEW");

        // 子线程延迟处理缘分弹框
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits 2 seconds on this worker thread before deciding on follow-up dialogs; an
                // interrupt only prints the trace and carries on.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The session is null-checked only here because the hang-up reports above never
                // read it.
                if (callSession == null ||
                        TextUtils.isEmpty(callSession.getTargetId())) return;
                LogUtil.log("ifConnect:" + (callSession.getEndTime() > callSession.getStartTime()),
                        "isconnet1:" + callSession.getActiveTime());
                // Only video calls that actually became active (activeTime non-zero) go further;
                // audio calls and unanswered video calls stop here.
                if (!callSession.getMediaType().equals(RongCallCommon.CallMediaType.VIDEO)) return;
                if (callSession.getActiveTime() == 0) return;

                // 上报工作奖励接口
                ApiClient.request(ApiClient.getApi().reportVideoFinished(),
                        new ApiClient.ApiCallback<ResultEntity>(true) {
                            @Override
                            public void onSuccess(@NonNull ResultEntity info) {
                                // The award dialog is attached to whichever activity is on top
                                // when the response arrives.
                                DialogHelper.showAwardDialog(ActivityStack.top(), info,
                                        ResUtil.getString(R.string.aml_str_work_award),
                                        ResUtil.getString(R.string.aml_str_finish_video_match));
                            }
                        });

                // Users of type 2 still get the video-finished report but never the encounter
                // lookup.
                if (UserSession.getUserType() == 2) return;

                // 查询缘分
                final String targetId = callSession.getTargetId();
                // targetId is captured before the request because the callback runs later, off
                // this thread's flow.
                ApiClient.request(ApiClient.getApi().getEncounters(),
                        new ApiClient.ApiCallback<EncounterEntity>(true) {
                            @Override
                            public void onSuccess(@NonNull EncounterEntity info) {
                                // A missing or empty encounter list shows nothing.
                                if (info.getData() == null || info.getData().isEmpty()) return;

                                // 检查是否不再提示缘分
                                if (PrefsStore.getInstance().getString(
                                        PrefKeys.userKey("SAVE_ENCOUNTER_NOTIP")).equals(UiHelper.getToday())) return;

                                // Skipped when the stored per-user SAVE_ENCOUNTER_NOTIP value
                                // equals UiHelper.getToday(), so the "don't remind" choice lasts
                                // only while that value matches.
                                new EncounterDialog(ActivityStack.top(),
                                        info.getData(), targetId).show();
                            }
                        });
            }
        }).start();
    }

    /**
     * 通话接通回调：上报接听状态
     */
    public static void onCallAccepted(RongCallSession callSession) {
        // Any media type other than AUDIO is reported as TYPE_VIDEO (3).
        int callType = callSession.getMediaType().equals(RongCallCommon.CallMediaType.AUDIO)
                ? TYPE_AUDIO : TYPE_VIDEO;
        String selfId = callSession.getSelfUserId();
        String callerId = callSession.getCallerUserId();
        String targetId = callSession.getTargetId();

        // A missing self, caller or target id aborts without reporting anything.
        if (TextUtils.isEmpty(selfId) || TextUtils.isEmpty(callerId)
                || TextUtils.isEmpty(targetId)) return;
        // Only the callee reports the answer; for example caller "A" and self "B" sends
        // reportAnswer(type, "A", "B"), while caller equal to self sends nothing.
        if (callerId.equals(selfId)) return;

        ApiClient.request(
                ApiClient.getApi().reportAnswer(callType, callerId, selfId),
                new ApiClient.ApiCallback<ResultEntity>(true) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity info) {
                        LogUtil.log("接电话成功！");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The superclass handling runs first; code 506 then also hangs up the
                        // client's current session, looked up fresh at failure time rather than
                        // taken from the passed session.
                        super.onFailure(code, msg);
                        if (code == 506
                                && RongCallClient.getInstance() != null
                                && RongCallClient.getInstance().getCallSession() != null) {
                            RongCallClient.getInstance().hangUpCall(
                                    RongCallClient.getInstance().getCallSession().getCallId());
                        }
                    }
                });
    }

    /**
     * 通过 Intent 发起音视频通话页面
     */
    public static void startCallActivity(Context context, String targetId, RongCallKit.CallMediaType mediaType) {
        Intent callIntent;
        // Audio and video map to two different actions; any other media type logs and returns
        // without starting a screen.
        if (RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO == mediaType) {
            callIntent = new Intent("com.example.moliao.rongyun.sendIntercept.MyAUDIOSingleCallActivity");
        } else if (RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO == mediaType) {
            callIntent = new Intent("com.example.moliao.rongyun.sendIntercept.MyVIDEOSingleCallActivity");
        } else {
            LogUtil.logError("拨打类型错误！");
            return;
        }

        // The conversation type is passed as the lower-cased name of PRIVATE.
        callIntent.putExtra("conversationType",
                Conversation.ConversationType.PRIVATE.getName().toLowerCase());
        callIntent.putExtra("targetId", targetId);
        callIntent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
        // NEW_TASK lets this start from a non-Activity context, and setPackage limits resolution
        // of the action to this app.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setPackage(context.getPackageName());
        context.startActivity(callIntent);
    }

    /**
     * 通过 RongCallKit 发起单人通话，失败时提示
     */
    public static void startSingleCall(Context context, String targetId, RongCallKit.CallMediaType mediaType) {
        try {
            // Any exception from RongCallKit is swallowed and replaced by a generic call-failed
            // prompt.
            RongCallKit.startSingleCall(context, targetId, mediaType);
        } catch (Exception e) {
            UiHelper.showCallFailed();
        }
    }

    /**
     * 释放 RTC 资源
     */
    public static void releaseResources() {
        // These two flags are reset unconditionally, so the next registered hook re-initializes
        // the renderer on its first frame.
        pixelsInitialized = false;
        renderEnabled = false;
        // Teardown runs only after hookVideoFrames attached a listener; the flag is cleared first,
        // so a second call does nothing more.
        if (frameHookAttached) {
            frameHookAttached = false;
            if (RongCallClient.getInstance() != null) {
                RongCallClient.getInstance().unregisterVideoFrameObserver();
            }
            try {
                // Errors from destroying the renderer are swallowed so CallCleanup.release still
                // runs.
                MtSDK.get().destroyRenderPixels();
            } catch (Throwable ignored) {
            }
            CallCleanup.release();
        }
    }

    /**
     * 显示拨打失败的错误提示
     */
    public static void showCallErrorPrompt(String targetId, int errorCode, String errorMsg) {
        // While TipDialog.showing is set no new prompt is queued; the check is made here, before
        // any delay inside CallPromptTask.
        if (TipDialog.showing) return;

        // CallPromptTask may sleep, so it runs on its own thread rather than the caller's.
        new Thread(new CallPromptTask(errorCode, errorMsg, targetId)).start();
    }

    /**
     * 自定义消息处理：会话内普通消息、VoIP 推送自定义消息
     */
    public static void handleCustomMessage(MLMessage message) {
        // The extra JSON string drives all dispatch below; a message with empty extra is ignored
        // after logging.
        final String extra = message.getExtra();
        LogUtil.log("jxMessage0.content:", message.getContent(), "getExtra:", message.getExtra(), "extra",
                message.extra);
        if (TextUtils.isEmpty(extra)) return;

        LogUtil.log("jxMessage1:" + message.getExtra());
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // JSON without a "type" key is logged and dropped.
            if (!jsonObject.has("type")) {
                LogUtil.logWarn("MLMessage没有type");
                return;
            }

            // 1 opens a video match call, 2 and 3 hang up the current call, 4 plays a gift
            // animation, 5 shows a medal dialog, 6 shows a TV popup; other values are ignored.
            switch (jsonObject.getInt("type")) {
                case 1:
                    // 视频匹配推送消息
                    VideoMatchBean bean = new Gson().fromJson(extra, VideoMatchBean.class);
                    // Opens the outgoing video screen to the matched user and then posts
                    // GET_VIDEO_MATCH; a missing target does neither.
                    if (bean != null && !TextUtils.isEmpty(bean.getTargetUserId())) {
                        startCallActivity(ActivityStack.top(), bean.getTargetUserId(),
                                RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                        EventBus.getDefault().post("GET_VIDEO_MATCH");
                    }
                    break;

                case 2:
                case 3:
                    // Types 2 and 3 behave the same; with no current session the return also skips
                    // the delayed dialog.
                    if (RongCallClient.getInstance() == null ||
                            RongCallClient.getInstance().getCallSession() == null) return;

                    RongCallClient.getInstance().hangUpCall(
                            RongCallClient.getInstance().getCallSession().getCallId());

                    // 挂断后延迟弹出提示
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                // After 2 seconds the restriction dialog appears only if the app
                                // is in the foreground and the top activity is not a
                                // MySingleCallActivity; the UI runnable reads the top activity
                                // again when it runs.
                                if (ActivityStack.isForeground()
                                        && ActivityStack.top() != null
                                        && !(ActivityStack.top() instanceof MySingleCallActivity)) {
                                    ActivityStack.top().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogHelper.showCallRestrictedDialog(ActivityStack.top());
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;

                case 4:
                    // 礼物动画推送
                    GiftBean giftBean = new Gson().fromJson(extra, GiftBean.class);
                    if (giftBean != null) {
                        // The animate field is preferred; an empty animate falls back to the image
                        // value.
                        String anim = !TextUtils.isEmpty(giftBean.getAnimate())
                                ? giftBean.getAnimate() : giftBean.getImage();
                        // The animation plays only while the app is in the foreground.
                        if (!TextUtils.isEmpty(anim) && ActivityStack.isForeground()) {
                            SvgaQueuePlayer.show(ActivityStack.top(), anim);
                        }
                    }
                    break;

                case 5:
                    // 财富魅力值勋章
                    final MedalBean medal = new Gson().fromJson(extra, MedalBean.class);
                    if (medal != null) {
                        // Posts to the top activity's UI thread without a foreground check, and
                        // the dialog gets the top activity as read when the runnable runs.
                        ActivityStack.top().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WealthCharmActivity.showLevelDialog(ActivityStack.top(),
                                        medal.getBigImg(), medal.getMedalName(),
                                        medal.getMedalDesc(), true);
                            }
                        });
                    }
                    break;

                case 6:
                    // TV 弹窗推送
                    TVbeanEntity.DataBean dataBean = new Gson().fromJson(
                            extra, TVbeanEntity.DataBean.class);
                    // The parsed bean is passed to TVPopView without a null check here.
                    TVPopView.show(dataBean);
                    break;

                default:
                    break;
            }
        } catch (Throwable tr) {
            // JSON or Gson errors and any exception thrown by the handlers above are logged and
            // swallowed.
            LogUtil.logError("jxMessage", tr);
        }
    }

    /**
     * 按通话类型重新打开通话页面，并结束当前页面
     */
    public static void startCallIntent(Activity activity, Intent intent, int type, String miss) {
        // When miss is non-empty it replaces the intent's targetId; for example miss "123" sends
        // "123", while a null miss keeps the intent's own targetId.
        String conversationType = intent.getStringExtra("conversationType");
        String targetId = miss;
        if (TextUtils.isEmpty(targetId)) {
            targetId = intent.getStringExtra("targetId");
        }
        String callAction = intent.getStringExtra("callAction");
        // Package, conversation type, callAction and the old session are copied over from the
        // incoming intent unchanged.
        String packageName = intent.getPackage();
        RongCallSession oldSession = intent.getParcelableExtra("callSession");
        LogUtil.log("action.type1:" + type + ",callAction:" + callAction);

        Intent callIntent;
        // Unknown types log and return without finishing the current activity.
        if (type == TYPE_AUDIO) {
            callIntent = new Intent("com.example.moliao.rongyun.sendIntercept.MyAUDIOSingleCallActivity");
        } else if (type == TYPE_VIDEO) {
            callIntent = new Intent("com.example.moliao.rongyun.sendIntercept.MyVIDEOSingleCallActivity");
        } else {
            LogUtil.logError("拨打类型错误！" + type);
            return;
        }

        callIntent.putExtra("callSession", oldSession);
        callIntent.putExtra("conversationType", conversationType);
        callIntent.putExtra("targetId", targetId);
        callIntent.putExtra("callAction", callAction);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setPackage(packageName);
        activity.startActivity(callIntent);
        // The current activity is finished only after the new call screen has been started, so it
        // is replaced.
        activity.finish();
    }

    /**
     * 请求拨打接口，成功后打开通话页面，失败时显示错误提示
     */
    public static void fetchAndStartCall(final Activity activity, final Intent intent,
                                           final int type, final String miss) {
        // The server is asked with the target and the type code; its response decides which screen
        // opens.
        ApiClient.request(ApiClient.getApi().requestCall(miss, type),
                new ApiClient.ApiCallback<ResultEntity>(true) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity info) {
                        // A response whose success flag is false does nothing at all: no screen
                        // and no prompt.
                        if (!info.isSuccess()) return;
                        String trtcRoomId = null;
                        try {
                            if (info.getData() != null) {
                                // The data is stringified; a null, empty or "0" result falls back
                                // to startCallIntent with null, which keeps the intent's targetId.
                                trtcRoomId = String.valueOf(info.getData());
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                        if (!TextUtils.isEmpty(trtcRoomId) && !trtcRoomId.equals("0")) {
                            startCallIntent(activity, intent, type, trtcRoomId);
                        } else {
                            startCallIntent(activity, intent, type, null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Failures go to showCallErrorPrompt, with miss used as the user id for
                        // the prompt buttons.
                        showCallErrorPrompt(miss, code, msg);
                    }
                });
    }

    /**
     * 显示通话类型选择弹窗
     */
    public static void showCallTypeDialog(final Activity activity, final String userId) {
        // A null activity or empty userId shows no menu.
        if (activity == null || TextUtils.isEmpty(userId)) return;

        new MenuDialog(activity)
                .addItem(ResUtil.getString(R.string.aml_str_video_call), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Video needs capture permissions and voice only record permission;
                        // without them the click does nothing more here.
                        if (PermissionHelper.hasCapturePermissions(activity)) {
                            CallHelper.startSingleCall(activity, userId,
                                    RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                        }
                    }
                })
                .addItem(ResUtil.getString(R.string.aml_str_voice_call), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PermissionHelper.hasRecordPermission(activity)) {
                            CallHelper.startSingleCall(activity, userId,
                                    RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                        }
                    }
                }).show();
    }

    /**
     * 注册视频帧监听器，将帧传递给 MtSDK 渲染
     */
    public static void hookVideoFrames() {
        // Gated by the same beauty check as configureRtc.
        if (!AppState.isBeautyEnabled()) return;
        // The front-camera flag is set to true each time, even when the method returns early
        // below.
        MySingleCallActivity.isFrontCamera = true;
        try {
            // Returns before the flag is set, so a later call can still register the listener once
            // permission is allowed.
            if (!PermissionHelper.isAllowed(FriendsCircleApplication.context)) return;
            if (frameHookAttached) return;

            frameHookAttached = true;
            RongCallClient.getInstance().registerVideoFrameListener(new IVideoFrameListener() {
                @Override
                public CallVideoFrame processVideoFrame(CallVideoFrame frame) {
                    // While rendering is off frames pass through untouched; the renderer is
                    // initialized once, from the first frame's width, height and rotation, until
                    // releaseResources clears pixelsInitialized.
                    if (renderEnabled) {
                        if (!pixelsInitialized) {
                            pixelsInitialized = true;
                            MtSDK.get().initRenderPixels(MtPixelsFormat.NV21, frame.getWidth(),
                                    frame.getHeight(), MtRotation.fromValue(frame.getRotation()),
                                    false, 5);
                        }
                        MtSDK.get().renderPixels(frame.getData());
                    }
                    // The same frame object is always handed back to the SDK.
                    return frame;
                }
            });
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
