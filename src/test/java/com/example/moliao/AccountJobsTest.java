/*
 * Drives the app's screens after a real login against a BackendServer built on the app's own base
 * URL. It then checks what the screens show and what the server recorded. Each test gets a fresh
 * server with one user, and tearDown closes every screen before stopping that server. The Screens
 * helpers carry each flow: login returns the main activity, open takes the activity just started,
 * and waitFor polls until asynchronous network results land. The private helpers reach the payment
 * dialog, Glide's last request and the server's HTTP answers.
 */
package com.example.moliao;

import static com.example.moliao.Screens.click;
import static com.example.moliao.Screens.login;
import static com.example.moliao.Screens.open;
import static com.example.moliao.Screens.started;
import static com.example.moliao.Screens.text;
import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.moliao.activity.AudioRecordActivity;
import com.example.moliao.activity.EditBaseActivity;
import com.example.moliao.activity.MyVipActivity;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.activity.VipNameColorActivity;
import com.example.moliao.model.moliao.MyMainEntity;
import com.vd.mediaz.activity.ChooseActivity;
import com.vd.mediaz.bean.MediaBean;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import moliao.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import session.UserSession;
import web.UrlUtils;

/**
 * The membership, the avatar, the voice intro's playback and the server's web pages, through the
 * screens as the app opens them after a login, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;
    private BackendServer server;
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is built on the same base URL string the app reads from its resources, so the
        // app's requests and this class's direct fetches meet one server.
        server = new BackendServer(app.getString(R.string.aml_base_url));
        user = server.addUser("13800000001", "123456", "小莫");
    }

    @After
    public void tearDown() {
        // Screens are closed first, while the server they talk to is still up.
        Screens.close();
        server.stop();
    }

    @Test
    public void vipStaysClosedUnpaidAndOncePaidUnlocksTheNameColour() throws Exception {
        Activity main = login(user);
        // The login's profile fetch finishes asynchronously, so the colour screen starts only once
        // the session holds the user info.
        waitFor(() -> UserSession.getUserInfo() != null);
        VipNameColorActivity.start(main);
        Activity colour = open(VipNameColorActivity.class);
        // Choosing a colour and tapping the action as a non-member raises a tip dialog, and its
        // positive button leads to the membership screen opened next.
        click(colour, R.id.tvLightColour1);
        click(colour, R.id.tvJustOpen);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        Activity vip = open(MyVipActivity.class);
        RecyclerView packages = vip.findViewById(R.id.recyclerView);
        // Waiting for three rows also waits for the package list request to finish.
        waitFor(() -> packages.getChildCount() == 3);
        assertEquals("会员1个月", text(packages.getChildAt(0).findViewById(R.id.tvDiamond)));
        assertEquals("未开通", text(vip, R.id.tvVipState));

        // First attempt: PayTask was not told to confirm, so the app shows the unpaid toast and
        // the server still reports no membership.
        pay(packages);
        waitFor(() -> app.getString(R.string.aml_tip_pay_unpaid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.membership(user).isVip());
        assertEquals("未开通", text(vip, R.id.tvVipState));

        // confirmNext makes only the next payment succeed, so this second attempt opens the
        // membership.
        PayTask.confirmNext();
        pay(packages);
        waitFor(() -> "已开通".equals(text(vip, R.id.tvVipState)));
        // The bought package sets isVip alone, and isNvip stays false.
        assertFalse(server.membership(user).isNvip());
        // The colour screen stayed open under the membership screen, and the same choice now
        // offers the button to apply it.
        click(colour, R.id.tvLightColour1);
        assertEquals("立即使用", text(colour, R.id.tvJustOpen));
        click(colour, R.id.tvJustOpen);
        // The chosen colour must arrive as 10 in the session and in the server's social record
        // alike.
        waitFor(() -> UserSession.getUserInfo().getNicknameColor() == 10);
        assertEquals(10, server.social(user).nicknameColor);
    }

    @Test
    public void anAvatarPickedInTheEditorShowsOnTheMeTab() throws Exception {
        // The file's four bytes end in the letters PNG, which the last check finds again in the
        // uploaded copy.
        File picture = new File(app.getCacheDir(), "me.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Activity main = login(user);
        // The nickname on the Me tab shows that the profile has loaded before the editor is
        // opened.
        waitFor(() -> "小莫".equals(text(main, R.id.tvName)));
        click(main, R.id.imgEdit);
        Activity edit = open(EditBaseActivity.class);
        waitFor(() -> "小莫".equals(text(edit.findViewById(R.id.layoutNickName).findViewById(R.id.tvValue))));
        click(edit, R.id.layoutAvatar);
        // Tapping the avatar row starts the media picker for a result, so the test takes that
        // intent and answers it itself.
        Intent choose = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ChooseActivity.class.getName(), choose.getComponent().getClassName());
        ArrayList<MediaBean> picked = new ArrayList<>(List.of(new MediaBean(picture.getPath(), 0)));
        // Answers with result code 10101 and the picked file as a MediaBean list under
        // EXTRA_MEDIA_BUILDER.
        shadowOf(edit).receiveResult(choose, 10101, new Intent().putExtra(ChooseActivity.EXTRA_MEDIA_BUILDER, picked));
        // The upload runs on receipt of the result, before the editor is saved.
        waitFor(() -> server.profileOf(user).avatarUrl != null);
        click(edit, R.id.nav_right_text);
        waitFor(edit::isFinishing);

        String avatar = server.profileOf(user).avatarUrl;
        // The portrait counts as updated once Glide's last request for that view names the
        // server's URL.
        waitFor(() -> avatar.equals(glideModel(main.findViewById(R.id.imgPortrait))));
        // Fetching the URL back proves the server kept the uploaded bytes.
        assertTrue(get(avatar).endsWith("PNG"));
    }

    @Test
    public void theVoiceIntroPausesAndPlaysAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports 30000 ms with no preparation delay, so the preview plays at
        // once and does not end during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        AudioRecordActivity.launch(login(user));
        Activity voice = open(AudioRecordActivity.class);
        // The record button cycles: the first tap starts the preview, the second pauses it, and
        // the third resumes it.
        click(voice, R.id.tvRecord);
        waitFor(() -> "试听中".equals(text(voice, R.id.tvRecord)));
        click(voice, R.id.tvRecord);
        assertEquals("暂停", text(voice, R.id.tvRecord));
        click(voice, R.id.tvRecord);
        waitFor(() -> "试听中".equals(text(voice, R.id.tvRecord)));
    }

    @Test
    public void everyPageTheAppOpensIsServed() throws Exception {
        Activity main = login(user);
        // The banner turns visible only after its data arrives, so its first item can then be
        // tapped.
        waitFor(() -> main.findViewById(R.id.layoutBanner).getVisibility() == View.VISIBLE);
        // Tapping the banner's first inner view starts the web page activity, and its Url extra is
        // the first page checked.
        click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.myBanner)).getChildAt(0)).getChildAt(0));
        MyMainEntity.DataBean info = UserSession.getUserInfo();
        List<String> pages = new ArrayList<>(List.of(started(PublicWebViewActivity.class).getStringExtra("Url"),
                info.getTaskUrl() + UserSession.getUrlParams(), info.getContact().getUserAgreement(),
                info.getContact().getPrivacyAgreement(), app.getString(R.string.aml_url_app_tx) + UserSession.getUrlParams()));
        // These pages come from string resources rather than from the profile.
        for (int page : new int[]{R.string.aml_url_user_agree, R.string.aml_url_user_privacy,
                R.string.aml_url_common_quest, R.string.aml_url_wm_pact, R.string.aml_url_cancel_user}) {
            pages.add(app.getString(page));
        }
        for (String page : pages) {
            // Each URL goes through UrlUtils.buildUrl first, and a page passes when it answers 200
            // with a body holding a closing title tag; the message names the failing page.
            assertTrue(page, get(UrlUtils.buildUrl(page)).contains("</title>"));
        }
    }

    private static void pay(RecyclerView packages) {
        // Taps the first package row, then the pay button of the dialog it opens.
        click(packages.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPay).performClick();
    }

    /** What Glide was last asked to load into the view. */
    private static Object glideModel(View view) {
        // Glide keeps its request under this tag, and the request's model field holds what was
        // asked to load; it is null when no load has started.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request == null ? null : ReflectionHelpers.getField(request, "model");
    }

    /** The body of a page or file of the server; it must answer 200. */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assertion message, so a failing address shows in the report.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
