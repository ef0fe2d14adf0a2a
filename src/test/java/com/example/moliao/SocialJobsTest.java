/*
 * Tests the social screens end to end under Robolectric. Each test seeds users and social data on
 * a BackendServer built from the app's base URL, logs in through the real login screen, and drives
 * screens with the Screens helpers. It then checks both what is shown and what the server
 * recorded. setUp makes a fresh server and the logged-in account before every test; tearDown
 * closes every opened activity and stops the server. Because each open or started call consumes
 * the next started intent, every test follows the order in which the app starts activities.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.moliao.activity.CommunityDetailActivity;
import com.example.moliao.activity.CommunityPraiseActivity;
import com.example.moliao.activity.GuessLikeActivity;
import com.example.moliao.activity.MyFansActivity;
import com.example.moliao.activity.MyFollowActivity;
import com.example.moliao.activity.MyVipActivity;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.activity.ReportActivity;
import com.example.moliao.activity.ScreeningActivity;
import com.example.moliao.activity.SearchActivity;
import com.example.moliao.activity.SystemEachActivity;
import com.example.moliao.activity.SystemMsgActivity;
import com.example.moliao.activity.SystemOfficeActivity;
import com.example.moliao.activity.TaskCenterActivity;
import com.example.moliao.activity.UserDetailsActivity;
import com.example.moliao.activity.WaWaGameActivity;
import com.example.moliao.activity.aExamplePageActivity;
import com.example.moliao.activity.aTestActivity;
import com.vd.mediaz.activity.ChooseActivity;
import com.vd.mediaz.bean.MediaBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import moliao.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.PrefKeys;
import dialogs.VipLimitDialog;

/**
 * The jobs of the fans and follows, guess-like, search and filter, message, report and example
 * screens, through the screens after a login, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * Rebuilt by setUp before every test; me is the account each test logs in as.
     */
    private Application app;
    private BackendServer server;
    private BackendServer.User me;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server takes the app's own base URL string, so the app's requests reach it with no
        // other setup.
        server = new BackendServer(app.getString(R.string.aml_base_url));
        me = server.addUser("13800000001", "123456", "小莫");
    }

    @After
    public void tearDown() {
        // Activities are closed before the server stops, so no screen outlives the server it talks
        // to.
        Screens.close();
        server.stop();
    }

    @Test
    public void fansInPagesFollowBackUnfollowAndFollowsOpenAProfile() throws Exception {
        // Twelve fans, two more than the first page of ten: the list shows ten rows, and scrolling
        // to the footer loads the other two.
        for (int i = 1; i <= 12; i++) {
            BackendServer.User fan = server.addUser("139" + (10000000 + i), "123456", "粉丝" + i);
            // Both sides of each link are set, so the fan's follows and my fans agree.
            server.social(fan).follows.add(me);
            server.social(me).fans.add(fan);
        }
        Activity main = login(me);
        MyFansActivity.start(main, 12);
        Activity fans = open(MyFansActivity.class);
        assertEquals("我的粉丝(12)", text(fans, R.id.nav_title));
        RecyclerView list = list(fans);
        // Waiting for the text as well as the count makes sure the rows are bound, not only
        // counted.
        waitFor(() -> rows(list) == 10 && texts(fans).contains("粉丝12"));
        // With 10 rows plus the footer, position 10 is the footer, and reaching it loads the next
        // page.
        list.scrollToPosition(10);
        waitFor(() -> rows(list) == 12);
        // Back to the top so the row of 粉丝12 is laid out again before it is looked up.
        list.scrollToPosition(0);
        waitFor(() -> texts(fans).contains("粉丝12"));

        // Two parents up from the name text is the row, whose tvFollow is the follow button.
        TextView follow = (TextView) ((View) find(fans, "粉丝12").getParent().getParent()).findViewById(R.id.tvFollow);
        assertEquals("回关", follow.getText().toString());
        click(follow);
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // With a single follow, element 0 is the fan just followed back.
        BackendServer.User newest = (BackendServer.User) server.social(me).follows.toArray()[0];
        assertEquals("粉丝12", newest.nickname);

        // A tap on an already followed row asks for confirmation; the positive button confirms the
        // unfollow.
        click(follow);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        waitFor(() -> "回关".equals(follow.getText().toString()));
        assertTrue(server.social(me).follows.isEmpty());
        // A third tap follows again, so the follows screen below has exactly one entry.
        click(follow);
        waitFor(() -> server.social(me).follows.size() == 1);

        MyFollowActivity.start(main, 1);
        Activity follows = open(MyFollowActivity.class);
        waitFor(() -> texts(follows).contains("粉丝12"));
        assertEquals("我的关注(1)", text(follows, R.id.nav_title));
        // Tapping the whole row opens the profile, with the user id passed as a string extra.
        click((View) find(follows, "粉丝12").getParent().getParent());
        assertEquals(String.valueOf(newest.id), started(UserDetailsActivity.class).getStringExtra("userId"));
    }

    @Test
    public void guessLikeLikesAndPassesUntilTheDailyLimitOffersVip() throws Exception {
        BackendServer.User a = server.addUser("13800000002", "123456", "小红");
        server.addUser("13800000003", "123456", "小兰");
        server.addUser("13800000004", "123456", "小青");
        // One like a day: the first like passes, the pass is also recorded in chosen, and the
        // second like is refused. That is why chosen holds 2 entries when the limit dialog shows.
        server.dailyLikes = 1;
        GuessLikeActivity.start(login(me));
        Activity guess = open(GuessLikeActivity.class);
        waitFor(() -> texts(guess).contains("小红"));
        // No shown text may contain "null", so missing fields are not printed as null.
        assertTrue(texts(guess).stream().noneMatch(t -> t.contains("null")));
        click(guess.findViewById(R.id.tvLike));
        waitFor(() -> "已喜欢".equals(ShadowToast.getTextOfLatestToast()) && texts(guess).contains("小兰"));
        assertTrue(server.social(me).chosen.get(a).startsWith("like"));
        // The liked user receives an interaction whose type is 8.
        assertEquals(8, server.social(a).interactions.get(0).get("type"));
        click(guess.findViewById(R.id.tvUnLike));
        waitFor(() -> "已跳过".equals(ShadowToast.getTextOfLatestToast()) && texts(guess).contains("小青"));

        click(guess.findViewById(R.id.tvLike));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipLimitDialog);
        assertEquals(2, server.social(me).chosen.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        // The dialog's positive button leads to the VIP screen.
        started(MyVipActivity.class);
    }

    @Test
    public void searchKeepsItsHistoryUntilCleared() throws Exception {
        // Searching 小红 also shows 小红豆, so matching is by part of the name; 大明 is later found and
        // shown with its ID line.
        BackendServer.User red = server.addUser("13800000002", "123456", "小红");
        server.addUser("13800000003", "123456", "小红豆");
        BackendServer.User big = server.addUser("13800000004", "123456", "大明");
        SearchActivity.start(login(me));
        Activity search = open(SearchActivity.class);
        search(search, "");
        // An empty keyword is refused with a toast.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        search(search, "小红");
        waitFor(() -> texts(search).contains("小红豆"));
        search(search, "大明");
        waitFor(() -> texts(search).contains("ID：" + big.id));
        search(search, "无此人");
        waitFor(() -> search.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals("没有搜索到相关用户", text(search, R.id.tvNoData));

        // A fresh screen with a plain intent reads the kept history. It holds only 大明 and 小红,
        // newest first, so neither the empty keyword nor 无此人 is kept.
        Activity again = open(SearchActivity.class, new Intent(app, SearchActivity.class));
        assertEquals(List.of("大明", "小红"), texts(again.findViewById(R.id.recyclerViewHistory)));
        // Child 1 of the history is 小红, and tapping it searches again.
        click(((ViewGroup) again.findViewById(R.id.recyclerViewHistory)).getChildAt(1));
        waitFor(() -> texts(again).contains("ID：" + red.id));
        click((View) find(again.findViewById(R.id.recyclerView), "小红").getParent().getParent());
        assertEquals(String.valueOf(red.id), started(UserDetailsActivity.class).getStringExtra("userId"));

        ((TextView) again.findViewById(R.id.etSearch)).setText("");
        // With the box emptied, imgDelete clears the history, which the next fresh screen shows as
        // empty.
        click(again.findViewById(R.id.imgDelete));
        Activity cleared = open(SearchActivity.class, new Intent(app, SearchActivity.class));
        assertEquals(0, ((ViewGroup) cleared.findViewById(R.id.recyclerViewHistory)).getChildCount());
    }

    @Test
    public void filtersAreKept() throws Exception {
        // flag 1 shows the distance section; flag 2 below opens the same screen without it.
        ScreeningActivity.start(login(me), 1);
        Activity filters = open(ScreeningActivity.class);
        assertTrue(filters.findViewById(R.id.tvGender0).isSelected());
        click(filters.findViewById(R.id.tvGender2));
        View age = filters.findViewById(R.id.seekerOld);
        // Dragging the age bar from its left end to half its width must store an even minimum
        // between 32 and 36 while the maximum stays 50.
        drag(age, 0, age.getWidth() / 2f);
        View distance = filters.findViewById(R.id.seekerDis);
        // A tenth of the distance bar must give a distance above 0 and below 20.
        drag(distance, 0, distance.getWidth() / 10f);
        click(filters.findViewById(R.id.nav_right_text));
        assertTrue(filters.isFinishing());

        // Read right after the screen finishes, so the save from nav_right_text is already in
        // PrefKeys by then.
        int minAge = PrefKeys.getMinAge();
        assertTrue(String.valueOf(minAge), minAge >= 32 && minAge <= 36 && minAge % 2 == 0);
        assertEquals(50, PrefKeys.getMaxAge());
        assertTrue(PrefKeys.getDistance() > 0 && PrefKeys.getDistance() < 20);
        // The reopened screen shows the saved gender and hides layoutDistance.
        Activity again = open(ScreeningActivity.class, new Intent(app, ScreeningActivity.class).putExtra("flag", 2));
        assertTrue(again.findViewById(R.id.tvGender2).isSelected());
        assertFalse(again.findViewById(R.id.tvGender0).isSelected());
        assertEquals(View.GONE, again.findViewById(R.id.layoutDistance).getVisibility());
    }

    @Test
    public void likesInteractionsAndNotices() throws Exception {
        BackendServer.User red = server.addUser("13800000002", "123456", "小红");
        // 7 is the status id, which the detail screen later receives as userStatusId.
        server.praise(me, red, 7, "/none/cover.png");
        server.notice(me, "你的头像已通过审核");
        // One official notice has a web address and one an empty one; only the first may open a
        // web screen.
        server.official("新版上线", "魔聊新版上线啦", "http://127.0.0.1:18080/h5/news.html");
        server.official("维护通知", "今晚维护", "");
        Activity home = login(me);
        CommunityPraiseActivity.start(home);
        Activity praises = open(CommunityPraiseActivity.class);
        waitFor(() -> texts(praises).contains("小红"));
        click(praises.findViewById(R.id.imgCover));
        Intent detail = started(CommunityDetailActivity.class);
        // The praised status is mine, so targetId is my own id.
        assertEquals(String.valueOf(me.id), detail.getStringExtra("targetId"));
        assertEquals("7", detail.getStringExtra("userStatusId"));

        SystemEachActivity.startSystemEach(home, "helper");
        Activity each = open(SystemEachActivity.class);
        waitFor(() -> texts(each).stream().anyMatch(t -> t.startsWith("赞了你的动态 · ")));
        assertEquals("魔聊小助手", text(each, R.id.nav_title));
        click(each.findViewById(R.id.layoutGroup));
        assertEquals("7", started(CommunityDetailActivity.class).getStringExtra("userStatusId"));
        click(each.findViewById(R.id.nav_right_text));
        // Confirming the clear empties my interactions on the server and marks helper as read.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        waitFor(() -> "已清空".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> each.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertTrue(server.social(me).interactions.isEmpty());
        assertTrue(server.social(me).readAt.containsKey("helper"));

        SystemMsgActivity.start(home, "system");
        Activity notices = open(SystemMsgActivity.class);
        waitFor(() -> texts(notices).contains("你的头像已通过审核"));
        SystemOfficeActivity.start(home, "office");
        Activity office = open(SystemOfficeActivity.class);
        waitFor(() -> texts(office).contains("今晚维护"));
        click((View) find(office, "今晚维护").getParent());
        // The notice with an empty address starts nothing, so the queue of started activities
        // stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        click((View) find(office, "魔聊新版上线啦").getParent());
        Intent web = started(PublicWebViewActivity.class);
        assertEquals("http://127.0.0.1:18080/h5/news.html", web.getStringExtra("Url"));
        // Opening the system and office screens is enough to mark them read.
        assertTrue(server.social(me).readAt.keySet().containsAll(List.of("system", "office")));
    }

    @Test
    public void reportNeedsAReasonThenGoesWithPicturesAndBlocks() throws Exception {
        BackendServer.User bad = server.addUser("13800000002", "123456", "骗子");
        // Four bytes are enough, since the upload is checked by file name and length, not by
        // content.
        File picture = File.createTempFile("evidence", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ReportActivity.start(login(me), String.valueOf(bad.id));
        Activity report = open(ReportActivity.class);
        // Submitting with nothing filled in is refused with a toast.
        click(report.findViewById(R.id.tvSubmit));
        assertEquals("请填写举报说明", ShadowToast.getTextOfLatestToast());

        click(find(report, "人身攻击"));
        // The reasons are single-choice: selecting 人身攻击 leaves 资料虚假 unselected.
        waitFor(() -> !find(report, "资料虚假").isSelected() && find(report, "人身攻击").isSelected());
        ((TextView) report.findViewById(R.id.etReason)).setText("辱骂我");
        RecyclerView pictures = report.findViewById(R.id.recyclerView1);
        // Child 0 of the pictures list opens a dialog whose album option starts ChooseActivity.
        click(pictures.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlbum).performClick();
        Intent choose = started(ChooseActivity.class);
        ArrayList<MediaBean> picked = new ArrayList<>(List.of(new MediaBean(picture.getPath(), 0)));
        // The chooser's reply arrives with request code 10101 and the picked list; the pictures
        // list then has two children.
        shadowOf(report).receiveResult(choose, 10101, new Intent().putExtra(ChooseActivity.EXTRA_MEDIA_BUILDER, picked));
        waitFor(() -> pictures.getChildCount() == 2);
        ((TextView) report.findViewById(R.id.cbBlack)).performClick();
        click(report.findViewById(R.id.tvSubmit));
        // The screen finishes only after the report is accepted.
        waitFor(report::isFinishing);
        assertEquals("举报成功，已将对方拉黑", ShadowToast.getTextOfLatestToast());
        Map<String, Object> filed = server.reports.get(0);
        assertEquals("人身攻击", filed.get("reason"));
        assertEquals("辱骂我", filed.get("reasonDetail"));
        // The server keeps the upload under a name ending with the temp file's name and with the
        // same length.
        File saved = new File((String) filed.get("files"));
        assertTrue(saved.getName().endsWith(picture.getName()));
        assertEquals(picture.length(), saved.length());
        assertTrue(server.social(me).blocked.contains(bad));
    }

    @Test
    public void taskCentreClawMachineAndExampleScreensOpen() throws Exception {
        Activity home = login(me);
        TaskCenterActivity.start(home);
        // Each screen must open and show its title or label text.
        assertTrue(texts(open(TaskCenterActivity.class)).contains("任务中心"));
        WaWaGameActivity.start(home);
        assertTrue(texts(open(WaWaGameActivity.class)).contains("示例"));
        aTestActivity.start(home);
        // Tapping tvExample must not throw; nothing else is checked.
        click(open(aTestActivity.class).findViewById(R.id.tvExample));
        aExamplePageActivity.start(home);
        Activity pages = open(aExamplePageActivity.class);
        // tv1 starts selected; tapping tv2 moves both the selection and the pager to page 1.
        assertTrue(pages.findViewById(R.id.tv1).isSelected());
        click(pages.findViewById(R.id.tv2));
        assertTrue(pages.findViewById(R.id.tv2).isSelected() && !pages.findViewById(R.id.tv1).isSelected());
        assertEquals(1, ((ViewPager) pages.findViewById(R.id.viewPager)).getCurrentItem());
    }

    private static void search(Activity screen, String keyword) {
        TextView input = screen.findViewById(R.id.etSearch);
        // setText followed by the search editor action acts like pressing search on the keyboard,
        // without the clock advance of click.
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A finger from the left end of the bar to x. */
    private static void drag(View bar, float from, float to) {
        // All three events share one down time, and move and up come 50 and 100 ms later, so the
        // bar sees them as one gesture.
        long now = SystemClock.uptimeMillis();
        // Mid-height keeps the touch inside the bar.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        // A single move straight to x: the bar gets the end point, not a path.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
    }
}
