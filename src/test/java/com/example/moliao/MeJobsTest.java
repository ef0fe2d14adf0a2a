/*
 * Drives the Me tab, the settings and the account screens after login(user), against a
 * BackendServer seeded with one user, and checks views, started intents, toasts, dialogs and the
 * server's records. Server replies arrive asynchronously, so each check of a network result goes
 * through waitFor. The server's request log also lets tests count calls (asked) and wait until
 * requests stop (settle). Screens opened earlier in a test stay alive until tearDown's
 * Screens.close, so earlier screens keep reacting to later events and requests.
 */
package com.example.moliao;

import static com.example.moliao.Screens.click;
import static com.example.moliao.Screens.find;
import static com.example.moliao.Screens.lastCode;
import static com.example.moliao.Screens.login;
import static com.example.moliao.Screens.open;
import static com.example.moliao.Screens.started;
import static com.example.moliao.Screens.text;
import static com.example.moliao.Screens.texts;
import static com.example.moliao.Screens.type;
import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.ImageView;

import com.example.moliao.activity.BindWXQQPhoneActivity;
import com.example.moliao.activity.BlackHouseActivity;
import com.example.moliao.activity.BlackListActivity;
import com.example.moliao.activity.CancellationWebViewActivity;
import com.example.moliao.activity.ChangePhone1Activity;
import com.example.moliao.activity.CodeInputActivity;
import com.example.moliao.activity.ContactUsActivity;
import com.example.moliao.activity.ConversationActivity;
import com.example.moliao.activity.EditBaseActivity;
import com.example.moliao.activity.GuardActivity;
import com.example.moliao.activity.LockRegionActivity;
import com.example.moliao.activity.MyFansActivity;
import com.example.moliao.activity.MyFollowActivity;
import com.example.moliao.activity.MyVipActivity;
import com.example.moliao.activity.MyVisitorActivity;
import com.example.moliao.activity.MyWalletActivity;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.activity.PupilActivity;
import com.example.moliao.activity.QiubiteActivity;
import com.example.moliao.activity.RealAuthActivity;
import com.example.moliao.activity.SetPasswordActivity;
import com.example.moliao.activity.SettingActivity;
import com.example.moliao.activity.SettingAdviseActivity;
import com.example.moliao.activity.SettingBindAccountActivity;
import com.example.moliao.activity.SettingFeeActivity;
import com.example.moliao.activity.UserLoginActivity;
import com.example.moliao.activity.UserDetailsActivity;
import com.example.moliao.activity.UserGiftBagActivity;
import com.example.moliao.activity.VipNameColorActivity;
import com.example.moliao.activity.WealthCharmActivity;
import com.toivan.mt.camera.CameraActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import moliao.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the "Me" tab, the settings and the account screens, through the screens as the app
 * opens them after a login, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    private static final String PHONE = "13800000007";

    private Application app;
    private BackendServer server;
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(app.getString(R.string.aml_base_url));
        // The seeded user has password 123456. Tests change its fields directly, and the server
        // serves those fields on the next request.
        user = server.addUser(PHONE, "123456", "小莫");
    }

    @After
    public void tearDown() {
        Screens.close();
        server.stop();
    }

    @Test
    public void mainScreenShowsMeWithTheNameFromTheServerAndReloadsIt() throws Exception {
        Activity main = login(user);
        waitFor(() -> "小莫".equals(text(main, R.id.tvName)));
        // Only the server's copy changes here; posting RELOAD_MY_INFO on the default EventBus
        // makes the Me tab fetch again and show the new name.
        user.nickname = "大莫";
        EventBus.getDefault().post("RELOAD_MY_INFO");
        waitFor(() -> "大莫".equals(text(main, R.id.tvName)));
    }

    @Test
    public void meShowsTheProfileCountsAndBannerAndEveryEntryOpensItsScreen() throws Exception {
        // userType is set to 2 here; the settings test, which leaves it unset, sees the fee row
        // hidden.
        user.userType = 2;
        BackendServer.User fan = server.addUser("13800000008", "123456", "阿粉");
        // The link is recorded on both sides: the seeded user has one fan and follows no one.
        server.social(user).fans.add(fan);
        server.social(fan).follows.add(user);
        Activity main = login(user);
        waitFor(() -> "小莫".equals(text(main, R.id.tvName)));
        assertEquals("ID：" + user.id, text(main, R.id.tvID));
        List<String> counts = new java.util.ArrayList<>();
        for (int cell : new int[]{R.id.vertical1, R.id.vertical2, R.id.vertical3, R.id.vertical4}) {
            counts.add(text(main.findViewById(cell).findViewById(R.id.tvNumber)));
        }
        // The cells are read in the order vertical1 to vertical4: follows 0, fans 1, then the two
        // level cells.
        assertEquals(List.of("0", "1", "LV0", "LV0"), counts);

        waitFor(() -> main.findViewById(R.id.layoutBanner).getVisibility() == View.VISIBLE);
        // The banner's first child holds its pages. The test waits for the first page's image
        // before tapping it.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.myBanner)).getChildAt(0);
        waitFor(() -> ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        click(pages.getChildAt(0));
        assertEquals("/h5/invite.html", started(PublicWebViewActivity.class).getStringExtra("Url"));

        // Parallel to screens below: tapping entries[i] must start screens[i].
        int[] entries = {R.id.imgPortrait, R.id.imgSetting, R.id.imgEdit, R.id.tvCallTogether, R.id.tvTask,
                R.id.tvBlackHouse, R.id.tvRealPerson, R.id.tvContactUs, R.id.tvLineKefu, R.id.tvVisitor,
                R.id.vertical1, R.id.vertical2, R.id.vertical3, R.id.vertical4, R.id.tvOpenVip, R.id.tvMyBag,
                R.id.tvMyGuard, R.id.tvMoney};
        Class<?>[] screens = {UserDetailsActivity.class, SettingActivity.class, EditBaseActivity.class,
                PupilActivity.class, PublicWebViewActivity.class, BlackHouseActivity.class, RealAuthActivity.class,
                ContactUsActivity.class, ConversationActivity.class, MyVisitorActivity.class, MyFollowActivity.class,
                MyFansActivity.class, WealthCharmActivity.class, WealthCharmActivity.class, MyVipActivity.class,
                UserGiftBagActivity.class, GuardActivity.class, MyWalletActivity.class};
        // getNextStartedActivity takes the intent off the queue, so each check sees only the
        // intent from its own tap.
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Without the camera feature and the storage permission, the tap gives a toast. With both
        // granted, the same tap opens CameraActivity.
        click(main, R.id.tvSetCanmera);
        assertEquals("功能待开放", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(main, R.id.tvSetCanmera);
        started(CameraActivity.class);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        SettingAdviseActivity.launch(login(user));
        Activity advise = open(SettingAdviseActivity.class);
        click(advise, R.id.tvDone);
        assertEquals(app.getString(R.string.aml_str_empty_advise), ShadowToast.getTextOfLatestToast());
        type(advise, R.id.etAdvise, "希望增加夜间模式");
        // Once the text is non-empty, the done button turns selected.
        assertTrue(advise.findViewById(R.id.tvDone).isSelected());
        click(advise, R.id.tvDone);
        waitFor(advise::isFinishing);
        assertEquals(app.getString(R.string.aml_str_advise_success), ShadowToast.getTextOfLatestToast());
        // The server stores each feedback prefixed with the sender's nickname.
        assertEquals(List.of("小莫: 希望增加夜间模式"), server.feedbacks);
    }

    @Test
    public void accountsAreBoundAndThePhoneChangedWithItsCodes() throws Exception {
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-7", "莫", "");
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-7", "莫", "");
        SettingBindAccountActivity.launch(login(user));
        Activity accounts = open(SettingBindAccountActivity.class);
        assertEquals(List.of(PHONE, "未绑定", "未绑定"),
                List.of(text(accounts, R.id.tvPhone), text(accounts, R.id.tvWX), text(accounts, R.id.tvQQ)));
        // Step i taps rows[i], and shown[i] is then the WeChat label and the QQ label joined by a
        // space. Step 1 binds WeChat, step 2 binds QQ, and step 3 taps WeChat again, which unbinds
        // it.
        int[] rows = {R.id.layoutBindWX, R.id.layoutBindQQ, R.id.layoutBindWX};
        String[] shown = {"已绑定 未绑定", "已绑定 已绑定", "未绑定 已绑定"};
        for (int i = 0; i < rows.length; i++) {
            click(accounts, rows[i]);
            Activity bind = open(BindWXQQPhoneActivity.class);
            click(bind, R.id.tvBind);
            String expected = shown[i];
            waitFor(() -> (text(accounts, R.id.tvWX) + " " + text(accounts, R.id.tvQQ)).equals(expected));
            waitFor(bind::isFinishing);
        }
        // String.valueOf turns the null wxOpenId into "null", because List.of rejects null
        // elements.
        assertEquals(List.of("qq-7", "null"), List.of(user.qqOpenId, String.valueOf(user.wxOpenId)));
        // Waits for the reloads set off by the binding steps to end before the phone change
        // starts.
        settle();

        click(accounts, R.id.layoutBindPhone);
        Activity phone = open(BindWXQQPhoneActivity.class);
        assertEquals(PHONE, text(phone, R.id.tvPhone));
        click(phone, R.id.tvBind);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity oldCode = open(CodeInputActivity.class);
        String code = lastCode(server, PHONE);
        // The same sure-wrong code trick as in the login tests. The code screen must stay open
        // after the error toast.
        type(oldCode, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(oldCode.isFinishing());
        type(oldCode, R.id.etCode, code);
        // The right code for the old phone finishes this screen and opens the screen for the new
        // number.
        waitFor(oldCode::isFinishing);
        Activity newPhone = open(ChangePhone1Activity.class);
        type(newPhone, R.id.etPhone, "13900000007");
        click(newPhone, R.id.tvNext);
        waitFor(newPhone::isFinishing);
        // A second code, sent to the new number, completes the change.
        Activity newCode = open(CodeInputActivity.class);
        assertEquals("13900000007", text(newCode, R.id.tvPhone));
        type(newCode, R.id.etCode, lastCode(server, "13900000007"));
        waitFor(newCode::isFinishing);
        assertEquals(app.getString(R.string.aml_tip_bind_phone_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000007", user.phone);
        // The server's user and the still-open accounts screen both show the new number.
        assertEquals("13900000007", text(accounts, R.id.tvPhone));
        assertTrue(phone.isFinishing());
    }

    @Test
    public void passwordIsChangedWithAnSmsCode() throws Exception {
        // Started with 1 from a signed-in screen, the password screen shows the user's phone and
        // locks the field.
        SetPasswordActivity.start(login(user), 1);
        Activity change = open(SetPasswordActivity.class);
        assertEquals(PHONE, text(change, R.id.etPhone));
        assertFalse(change.findViewById(R.id.etPhone).isEnabled());
        click(change, R.id.tvCode);
        // The wait ends when the code button is disabled, which marks a successful send.
        waitFor(() -> !change.findViewById(R.id.tvCode).isEnabled());
        type(change, R.id.etCode, lastCode(server, PHONE));
        type(change, R.id.etNewPsw1, "abcdef");
        type(change, R.id.etNewPsw2, "abcdef");
        click(change, R.id.tvLogin);
        waitFor(change::isFinishing);
        assertEquals("abcdef", user.password);
    }

    @Test
    public void blockedUserIsRemovedAfterTheConfirm() throws Exception {
        server.social(user).blocked.add(server.addUser("13800000008", "123456", "阿黑"));
        BlackListActivity.start(login(user));
        Activity list = open(BlackListActivity.class);
        waitFor(() -> texts(list).contains("阿黑"));
        click(list, R.id.tvDelete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm text is built from the blocked user's nickname.
        assertEquals("确定将阿黑移出黑名单吗？", text(confirm.findViewById(R.id.tip_message)));
        confirm.findViewById(R.id.tip_positive).performClick();
        // After removal the list shows its no-data text, and the server's blocked list is empty.
        waitFor(() -> texts(list).contains(app.getString(R.string.aml_tip_no_data)));
        assertTrue(server.social(user).blocked.isEmpty());
    }

    @Test
    public void accountIsDeletedAfterTheTermsAndTheConfirm() throws Exception {
        CancellationWebViewActivity.start(login(user), app.getString(R.string.aml_title_cancel_user),
                app.getString(R.string.aml_url_cancel_user));
        Activity cancel = open(CancellationWebViewActivity.class);
        // The cancel page loads the URL from aml_url_cancel_user.
        assertEquals("http://127.0.0.1:18080/h5/cancel_user.html", loaded(cancel));
        click(cancel, R.id.tvDone);
        // Until cbAgree is ticked, done only gives the please-read toast.
        assertEquals(app.getString(R.string.aml_tip_please_choose_read), ShadowToast.getTextOfLatestToast());
        cancel.findViewById(R.id.cbAgree).performClick();
        click(cancel, R.id.tvDone);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(UserLoginActivity.class);
        // The server has removed the user, and the local token is cleared to an empty string.
        assertNull(server.user(PHONE));
        assertEquals("", session.UserSession.getToken());
    }

    @Test
    public void cupidPushIsSwitchedAndKeptByTheServer() throws Exception {
        Activity main = login(user);
        QiubiteActivity.start(main);
        Activity cupid = open(QiubiteActivity.class);
        // The switch starts checked, which matches the server's openPush value.
        waitFor(() -> checked(cupid, R.id.sbQiubite));
        click(cupid, R.id.sbQiubite);
        // Turning it off sets openPush to false on the server. A fresh screen then shows it
        // unchecked, so the switch reads its state from the server.
        waitFor(() -> !server.me(user).openPush);
        QiubiteActivity.start(main);
        Activity again = open(QiubiteActivity.class);
        waitFor(() -> !checked(again, R.id.sbQiubite));
    }

    @Test
    public void hostSetsPricesAndSwitchesCalls() throws Exception {
        // With userType 2 the fee row is reachable; prices come from the server once the screen
        // loads.
        user.userType = 2;
        SettingActivity.launch(login(user));
        click(open(SettingActivity.class), R.id.tvFeeSet);
        Activity fees = open(SettingFeeActivity.class);
        waitFor(() -> "文字消息：0钻石/条".equals(text(fees, R.id.tvMsgPrice)));
        assertEquals("30钻石/分钟", text(fees, R.id.tvAudioPrice));
        assertTrue(checked(fees, R.id.sbVideo));
        click(fees, R.id.tvVideoPrice);
        // The price choices are the text views inside the dialog's content view.
        ViewGroup prices = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(List.of("50钻石", "100钻石", "150钻石"), texts(prices));
        find(prices, "150钻石").performClick();
        waitFor(() -> "150钻石/分钟".equals(text(fees, R.id.tvVideoPrice)));
        click(fees, R.id.sbVideo);
        // Turning the video switch off sets the server's video value to 0.
        waitFor(() -> server.me(user).video == 0);
        assertFalse(checked(fees, R.id.sbVideo));
    }

    @Test
    public void nameColourNeedsVipAndOffersIt() throws Exception {
        VipNameColorActivity.start(login(user));
        Activity colour = open(VipNameColorActivity.class);
        assertEquals("小莫", text(colour, R.id.tvName));
        // Picking a colour as a non-member turns the button into an open-membership prompt.
        click(colour, R.id.tvLightColour1);
        assertEquals("开通会员使用装扮", text(colour, R.id.tvJustOpen));
        click(colour, R.id.tvJustOpen);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("开通会员才能使用该功能哦！", text(tip.findViewById(R.id.tip_message)));
        tip.findViewById(R.id.tip_positive).performClick();
        // The dialog's positive button opens the membership screen with type 0.
        assertEquals(0, started(MyVipActivity.class).getIntExtra("type", -1));
        click(colour, R.id.tvMultiColour2);
        click(colour, R.id.tvJustOpen);
        // A multi-colour option gives a different tip from a light colour.
        assertEquals("开通年费会员才能使用该功能哦！", text(ShadowDialog.getLatestDialog().findViewById(R.id.tip_message)));
        // No request with nickname-color in it was logged, so no colour choice reached the server.
        assertFalse(server.log().toString().contains("nickname-color"));
    }

    @Test
    public void contactUsPagesAndTheBlackHouse() throws Exception {
        // The punished user, with a reason, is what the black house screen lists later.
        server.punish(server.addUser("13800000009", "123456", "捣乱者"), "骚扰他人");
        Activity main = login(user);
        ContactUsActivity.launch(main);
        Activity contact = open(ContactUsActivity.class);
        assertEquals("612345678", text(contact, R.id.tvGroupId));
        // Parallel to pages: each link opens the web screen on the h5 page of that name.
        int[] links = {R.id.tvHelp, R.id.tvAgree, R.id.tvPrivacy};
        String[] pages = {"common_quest", "user_agree", "user_privacy"};
        for (int i = 0; i < links.length; i++) {
            click(contact, links[i]);
            assertEquals("http://127.0.0.1:18080/h5/" + pages[i] + ".html", loaded(open(PublicWebViewActivity.class)));
        }
        // A picture of the page that fails to load leaves the page shown.
        click(contact, R.id.tvHelp);
        WebView help = open(PublicWebViewActivity.class).findViewById(R.id.common_webview);
        WebViewClient client = shadowOf(help).getWebViewClient();
        // The proxy answers every call with false, so the request reports isForMainFrame as false.
        // No error object is passed.
        client.onReceivedError(help, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
        client.onPageFinished(help, shadowOf(help).getLastLoadedUrl());
        assertEquals(View.VISIBLE, help.getVisibility());
        click(contact, R.id.tvKefu);
        started(SettingAdviseActivity.class);
        // With a contact neither answered nor kept, the screen asks once.
        server.me(user).contact = false;
        // Clearing the cached info makes the contact screen fetch the user's info itself.
        session.UserSession.saveMyInfo(null);
        int before = asked();
        ContactUsActivity.launch(main);
        open(ContactUsActivity.class);
        waitFor(() -> asked() > before);
        // Five rounds of a 100 ms sleep, each followed by an idle of the main looper, give any
        // further fetch time to arrive. The count must have grown by exactly one.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, asked());

        BlackHouseActivity.start(main);
        Activity house = open(BlackHouseActivity.class);
        waitFor(() -> texts(house).contains("捣乱者"));
        click(house, R.id.tvConvention);
        // The convention link loads into the black house's own web view.
        assertEquals("http://127.0.0.1:18080/h5/convention.html", loaded(house));
    }

    @Test
    public void settingsOpenTheirScreensClearTheCacheAndLogOut() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.bin");
        // A 2048-byte file makes the cache size label end in KB.
        Files.write(junk.toPath(), new byte[2048]);
        SettingActivity.launch(login(user));
        Activity settings = open(SettingActivity.class);
        // The fee row is hidden for a user whose userType is not set.
        assertEquals(View.GONE, settings.findViewById(R.id.tvFeeSet).getVisibility());
        assertTrue(text(settings, R.id.tvCacheAll).endsWith("KB"));
        // Parallel to screens below: tapping rows[i] must start screens[i].
        int[] rows = {R.id.tvVerification, R.id.tvBindAccount, R.id.tvChangePsw, R.id.tvQiubite, R.id.tvCancellation,
                R.id.tvBlacklist, R.id.tvFeedback, R.id.tvLockAddress, R.id.tvVipNameColor};
        Class<?>[] screens = {RealAuthActivity.class, SettingBindAccountActivity.class, SetPasswordActivity.class,
                QiubiteActivity.class, CancellationWebViewActivity.class, BlackListActivity.class,
                SettingAdviseActivity.class, LockRegionActivity.class, VipNameColorActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        click(settings, R.id.layoutClearCache);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        // Confirming the clear deletes the cache file and resets the label to 0B.
        assertFalse(junk.exists());
        assertEquals("0B", text(settings, R.id.tvCacheAll));
        click(settings, R.id.tvQuitApp);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        // Confirming quit opens the login screen and clears the token.
        started(UserLoginActivity.class);
        assertEquals("", session.UserSession.getToken());
    }

    /**
     * Lets the profile reloads that the last step set off end (the Me tabs of earlier tests still
     * hear the events).
     */
    private void settle() throws InterruptedException {
        // Repeats until the log size is unchanged across one 200 ms sleep and an idle. size starts
        // at -1, so at least one round runs. For example, a log at 5 sets size to 5; if it has
        // grown to 7 after the wait, another round sets size to 7, and a log still at 7 ends the
        // loop.
        for (int size = -1; size != server.log().size(); ) {
            size = server.log().size();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** How many times the app asked for the user's info. */
    private int asked() {
        // Counts the log lines that start with "GET user/info ", one for each user info request.
        return (int) server.log().stream().filter(line -> line.startsWith("GET user/info ")).count();
    }

    private static boolean checked(Activity screen, int id) {
        // The view must implement Checkable, or the cast throws.
        return ((Checkable) screen.findViewById(id)).isChecked();
    }

    private static String loaded(Activity screen) {
        // The URL most recently loaded into the screen's common_webview.
        return shadowOf((WebView) screen.findViewById(R.id.common_webview)).getLastLoadedUrl();
    }
}
