/*
 * Drives calls, the call gate, push messages, chat, gift effects and sharing through the app's
 * helper classes against a BackendServer with two users. setUp also resets the static state these
 * tests share: the TipDialog flag, the effect queue, and a listener that collects every
 * MediaPlayer created. Most call tests run one loop. A call request from the SDK resolves to
 * CallInterceptActivity, dial runs it so the server's gate answers, and the test then takes either
 * the next call screen or the tip dialog shown instead. assertPrompt wraps that loop for each
 * refusal, and resolve, sound and assertPlays let intents and sounds be checked by component and
 * by resource name.
 */
package com.example.moliao;

import static com.example.moliao.Screens.click;
import static com.example.moliao.Screens.find;
import static com.example.moliao.Screens.login;
import static com.example.moliao.Screens.next;
import static com.example.moliao.Screens.open;
import static com.example.moliao.Screens.started;
import static com.example.moliao.Screens.text;
import static com.example.moliao.Screens.type;
import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.moliao.activity.CallVideoActivity;
import com.example.moliao.activity.ConversationActivity;
import com.example.moliao.activity.RealAuthActivity;
import com.example.moliao.activity.VideoMatchActivity;
import com.example.moliao.rongyun.sendIntercept.CallInterceptActivity;
import com.example.moliao.rongyun.sendIntercept.MLMessage;
import com.example.moliao.rongyun.sendIntercept.MySingleCallActivity;
import com.opensource.svgaplayer.SVGAImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.ActivityStack;
import com.example.moliao.call.CallHelper;
import com.example.moliao.dialog.ShareDialog;
import com.example.moliao.gift.SvgaQueuePlayer;
import dialog.PayDialog;
import dialog.TipDialog;
import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallCommon;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.message.TextMessage;
import moliao.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of calls, gift effects and sharing, through the classes as the app calls them, against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Raw resource ids; assertPlays also checks each id's entry name, so any mismatch between
     * number and name fails there.
     */
    private static final int GIFT_FLY = 2131755009;
    private static final int POPUP_IN = 2131755011;

    private static final RongCallKit.CallMediaType VOICE = RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO;
    private static final RongCallKit.CallMediaType VIDEO = RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO;

    private Application app;
    private BackendServer server;
    private BackendServer.User user;
    private BackendServer.User peer;
    /**
     * Filled by the create listener in setUp in creation order, so the last entry is always the
     * most recent player.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(app.getString(R.string.aml_base_url));
        user = server.addUser("13800000001", "123456", "小莫");
        peer = server.addUser("13800000002", "123456", "小红");
        // A static flag that dial polls, reset so a dialog left from an earlier test cannot end
        // that wait at once.
        TipDialog.showing = false;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        for (int sound : new int[]{GIFT_FLY, POPUP_IN}) {
            // Both sound resources are registered as 60000 ms media with no preparation delay, so
            // their shadow players can prepare and start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound(sound)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The effect queue is static, and it is cleared so effects from earlier tests do not play
        // first.
        SvgaQueuePlayer.clearQueue();
    }

    @After
    public void tearDown() {
        Screens.close();
        server.stop();
    }

    @Test
    public void aCallPassesTheServersGateOpensTheCallScreenAndReportsTheHangUp() throws Exception {
        Activity main = login(user);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallHelper.showCallTypeDialog(main, String.valueOf(peer.id));
        // Finds the video entry of the call type dialog by its label text and taps it.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.aml_str_video_call)).performClick();
        Intent call = dial();
        assertEquals(MySingleCallActivity.class.getName(), resolve(call));
        // The action name carries the media type: video here, audio in the voice case below.
        assertEquals("com.example.moliao.rongyun.sendIntercept.MyVIDEOSingleCallActivity", call.getAction());
        assertEquals(String.valueOf(peer.id), call.getStringExtra("targetId"));
        Activity screen = open(MySingleCallActivity.class, call);
        assertEquals("正在呼叫 对方…", text(screen, R.id.tvName));
        BackendServer.CallRecord record = server.calls().get(0);
        // The server logged the call when the gate passed it, with type 3 for this video call.
        assertEquals(3, record.type);
        // Setting the answer time 5000 ms back makes the hang-up report a duration of 5 seconds.
        record.answeredAt = System.currentTimeMillis() - 5000;

        screen.findViewById(R.id.imgHangUp).performClick();
        waitFor(() -> record.endedAt > 0);
        assertEquals(5, record.seconds);
        assertTrue(screen.isFinishing());
        // Waits until exactly five hang-up requests appear in the server's log.
        waitFor(() -> server.log().stream().filter(l -> l.startsWith("POST call/hangup")).count() == 5);

        // A disconnect that comes with no session is reported, and its later checks end there.
        Throwable[] crash = {null};
        // The default handler is swapped for one that records exceptions from background threads,
        // then restored after 2.5 seconds so later tests keep the normal handler; the sleep lets
        // the delayed checks run.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        CallHelper.onCallDisconnected(null, RongCallCommon.CallDisconnectedReason.CANCEL);
        Thread.sleep(2500);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
    }

    @Test
    public void eachAnswerOfTheGateShowsItsDialog() throws Exception {
        Activity main = login(user);
        // This is the server's live settings object, so each change below alters the gate's next
        // answer.
        BackendServer.CallSettings theirs = server.callSettings(peer);
        theirs.unlockPrice = 20;
        // A price of 20 makes the gate ask for an unlock, and the user has no diamonds yet, so the
        // first tap brings the shortage toast.
        assertPrompt(VOICE, "解锁TA需要20钻石，解锁后即可通话", R.string.aml_str_to_unlock);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvButton).performClick();
        waitFor(() -> "钻石不足，解锁需要20钻石".equals(ShadowToast.getTextOfLatestToast()));
        // A 60-diamond top-up record covers the price of 20, so the second tap on the same dialog
        // unlocks.
        server.wallet(user).diamonds.add(new BackendServer.Record(BackendServer.now(), "充值", 60, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvButton).performClick();
        waitFor(() -> app.getString(R.string.aml_tip_unlock_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the unlock the voice call passes the gate and the audio call screen starts.
        CallHelper.startSingleCall(main, String.valueOf(peer.id), VOICE);
        assertEquals("com.example.moliao.rongyun.sendIntercept.MyAUDIOSingleCallActivity", dial().getAction());

        // Each following step switches off one more condition and adds to the earlier ones, so the
        // order decides which prompt the gate shows.
        assertPrompt(VIDEO, app.getString(R.string.aml_tip_call_unavailable), R.string.aml_str_i_get);
        server.me(peer).voice = 0;
        assertPrompt(VOICE, app.getString(R.string.aml_str_no_open_voice_tip), R.string.aml_str_sure_invite);
        // The invite button opens the chat with the peer instead of a call.
        assertEquals(String.valueOf(peer.id), started(ConversationActivity.class).getStringExtra("targetId"));
        server.me(peer).video = 0;
        assertPrompt(VIDEO, app.getString(R.string.aml_str_no_open_video_tip), R.string.aml_str_sure_invite);
        started(ConversationActivity.class);
        // A userType of 2 on the peer brings the prompt about the peer's verification.
        peer.userType = 2;
        assertPrompt(VIDEO, app.getString(R.string.aml_str_no_real_auth_tip), R.string.aml_str_sure_invite);
        started(ConversationActivity.class);
        user.userType = 2;
        // The same value on the user brings the user's own prompt, whose button opens
        // RealAuthActivity.
        assertPrompt(VIDEO, app.getString(R.string.aml_str_no_real_auth_self), R.string.aml_str_sure_to_auth);
        started(RealAuthActivity.class);
        theirs.restricted = true;
        assertPrompt(VIDEO, app.getString(R.string.aml_tip_call_restricted), R.string.aml_str_i_get);
        // The user's own restriction shows the same tip, and the server's log holds its 10009
        // message.
        server.callSettings(user).restricted = true;
        assertPrompt(VIDEO, app.getString(R.string.aml_tip_call_restricted), R.string.aml_str_i_get);
        assertTrue(server.log().toString().contains("10009 你的通话功能已被限制"));
    }

    @Test
    public void anIncomingVideoCallPreviewsDeclinesAndIsAnsweredOnlyAfterPayment() throws Exception {
        Activity main = login(user);
        // The ringtone gets media info so the ringing player can start on the preview screen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<CallVideoActivity> declined = incoming(main);
        assertEquals("小红", text(declined.get(), R.id.tvName));
        // During the preview viewFront stays gone.
        assertEquals(View.GONE, declined.get().findViewById(R.id.viewFront).getVisibility());
        // The last player created is the ring.
        ShadowMediaPlayer ring = sounds.get(sounds.size() - 1);
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        click(declined.get(), R.id.imgHandown);
        assertTrue(declined.get().isFinishing());
        // Taking the activity through pause, stop and destroy releases the ring, which leaves its
        // player in END.
        declined.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        assertEquals(app.getString(R.string.aml_tip_hand_down), ShadowToast.getTextOfLatestToast());

        CallVideoActivity answered = incoming(main).get();
        // First round unpaid, second paid; in both rounds the pay tap alone starts no call and
        // leaves the screen open.
        for (boolean paid : new boolean[]{false, true}) {
            if (paid) {
                PayTask.confirmNext();
            }
            click(answered, R.id.imgHandup);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.tvPay).performClick();
            int tip = paid ? R.string.aml_tip_pay_success : R.string.aml_tip_pay_unpaid;
            waitFor(() -> app.getString(tip).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(answered.isFinishing());
            assertNull(shadowOf(app).peekNextStartedActivity());
        }
        // Only the tap after a successful payment starts the call screen and closes the preview.
        click(answered, R.id.imgHandup);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(MySingleCallActivity.class.getName(), resolve(call));
        assertEquals(String.valueOf(peer.id), call.getStringExtra("targetId"));
        assertTrue(answered.isFinishing());
    }

    @Test
    public void pushMessagesStartTheMatchAndShowTheGiftTheMedalAndTheBanner() throws Exception {
        Activity main = login(user);
        // A type 1 message starts a call to its targetUserId.
        CallHelper.handleCustomMessage(new MLMessage("", "{\"type\":1,\"targetUserId\":\"" + peer.id + "\"}"));
        Intent match = shadowOf(app).getNextStartedActivity();
        assertEquals(MySingleCallActivity.class.getName(), resolve(match));
        assertEquals(String.valueOf(peer.id), match.getStringExtra("targetId"));

        // Type 4 plays its image as a gift effect at once.
        CallHelper.handleCustomMessage(new MLMessage("", "{\"type\":4,\"image\":\"file:/rose.png\"}"));
        assertTrue(SvgaQueuePlayer.isShowing());
        CallHelper.handleCustomMessage(new MLMessage("", "{\"type\":5,\"medalName\":\"财富勋章Lv.2\",\"medalDesc\":\"财富值达到1000可获得\"}"));
        // The medal dialog is posted to the main looper, so it shows only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog medal = ShadowDialog.getLatestDialog();
        assertTrue(medal.isShowing());
        assertEquals("财富勋章Lv.2", text(medal.findViewById(R.id.tvTitle)));

        CallHelper.handleCustomMessage(new MLMessage("", "{\"type\":6,\"content\":\"小红送出了火箭\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(main.getWindow().getDecorView(), "小红送出了火箭"));
        // The type 6 banner is gone within five seconds of main looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(find(main.getWindow().getDecorView(), "小红送出了火箭"));
    }

    @Test
    public void twoUsersMatchingAtOnceArePairedAndTheMatchScreenCallsThePeer() throws Exception {
        // The user gets real-person status and a real name, and the peer already waits in the
        // server's match list, so the user's start pairs the two at once.
        server.profileOf(user).realPeople = true;
        server.profileOf(user).realname = "莫小莫";
        server.matching.add(peer);
        VideoMatchActivity.start(login(user));
        Activity match = open(VideoMatchActivity.class);
        click(match, R.id.tvStartMatch);
        // Agreeing in the dialog lets the match request go out.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogAgree));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = next();
        assertEquals(MySingleCallActivity.class.getName(), resolve(call));
        assertEquals(String.valueOf(peer.id), call.getStringExtra("targetId"));
        waitFor(() -> match.findViewById(R.id.layoutMatching).getVisibility() == View.GONE);
        // Pairing empties the list and sends the peer a message whose extra names the user as its
        // target.
        assertTrue(server.matching.isEmpty());
        MLMessage theirs = new MLMessage(((String) server.inbox(peer).get(0).get("content")).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.valueOf(user.id), new JSONObject(theirs.getExtra()).getString("targetUserId"));
    }

    @Test
    public void aChatTextReachesThePeerAndOneReceivedShowsInTheOpenChatWithItsSender() throws Exception {
        ConversationActivity.start(login(user), String.valueOf(peer.id), "小红");
        Activity chat = open(ConversationActivity.class);
        type(chat, R.id.etMsg, "你好");
        click(chat, R.id.tvSend);
        // The input clears and the text appears in the open chat once the send finishes.
        waitFor(() -> text(chat, R.id.etMsg).isEmpty() && find(chat, "你好") != null);
        assertEquals("小莫", sender(find(chat, "你好")));
        Map<String, Object> sent = server.inbox(peer).get(0);
        // The peer's inbox holds the encoded TextMessage, which decodes back to the sent text.
        assertEquals("你好", new TextMessage(((String) sent.get("content")).getBytes(StandardCharsets.UTF_8)).getContent());

        // The server pushes a chat text from the peer to the user.
        server.chat(peer, user, "晚上好");
        waitFor(() -> find(chat, "晚上好") != null);
        assertEquals("小红", sender(find(chat, "晚上好")));
        // The sender's name also reaches the SDK's user info cache.
        assertEquals("小红", RongUserInfoManager.getInstance().getUserInfo(String.valueOf(peer.id)).getName());
    }

    @Test
    public void aGiftFromAnotherUserPlaysAndFollowsAndLikesArePrompted() throws Exception {
        Activity main = login(user);
        server.sendGift(peer, user, "玫瑰", "file:/rose.png", null);
        waitFor(SvgaQueuePlayer::isShowing);
        // The gift is also counted once in the user's bag on the server.
        assertEquals(1, (int) server.wallet(user).bag.get("玫瑰"));

        server.toggleFollow(peer, user);
        waitFor(() -> find(main, "小红关注了你") != null);
        // With push switched off, a like from the peer must leave the user's inbox empty; once
        // push is back on, the same like shows its prompt.
        server.me(user).openPush = false;
        server.choose(peer, user, true);
        waitFor(() -> server.inbox(user).isEmpty());
        server.me(user).openPush = true;
        server.choose(peer, user, true);
        waitFor(() -> find(main, "小红喜欢了你") != null);
    }

    /** The name on the row of the chat that holds that text. */
    private static String sender(TextView msg) {
        return text(((View) msg.getParent()).findViewById(R.id.tvName));
    }

    @Test
    public void effectsPlayOneAtATimeWithTheirSoundsAndLaterOnesAreDropped() throws Exception {
        // A chat screen with a null intent serves only as a host window; the decor's child count
        // before any effect is the baseline.
        Activity screen = open(ConversationActivity.class, null);
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        int views = decor.getChildCount();
        File gift = new File(app.getCacheDir(), "rocket.svga");
        Files.write(gift.toPath(), new byte[]{1, 2, 3});

        // The queued popup right after a running effect is dropped: once the effect ends the decor
        // is back to its baseline and no sound was made.
        SvgaQueuePlayer.show(screen, gift.toURI().toString());
        SvgaQueuePlayer.enqueue(screen, "file:/medal.png", SvgaQueuePlayer.PopupItem.TYPE_BOTTOM, false);
        assertTrue(decor.getChildAt(views) instanceof SVGAImageView);
        waitFor(() -> !SvgaQueuePlayer.isShowing());
        assertEquals(views, decor.getChildCount());
        assertTrue(sounds.isEmpty());
        // An immediate effect while a queued one plays shows over it, and both leave.
        SvgaQueuePlayer.show(screen, gift.toURI().toString());
        SvgaQueuePlayer.enqueue(screen, gift.toURI().toString(), 0, true);
        assertEquals(views + 2, decor.getChildCount());
        waitFor(() -> !SvgaQueuePlayer.isShowing() && decor.getChildCount() == views);

        // Alone, the bottom popup adds one view, plays its sound, and is gone after three seconds.
        SvgaQueuePlayer.enqueue(screen, "file:/medal.png", SvgaQueuePlayer.PopupItem.TYPE_BOTTOM, false);
        assertEquals(views + 1, decor.getChildCount());
        assertPlays(POPUP_IN, "popup_in");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(views, decor.getChildCount());
        assertFalse(SvgaQueuePlayer.isShowing());

        boolean[] landed = {false};
        // The flying view plays its sound, calls back on landing within 1500 ms, and leaves no
        // view behind.
        SvgaQueuePlayer.showAnimation(screen, new View(screen), 0, 0, 100, 100, 0, () -> landed[0] = true);
        assertPlays(GIFT_FLY, "gift_fly");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(landed[0]);
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void shareALinkOrAPictureToWeChatMomentsQqAndQzone() throws Exception {
        Activity screen = open(ConversationActivity.class, null);
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-open-1", "W", "");
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-open-1", "Q", "");
        int[] targets = {R.id.layoutWX, R.id.layoutPYQ, R.id.layoutQQ, R.id.layoutZONE};
        int[] toasts = {R.string.aml_str_share_wx, R.string.aml_str_share_wx_pyq, R.string.aml_str_share_qq,
                R.string.aml_str_share_qq_zone};

        // Before any package is installed, the link share to WeChat only toasts that the app is
        // missing.
        new ShareDialog(screen, "标题", "描述", "", "https://moliao.test/invite").show();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutWX).performClick();
        assertEquals(app.getString(R.string.aml_str_wx_no_install), ShadowToast.getTextOfLatestToast());
        int shared = UMShareAPI.shares().size();
        // Without storage permission the picture share to QQ adds no share.
        new ShareDialog(screen, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQQ).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shared, UMShareAPI.shares().size());

        // Installs a package of that name and grants storage, after which every target shares.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < targets.length; i++) {
            new ShareDialog(screen, "标题", "描述", "", "https://moliao.test/invite").show();
            ShadowDialog.getLatestDialog().findViewById(targets[i]).performClick();
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // Each target adds two shares, link then picture, so target i's link is share number
            // shared + 2i + 1; with shared 0 and i = 2, the link is the 5th and the picture the
            // 6th, at index 5.
            int link = shared + 2 * i + 1;
            waitFor(() -> UMShareAPI.shares().size() == link);
            assertEquals("https://moliao.test/invite", ((UMWeb) UMShareAPI.shares().get(link - 1)).toUrl());

            Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            new ShareDialog(screen, picture).show();
            ShadowDialog.getLatestDialog().findViewById(targets[i]).performClick();
            waitFor(() -> UMShareAPI.shares().size() == link + 1);
            assertEquals(picture, ((UMImage) UMShareAPI.shares().get(link)).asBitmap());
        }
    }

    /**
     * The call SDK's request just sent goes to the server's gate, which closes at once; the call
     * screen it opens, or null when it shows a prompt instead.
     */
    private Intent dial() throws Exception {
        Intent rong = shadowOf(app).getNextStartedActivity();
        // The SDK's call request resolves to CallInterceptActivity, and creating then destroying
        // it sends the gate request.
        assertEquals(CallInterceptActivity.class.getName(), resolve(rong));
        Robolectric.buildActivity(CallInterceptActivity.class, rong).create().destroy();
        // Ends on either the tip flag or a started activity; the getter returns null when only a
        // dialog showed.
        waitFor(() -> TipDialog.showing || shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Calls the peer; the gate's dialog shows the message, and its first button, of that text, is
     * tapped.
     */
    private void assertPrompt(RongCallKit.CallMediaType type, String message, int button) throws Exception {
        // Calls from whichever activity is on top, as the app does.
        CallHelper.startSingleCall(ActivityStack.top(), String.valueOf(peer.id), type);
        assertNull(dial());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(message, text(tip.findViewById(R.id.tip_message)));
        TextView first = tip.findViewById(R.id.tip_positive);
        assertEquals(app.getString(button), first.getText().toString());
        first.performClick();
        // Idling runs what the button posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<CallVideoActivity> incoming(Activity from) {
        CallVideoActivity.start(from, String.valueOf(peer.id), "小红", "", "file:/preview.mp4", "");
        // setup takes the activity through create, start and resume, so the ring starts.
        return Robolectric.buildActivity(CallVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private String resolve(Intent intent) {
        // Calls go out as intents with actions, so the test resolves them to find the activity
        // that answers.
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private Uri sound(int id) {
        // Builds the android.resource URI from the numeric id, the same form registered in setUp.
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + id);
    }

    /**
     * The last sound started is the raw resource of that number and name.
     */
    private void assertPlays(int id, String name) {
        // Idling lets a sound posted to the main looper start before the last player is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = sounds.get(sounds.size() - 1);
        assertEquals(DataSource.toDataSource(app, sound(id)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(name, app.getResources().getResourceEntryName(id));
    }
}
