/*
 * Runs the wallet, coin and diamond records, recharge, invitations, levels, rankings, guards and
 * gift bag through the app's screens after a login, against a fresh BackendServer holding one
 * account per test. Tests seed that account through the helpers at the bottom. coin adds a dated
 * income record, invitee makes an account whose master is another, pay taps the first recharge
 * package and its pay button, and pickMonth sets the month dialog. The screens then load that data
 * from the server. Assertions compare their texts, the dialogs they open and the requests in the
 * server's log. TODAY is fixed once, so every record of a run shares one date.
 */
package com.example.moliao;

import static com.example.moliao.Screens.click;
import static com.example.moliao.Screens.find;
import static com.example.moliao.Screens.list;
import static com.example.moliao.Screens.login;
import static com.example.moliao.Screens.open;
import static com.example.moliao.Screens.rows;
import static com.example.moliao.Screens.started;
import static com.example.moliao.Screens.text;
import static com.example.moliao.Screens.texts;
import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.moliao.activity.CoinDetailsActivity;
import com.example.moliao.activity.GuardActivity;
import com.example.moliao.activity.MyDiamondDetailActivity;
import com.example.moliao.activity.MyWalletActivity;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.activity.PupilActivity;
import com.example.moliao.activity.PupilCoinDetailsActivity;
import com.example.moliao.activity.PupilDetailsActivity;
import com.example.moliao.activity.RankingActivity;
import com.example.moliao.activity.RechargeDiamondActivity;
import com.example.moliao.activity.UserGiftBagActivity;
import com.example.moliao.activity.WealthCharmActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import moliao.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import session.UserSession;
import ui.UiHelper;

/**
 * The jobs of the wallet, records, recharge, invitation, level and ranking screens, through the
 * screens as the app opens them after a login, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Kept in yyyy-MM-dd form. Tests cut it to a month, or append a time of day to build record
     * timestamps.
     */
    private static final String TODAY = LocalDate.now().toString();

    private Application app;
    private BackendServer server;
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(app.getString(R.string.aml_base_url));
        user = server.addUser("13800000001", "123456", "小莫");
    }

    @After
    public void tearDown() {
        Screens.close();
        server.stop();
    }

    @Test
    public void walletShowsBalancesIncomeAndTheHostsWithdrawal() throws Exception {
        // With userType 2 the wallet shows the payout ticker and the withdrawal. The next test
        // leaves it unset and sees both hidden.
        user.userType = 2;
        // Thirty type-1 and twenty type-3 coins: the balance shows all 50, the accepted line only
        // the 20 of type 3, and those 20 appear as 5.00 to withdraw.
        coin(user, TODAY, 30, 1);
        coin(user, TODAY, 20, 3);
        server.wallet(user).diamonds.add(new BackendServer.Record(TODAY + " 09:00:00", "充值", 60, 1));
        // One payout gives the ticker something to show.
        server.addPayout("小红", "50.00");
        MyWalletActivity.start(login(user));
        Activity wallet = open(MyWalletActivity.class);
        // The diamond balance is the seeded 60-diamond top-up, and the screen waits for it before
        // anything else is read.
        waitFor(() -> "60".equals(text(wallet, R.id.tvDiamond)));
        assertEquals("50聊币", text(wallet, R.id.tvLiaobi));
        assertEquals("20聊币", text(wallet, R.id.tvAcceptCoin));
        assertEquals("5.00元", text(wallet, R.id.tvTixianMoney));
        waitFor(() -> wallet.findViewById(R.id.layoutAutoShow).getVisibility() == View.VISIBLE);
        // The ticker moves on the main looper's clock. Twelve seconds of idling bring the payout
        // line into view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(text(wallet, R.id.tvAutoShow).startsWith("小红 刚刚提现了50.00元"));

        click(wallet, R.id.tvAcceptDetail);
        // The accepted-detail dialog repeats the same 5.00 withdrawable amount.
        assertEquals("5.00元", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvTixianMoney)));
        click(wallet, R.id.tvTixian);
        Intent web = started(PublicWebViewActivity.class);
        // The withdrawal page gets the app's withdrawal URL with the session token and the user id
        // appended as query parameters.
        assertEquals(app.getString(R.string.aml_url_app_tx) + "?token=" + UserSession.getToken() + "&userId=" + user.id,
                web.getStringExtra("Url"));
    }

    @Test
    public void onlyHostsSeeTheWithdrawalAndThePayouts() throws Exception {
        // A payout exists, yet this user sees neither the withdrawal nor the ticker.
        server.addPayout("小红", "50.00");
        MyWalletActivity.start(login(user));
        Activity wallet = open(MyWalletActivity.class);
        waitFor(() -> "0".equals(text(wallet, R.id.tvDiamond)));
        assertEquals(View.GONE, wallet.findViewById(R.id.layoutTixian).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.layoutAutoShow).getVisibility());
        // server.log() holds the requests the app made, and none of them asks for invitation data.
        assertFalse(server.log().toString().contains("GET invitation"));
    }

    @Test
    public void coinRecordsByMonthInPagesAndDiamondRecords() throws Exception {
        // Twenty-five coin records dated the first of this month, with amounts 1 to 25.
        for (int i = 1; i <= 25; i++) {
            coin(user, TODAY.substring(0, 8) + "01", i, 1);
        }
        // earlier is the month two back, as yyyy-MM. Its one record of 99 is the only data outside
        // this month, so last month stays empty.
        String earlier = LocalDate.now().minusMonths(2).toString().substring(0, 7);
        coin(user, earlier + "-15", 99, 2);
        Activity main = login(user);
        CoinDetailsActivity.start(main);
        Activity coins = open(CoinDetailsActivity.class);
        RecyclerView list = list(coins);
        // Records load ten at a time: 10 rows first, then 20 and 25 as the list is scrolled to its
        // end. The third page holds only 5.
        waitFor(() -> rows(list) == 10);
        for (int shown : new int[]{20, 25}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> rows(list) == shown);
        }
        // Position 25 is one past the last record. There the list shows its no-more footer once
        // all 25 are loaded.
        list.scrollToPosition(25);
        waitFor(() -> texts(coins).contains(app.getString(R.string.aml_str_no_more)));

        // Picking earlier reloads the list for that month: one row of 99 coins, and the date label
        // shows the month.
        pickMonth(coins, earlier);
        waitFor(() -> rows(list) == 1 && texts(coins).contains("99聊币"));
        assertEquals(earlier, text(coins, R.id.tvDate));
        // Last month has no records, so the list empties and the empty view shows the
        // month-no-data text.
        pickMonth(coins, LocalDate.now().minusMonths(1).toString().substring(0, 7));
        waitFor(() -> rows(list) == 0 && coins.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.aml_str_month_no_data), text(coins, R.id.tvNoData));

        // One 60-diamond top-up and one 30-diamond gift. The record screen prefixes the sign and
        // adds the unit to each.
        server.wallet(user).diamonds.add(new BackendServer.Record(TODAY + " 09:00:00", "充值", 60, 1));
        server.wallet(user).diamonds.add(new BackendServer.Record(TODAY + " 10:00:00", "送礼", -30, 2));
        MyDiamondDetailActivity.start(main);
        Activity diamonds = open(MyDiamondDetailActivity.class);
        waitFor(() -> texts(diamonds).contains("+60钻石") && texts(diamonds).contains("-30钻石"));
    }

    @Test
    public void rechargeStaysUnpaidUntilThePaymentGoesThrough() throws Exception {
        RechargeDiamondActivity.start(login(user));
        Activity recharge = open(RechargeDiamondActivity.class);
        RecyclerView packages = recharge.findViewById(R.id.recyclerView);
        // Three recharge packages are offered, and the balance starts at 0.
        waitFor(() -> packages.getChildCount() == 3);
        assertEquals("0", text(recharge, R.id.tvDiamond));

        // Without a confirmed payment the app reports unpaid. Neither the screen nor the server
        // gains diamonds.
        pay(packages);
        waitFor(() -> app.getString(R.string.aml_tip_pay_unpaid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(recharge, R.id.tvDiamond));
        assertTrue(server.wallet(user).diamonds.isEmpty());

        // PayTask.confirmNext lets the next payment complete. Paying for the first package again
        // then brings the balance to 60.
        PayTask.confirmNext();
        pay(packages);
        waitFor(() -> "60".equals(text(recharge, R.id.tvDiamond)));
        assertEquals(app.getString(R.string.aml_tip_pay_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitationsShareTheLinkAndListInviteesTheirInviteesAndRecords() throws Exception {
        user.userType = 2;
        // Two direct invitees, the first of them with twelve of its own. The pupil screen counts
        // them as 2 and 12.
        BackendServer.User first = invitee("小一", user);
        invitee("小二", user);
        for (int i = 0; i < 12; i++) {
            invitee("徒孙" + i, first);
        }
        // This 40-coin income of the first invitee shows on its row in the detail list and leads
        // to its records.
        coin(first, TODAY, 40, 1);
        // A QQ account is set on UMShareAPI before sharing, and the shares it records are read
        // back below.
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-open-1", "Q", "");
        Activity main = login(user);
        PupilActivity.start(main);
        Activity pupil = open(PupilActivity.class);
        waitFor(() -> "2".equals(text(pupil, R.id.tvMasterNum)));
        assertEquals("12", text(pupil, R.id.tvShizuNum));

        click(pupil, R.id.tvToAcceptPupil);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQQ).performClick();
        waitFor(() -> !UMShareAPI.shares().isEmpty());
        // The last recorded share is the invite web link. It ends with the inviter's id and
        // carries the invite title.
        UMWeb link = (UMWeb) UMShareAPI.shares().get(UMShareAPI.shares().size() - 1);
        assertTrue(link.toUrl().endsWith("inviter=" + user.id));
        assertEquals(app.getString(R.string.aml_str_invite_title), link.getTitle());

        click(pupil, R.id.tvToAcceptDetail);
        Activity details = open(PupilDetailsActivity.class);
        // The detail list first shows ten second-level invitees, 徒孙0 to 徒孙9, plus a look-more
        // entry. Clicking that entry brings in the rest, up to 徒孙11.
        waitFor(() -> texts(details).contains(app.getString(R.string.aml_str_look_more)));
        assertTrue(texts(details).contains("徒孙9"));
        assertFalse(texts(details).contains("徒孙10"));
        // A row that showed a portrait, bound again to a pupil with none, shows none.
        RecyclerView pupils = list(details);
        ImageView portrait = pupils.getChildAt(0).findViewById(R.id.imgPortrait);
        // A portrait is loaded into the first row by hand, and then the adapter rebinds. A pupil
        // without a portrait must clear it, or the reused row would keep the earlier picture.
        UiHelper.loadImage(details, portrait, "http://127.0.0.1:18080/h5/share.png");
        waitFor(() -> portrait.getDrawable() != null);
        pupils.getAdapter().notifyDataSetChanged();
        waitFor(() -> portrait.getDrawable() == null);
        click(find(details, app.getString(R.string.aml_str_look_more)));
        waitFor(() -> texts(details).contains("徒孙11"));

        // Clicking the 40-coin text opens that invitee's coin records.
        find(details, "40聊币").performClick();
        Activity records = open(PupilCoinDetailsActivity.class);
        waitFor(() -> texts(records).contains("40聊币"));
    }

    @Test
    public void anInviteesRecordsAreOnlyForItsInviter() throws Exception {
        BackendServer.User stranger = server.addUser("13800000009", "123456", "路人");
        login(user);
        // The target has no master link to the logged-in user, so the records screen answers with
        // a toast instead of records.
        Intent intent = new Intent(app, PupilCoinDetailsActivity.class).putExtra("targetId", stranger.id);
        open(PupilCoinDetailsActivity.class, intent);
        waitFor(() -> "只能查看你邀请的好友".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void levelsWithTheirRulesAndMedals() throws Exception {
        // Spending 1200 diamonds gives wealth 1200, at Lv.2 with 3800 to go, so the next level
        // starts at 5000. An income of 150 coins leaves charm at Lv.1.
        server.wallet(user).diamonds.add(new BackendServer.Record(TODAY + " 09:00:00", "送礼", -1200, 2));
        coin(user, TODAY, 150, 1);
        WealthCharmActivity.start(login(user), 1);
        Activity levels = open(WealthCharmActivity.class);
        waitFor(() -> texts(levels).contains("Lv.2") && texts(levels).contains("Lv.1"));
        assertTrue(texts(levels).contains("财富值 1200，距下一级还差3800"));

        // The help dialog explains where charm comes from. It is dismissed so the medal dialog
        // opened next is the latest one.
        click(levels, R.id.imgHelp);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                .anyMatch(t -> t.startsWith("魅力值来自")));
        ShadowDialog.getLatestDialog().dismiss();
        ((View) find(levels, "魅力勋章Lv.2").getParent()).performClick();
        // The charm medal Lv.2 needs 1000 charm. With 150, the dialog shows the not-yet-earned
        // text.
        List<String> medal = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(medal.contains("魅力值达到1000可获得"));
        assertTrue(medal.contains(app.getString(R.string.aml_str_level_no_get)));
    }

    @Test
    public void rankingsGuardsAndGiftBag() throws Exception {
        BackendServer.User rich = server.addUser("13800000002", "123456", "土豪");
        // The rich user spent 500 today, and this user 900 on a day years back. The first tab
        // lists only the rich user. The second tab ranks this user, with more spent, above them.
        server.wallet(rich).diamonds.add(new BackendServer.Record(TODAY + " 09:00:00", "送礼", -500, 2));
        server.wallet(user).diamonds.add(new BackendServer.Record("2020-01-01 09:00:00", "送礼", -900, 2));
        // The rich user guards this user with intimacy 300, starting two days ago. The days are
        // counted including both ends, which gives 3.
        server.wallet(user).guards.put(rich, 300L);
        server.wallet(user).guardSince.put(rich, LocalDate.now().minusDays(2).toString());
        server.wallet(user).bag.put("玫瑰", 3);
        Activity main = login(user);
        RankingActivity.start(main);
        Activity ranking = open(RankingActivity.class);
        waitFor(() -> texts(ranking).contains("土豪"));
        assertFalse(texts(ranking).contains("小莫"));
        click(ranking, R.id.tvTitle2);
        waitFor(() -> texts(ranking).indexOf("小莫") >= 0 && texts(ranking).indexOf("小莫") < texts(ranking).indexOf("土豪"));

        GuardActivity.start(main, String.valueOf(user.id), app.getString(R.string.aml_str_my_guard));
        Activity guards = open(GuardActivity.class);
        waitFor(() -> texts(guards).contains("亲密度300 · 守护3天"));
        assertEquals("我的守护榜", text(guards, R.id.nav_title));

        UserGiftBagActivity.start(main, String.valueOf(user.id), "小莫");
        Activity bag = open(UserGiftBagActivity.class);
        // Three roses in the bag show as x3. The rich user's empty bag shows the no-data view.
        waitFor(() -> texts(bag).contains("x3"));
        assertTrue(texts(bag).contains("玫瑰"));
        UserGiftBagActivity.start(main, String.valueOf(rich.id), "土豪");
        Activity empty = open(UserGiftBagActivity.class);
        waitFor(() -> empty.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
    }

    private BackendServer.User invitee(String name, BackendServer.User master) {
        // The phone number is 139 followed by 10000000 plus the server log's current size. The
        // wallet records the master and today as the invitation day.
        BackendServer.User invitee = server.addUser("139" + (10000000 + server.log().size()), "123456", name);
        server.wallet(invitee).master = master;
        server.wallet(invitee).invitedAt = TODAY;
        return invitee;
    }

    /**
     * Adds an income record at noon of the given day. The type is passed through as given.
     */
    private void coin(BackendServer.User owner, String day, long amount, int type) {
        server.wallet(owner).coins.add(new BackendServer.Record(day + " 12:00:00", "收益", amount, type));
    }

    /**
     * The first package opens a dialog, and its pay button starts the payment.
     */
    private void pay(RecyclerView packages) {
        click(packages.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPay).performClick();
    }

    /**
     * Opens the month dialog from the date label and sets its year and month from a yyyy-MM
     * string. parseInt turns a month like 03 into 3.
     */
    private static void pickMonth(Activity screen, String month) {
        click(screen, R.id.tvDate);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npYear)).setValue(Integer.parseInt(month.substring(0, 4)));
        ((NumberPicker) picker.findViewById(R.id.npMonth)).setValue(Integer.parseInt(month.substring(5)));
        // Only the confirm button applies the chosen month.
        picker.findViewById(R.id.tvSure).performClick();
    }
}
