/*
 * Drives the splash and login screens as a user would, against a BackendServer served at the app's
 * aml_base_url and seeded with one user, then checks the screens, the server's records and the
 * stored session. Each test opens activities through the Screens helpers, clicks and types into
 * their views, and asserts on toasts, dialogs and started intents. Server replies land
 * asynchronously, so every check of a network result goes through waitFor. setUp builds everything
 * fresh for each test, and tearDown closes the screens before it stops the server.
 */
package com.example.moliao;

import static com.example.moliao.Screens.click;
import static com.example.moliao.Screens.lastCode;
import static com.example.moliao.Screens.login;
import static com.example.moliao.Screens.open;
import static com.example.moliao.Screens.started;
import static com.example.moliao.Screens.text;
import static com.example.moliao.Screens.type;
import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.example.moliao.activity.MainActivity;
import com.example.moliao.activity.MySetInformationActivity;
import com.example.moliao.activity.QidongActivity;
import com.example.moliao.activity.SetPasswordActivity;
import com.example.moliao.activity.UserLoginActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.time.Duration;

import moliao.BackendServer;
import network.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import session.UserSession;
import storage.PrefsStore;

/**
 * The jobs of the splash and login screens, through the screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The seeded user's phone; lastCode reads back the SMS code the server recorded for this same
     * number.
     */
    private static final String PHONE = "13800000001";

    private Application app;
    private BackendServer server;
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server listens at the address in the aml_base_url resource, so the app's requests
        // reach it.
        server = new BackendServer(app.getString(R.string.aml_base_url));
        // Every test starts with this user, whose password is 123456. Tests that reset the
        // password or set an openId read the result back from this same object.
        user = server.addUser(PHONE, "123456", "小莫");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        Screens.close();
        server.stop();
    }

    @Test
    public void splashAsksConsentLoadsConfigAndCountsDownToLogin() throws Exception {
        // No SAVE_PRIVACY flag is stored yet, so the splash opens with the consent dialog.
        QidongActivity splash = open(QidongActivity.class, null);
        Dialog consent = ShadowDialog.getLatestDialog();
        // Declining once does not close the splash. It shows the agree-first toast and a second,
        // new dialog; only declining that one finishes the screen.
        consent.findViewById(R.id.tvDialogCancel).performClick();
        assertEquals(app.getString(R.string.aml_tip_agree_user_agree), ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(consent, again);
        again.findViewById(R.id.tvDialogCancel).performClick();
        assertTrue(splash.isFinishing());

        splash = open(QidongActivity.class, null);
        // Agreeing sets off the config request. The wait ends once MSG_OVERDUE holds the server's
        // value, and CUSTOMER_SERVERS, stored with it, can then be checked directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogAgree).performClick();
        waitFor(() -> "300000".equals(PrefsStore.getInstance().getString("MSG_OVERDUE")));
        assertEquals("10000", PrefsStore.getInstance().getString("CUSTOMER_SERVERS"));
        // Moving the main looper on 3 seconds runs the countdown to its end: the label reads zero
        // and the login screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("跳过(0)", text(splash, R.id.tvTime));
        started(UserLoginActivity.class);
        // Left with back while it counts down, the splash opens nothing.
        ActivityController<QidongActivity> left = Robolectric.buildActivity(QidongActivity.class).setup();
        left.get().onBackPressed();
        // The screen is destroyed before the looper reaches the end of the countdown, so any
        // pending tick runs after the screen is gone.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // peek leaves the intent queue as it is; null means the destroyed splash started nothing.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void splashLogsInWithTheStoredLogin() throws Exception {
        // With both flags set, the splash shows neither the consent dialog nor the first-use path
        // and goes straight to the stored login.
        PrefsStore.getInstance().putBoolean("SAVE_PRIVACY", true);
        PrefsStore.getInstance().putBoolean("NOFIRSTUSED", true);
        UserSession.saveToken("token-of-an-earlier-start");
        UserSession.savePhone(PHONE);
        UserSession.savePassword("123456");
        open(QidongActivity.class, null);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(MainActivity.class);
        // The nickname can only have come from the server, so this shows the splash really logged
        // in and fetched the profile.
        assertEquals("小莫", UserSession.getUserInfo().getNickname());
    }

    @Test
    public void codeLoginNeedsTheAgreementAndTheRightCode() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class, null);
        click(login, R.id.tvChooseMsgLogin);
        type(login, R.id.etCodePhone, PHONE);
        click(login, R.id.tvCode);
        waitFor(() -> app.getString(R.string.aml_tip_get_yzm_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send, the code button stays disabled while its countdown runs.
        assertFalse(login.findViewById(R.id.tvCode).isEnabled());
        String code = lastCode(server, PHONE);

        // Picks a code that is sure to be wrong: 111111 if the server sent 000000, otherwise
        // 000000.
        type(login, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.tvCodeLogin);
        // Until cbRegister is ticked, the login is refused on the screen itself with the privacy
        // toast, and no request is sent.
        assertEquals(app.getString(R.string.aml_tip_read_agree_privacy), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.cbRegister).performClick();
        click(login, R.id.tvCodeLogin);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave the login screen in place and start nothing.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        type(login, R.id.etCode, code);
        click(login, R.id.tvCodeLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The right code opens the main screen and finishes the login screen.
        started(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    /**
     * Also the main screen: its "Me" tab, and the signed-in user's profile from the server.
     */
    @Test
    public void passwordLoginRefusesAWrongPassword() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class, null);
        click(login, R.id.tvChoosePswLogin);
        login.findViewById(R.id.cbRegister).performClick();
        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPsw, "654321");
        click(login, R.id.tvLogin);
        // A wrong password gives the server's error toast and leaves the screen open for a second
        // try.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.etPsw, "123456");
        click(login, R.id.tvLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class);
        assertEquals(app.getString(R.string.aml_str_tab_my), text(main, R.id.tvTabMy));
        assertEquals("小莫", UserSession.getUserInfo().getNickname());
        assertEquals(PHONE, UserSession.getUserInfo().getMobile());
    }

    @Test
    public void forgottenPasswordIsResetByCodeThenLogsIn() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class, null);
        click(login, R.id.tvChoosePswLogin);
        click(login, R.id.tvForgetPsw);
        SetPasswordActivity reset = open(SetPasswordActivity.class);
        // The reset screen opens with the forgot-password title.
        assertEquals(app.getString(R.string.aml_title_forget_psw), text(reset, R.id.nav_title));
        type(reset, R.id.etPhone, PHONE);
        click(reset, R.id.tvCode);
        waitFor(() -> app.getString(R.string.aml_tip_get_yzm_success).equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.etCode, lastCode(server, PHONE));
        type(reset, R.id.etNewPsw1, "abcdef");
        type(reset, R.id.etNewPsw2, "abcdef");
        click(reset, R.id.tvLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(MainActivity.class);
        // The server's user object now holds the new password, so the reset reached the server,
        // and the login that followed used it.
        assertEquals("abcdef", user.password);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void weChatAndQqLoginGoThroughUmengAndTheServer() throws Exception {
        // Only the WeChat openId is linked to the seeded user, so the two logins take different
        // routes.
        user.wxOpenId = "wx-open-1";
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-open-1", "莫", "http://127.0.0.1/wx.png");
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-open-9", "Q", "http://127.0.0.1/qq.png");
        UserLoginActivity login = open(UserLoginActivity.class, null);
        login.findViewById(R.id.cbRegister).performClick();

        click(login, R.id.imgQQLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // No user holds the QQ openId, so the QQ login sends the app to the profile screen
        // carrying the field name and the openId to save.
        Intent profile = started(MySetInformationActivity.class);
        assertEquals("qqOpenId", profile.getStringExtra("field"));
        assertEquals("qq-open-9", profile.getStringExtra("value"));

        click(login, R.id.imgWXLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The linked WeChat account logs straight in as the seeded user.
        started(MainActivity.class);
        assertEquals("小莫", UserSession.getUserInfo().getNickname());
    }

    @Test
    public void newPhoneFillsInTheProfileOnceFromTheLauncher() throws Exception {
        // Only the consent is stored, so the splash skips the dialog and starts the login screen.
        PrefsStore.getInstance().putBoolean("SAVE_PRIVACY", true);
        QidongActivity splash = open(QidongActivity.class, null);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        UserLoginActivity login = open(UserLoginActivity.class);
        // This phone has no account on the server, so the code login leads to the
        // finish-your-profile toast and then the profile screen.
        codeLogin(login, "13800000077");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.aml_str_finish_data), ShadowToast.getTextOfLatestToast());
        MySetInformationActivity profile = open(MySetInformationActivity.class);
        // A gender is chosen first, so the first two refusals are only about the nickname: it is
        // empty, then it is eight characters, over the limit.
        click(profile, R.id.tvGender2);
        click(profile, R.id.tvSure);
        assertEquals(app.getString(R.string.aml_tip_input_nickname), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.etName, "一二三四五六七八");
        click(profile, R.id.tvSure);
        assertEquals(app.getString(R.string.aml_tip_nick_name_max_length), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.etName, "小红");
        click(profile, R.id.tvSure);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class);
        waitFor(() -> "小红".equals(text(main, R.id.tvName)));
        // imgSex is selected after the tvGender2 choice; the WeChat test, which picks tvGender1,
        // sees it unselected.
        assertTrue(main.findViewById(R.id.imgSex).isSelected());
        // The whole launcher chain is finished once the profile is saved.
        assertTrue(splash.isFinishing() && login.isFinishing() && profile.isFinishing());

        // The second login of the same phone goes straight to the main screen with the saved
        // nickname, so the profile is asked for only once.
        codeLogin(open(UserLoginActivity.class, null), "13800000077");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(MainActivity.class);
        assertEquals("小红", UserSession.getUserInfo().getNickname());
    }

    @Test
    public void newWeChatAccountGetsInWithItsAvatarNoPhoneAndAnIdNoOneHolds() throws Exception {
        // A deleted account's id is not handed out again while later ones still hold theirs.
        BackendServer.User other = server.addUser("13800000008", "123456", "小红");
        login(user);
        // Signed in as the seeded user, the cancel call runs synchronously and deletes that user
        // on the server.
        ApiClient.getApi().cancelAccount().execute();
        // No user holds this openId, so the WeChat login creates a new account.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-new", "微", "http://127.0.0.1/wx.png");
        UserLoginActivity login = open(UserLoginActivity.class, null);
        login.findViewById(R.id.cbRegister).performClick();
        click(login, R.id.imgWXLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MySetInformationActivity profile = open(MySetInformationActivity.class);
        type(profile, R.id.etName, "阿微");
        click(profile, R.id.tvSure);
        // A nickname alone is refused until a gender is chosen.
        assertEquals(app.getString(R.string.aml_tip_choose_gender), ShadowToast.getTextOfLatestToast());
        click(profile, R.id.tvGender1);
        click(profile, R.id.tvSure);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class);
        waitFor(() -> "阿微".equals(text(main, R.id.tvName)));
        assertFalse(main.findViewById(R.id.imgSex).isSelected());
        // The new account takes its avatar from the WeChat profile and has no phone bound.
        assertEquals("http://127.0.0.1/wx.png", UserSession.getUserInfo().getAvatarUrl());
        assertFalse(UserSession.getUserInfo().getBindMobile());
        // The new id is above the surviving user's id, so the deleted user's lower id was not
        // handed out again.
        assertTrue(UserSession.getUserId() > other.id);

        // Logging in with the same WeChat account again now goes straight to the main screen.
        login = open(UserLoginActivity.class, null);
        login.findViewById(R.id.cbRegister).performClick();
        click(login, R.id.imgWXLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(MainActivity.class);
    }

    /** An SMS code login of the phone, with the code the server sent. */
    private void codeLogin(UserLoginActivity login, String phone) throws Exception {
        click(login, R.id.tvChooseMsgLogin);
        // performClick toggles the box, so this helper expects a fresh login screen whose box is
        // still unticked.
        login.findViewById(R.id.cbRegister).performClick();
        type(login, R.id.etCodePhone, phone);
        // Clears the last toast, so the wait below cannot match a success toast left over from an
        // earlier send.
        ShadowToast.reset();
        click(login, R.id.tvCode);
        waitFor(() -> app.getString(R.string.aml_tip_get_yzm_success).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.etCode, lastCode(server, phone));
        // Only taps login; the callers wait for the screen it leads to.
        click(login, R.id.tvCodeLogin);
    }
}
