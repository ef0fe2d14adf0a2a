package com.example.moliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.moliao.activity.MainActivity;
import com.example.moliao.activity.MySetInformationActivity;
import com.example.moliao.activity.QidongActivity;
import com.example.moliao.activity.SetPasswordActivity;
import com.example.moliao.activity.UserLoginActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import moliao.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import session.UserSession;
import storage.PrefsStore;

/**
 * The jobs of the splash and login screens, through the screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String PHONE = "13800000001";

    private Application app;
    private BackendServer server;
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(app.getString(R.string.aml_base_url));
        user = server.addUser(PHONE, "123456", "小莫");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashAsksConsentLoadsConfigAndCountsDownToLogin() throws Exception {
        QidongActivity splash = Robolectric.buildActivity(QidongActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tvDialogCancel).performClick();
        assertEquals(app.getString(R.string.aml_tip_agree_user_agree), ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(consent, again);
        again.findViewById(R.id.tvDialogCancel).performClick();
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(QidongActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogAgree).performClick();
        waitFor(() -> "300000".equals(PrefsStore.getInstance().getString("MSG_OVERDUE")));
        assertEquals("10000", PrefsStore.getInstance().getString("CUSTOMER_SERVERS"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("跳过(0)", text(splash, R.id.tvTime));
        assertStarted(UserLoginActivity.class);
    }

    @Test
    public void splashLogsInWithTheStoredLogin() throws Exception {
        PrefsStore.getInstance().putBoolean("SAVE_PRIVACY", true);
        PrefsStore.getInstance().putBoolean("NOFIRSTUSED", true);
        UserSession.saveToken("token-of-an-earlier-start");
        UserSession.savePhone(PHONE);
        UserSession.savePassword("123456");
        Robolectric.buildActivity(QidongActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStarted(MainActivity.class);
        assertEquals("小莫", UserSession.getUserInfo().getNickname());
    }

    @Test
    public void codeLoginNeedsTheAgreementAndTheRightCode() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.tvChooseMsgLogin);
        type(login, R.id.etCodePhone, PHONE);
        click(login, R.id.tvCode);
        waitFor(() -> app.getString(R.string.aml_tip_get_yzm_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.findViewById(R.id.tvCode).isEnabled());
        String code = lastCode(PHONE);

        type(login, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.tvCodeLogin);
        assertEquals(app.getString(R.string.aml_tip_read_agree_privacy), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.cbRegister).performClick();
        click(login, R.id.tvCodeLogin);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        type(login, R.id.etCode, code);
        click(login, R.id.tvCodeLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStarted(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    /**
     * Also the main screen: its "Me" tab, and the signed-in user's profile from the server.
     */
    @Test
    public void passwordLoginRefusesAWrongPassword() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.tvChoosePswLogin);
        login.findViewById(R.id.cbRegister).performClick();
        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPsw, "654321");
        click(login, R.id.tvLogin);
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.etPsw, "123456");
        click(login, R.id.tvLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity main = Robolectric.buildActivity(MainActivity.class, assertStarted(MainActivity.class)).setup().get();
        assertEquals(app.getString(R.string.aml_str_tab_my), text(main, R.id.tvTabMy));
        assertEquals("小莫", UserSession.getUserInfo().getNickname());
        assertEquals(PHONE, UserSession.getUserInfo().getMobile());
    }

    @Test
    public void forgottenPasswordIsResetByCodeThenLogsIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.tvChoosePswLogin);
        click(login, R.id.tvForgetPsw);
        SetPasswordActivity reset = Robolectric.buildActivity(SetPasswordActivity.class,
                assertStarted(SetPasswordActivity.class)).setup().get();
        assertEquals(app.getString(R.string.aml_title_forget_psw), text(reset, R.id.nav_title));
        type(reset, R.id.etPhone, PHONE);
        click(reset, R.id.tvCode);
        waitFor(() -> app.getString(R.string.aml_tip_get_yzm_success).equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.etCode, lastCode(PHONE));
        type(reset, R.id.etNewPsw1, "abcdef");
        type(reset, R.id.etNewPsw2, "abcdef");
        click(reset, R.id.tvLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStarted(MainActivity.class);
        assertEquals("abcdef", user.password);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void weChatAndQqLoginGoThroughUmengAndTheServer() throws Exception {
        user.wxOpenId = "wx-open-1";
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-open-1", "莫", "http://127.0.0.1/wx.png");
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-open-9", "Q", "http://127.0.0.1/qq.png");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.cbRegister).performClick();

        click(login, R.id.imgQQLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent profile = assertStarted(MySetInformationActivity.class);
        assertEquals("qqOpenId", profile.getStringExtra("field"));
        assertEquals("qq-open-9", profile.getStringExtra("value"));

        click(login, R.id.imgWXLogin);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStarted(MainActivity.class);
        assertEquals("小莫", UserSession.getUserInfo().getNickname());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A tap a second after the last, as a user taps.
     */
    private static void click(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Intent assertStarted(Class<? extends Activity> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The code of the last SMS the server sent to the phone (its log stands for the SMS gateway).
     */
    private String lastCode(String phone) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS to " + phone)) {
                return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no SMS to " + phone);
    }
}
