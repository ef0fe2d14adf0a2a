/*
 * Drives a user's profile page, the visitor list, the who-liked-me list and a post's likes through
 * the app's screens after a login, then reads the BackendServer back to check what the screens
 * sent. setUp builds a fresh server on the app's base URL with two accounts, me and red, so no
 * follows, fans or posts carry over between tests. Each test seeds the server, logs one account in
 * through the Screens helpers, opens screens and waits for their texts to match the seeded data.
 * Tests that need a third or fourth account add it themselves. tearDown closes the screens first
 * and only then stops the server.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.activity.CommunityDetailActivity;
import com.example.moliao.activity.CommunityPraiseActivity;
import com.example.moliao.activity.GuessLikeActivity;
import com.example.moliao.activity.LikeMeActivity;
import com.example.moliao.activity.MyFansActivity;
import com.example.moliao.activity.MyVisitorActivity;
import com.example.moliao.activity.UserDetailsActivity;
import com.example.moliao.rongyun.sendIntercept.CallInterceptActivity;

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
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of a user's profile page, my visitors, who liked me and a post, through the screens
 * after a login, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesJobsTest {

    private Application app;
    private BackendServer server;
    private BackendServer.User me;
    private BackendServer.User red;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server takes the base URL from the app's own resources, so the requests the screens
        // make go to it.
        server = new BackendServer(app.getString(R.string.aml_base_url));
        me = server.addUser("13800000001", "123456", "小莫");
        red = server.addUser("13800000002", "123456", "小红");
    }

    @After
    public void tearDown() {
        // Screens are closed before the server stops.
        Screens.close();
        server.stop();
    }

    @Test
    public void aFansProfileShowsWhatTheServerHoldsFollowsAndOffersACall() throws Exception {
        server.social(me).fans.add(red);
        server.social(red).follows.add(me);
        server.social(red).gender = 2;
        BackendServer.Profile profile = server.profileOf(red);
        // Twenty-five years and one day back puts the birthday just past on any run date, so the
        // age tag reads 25岁.
        profile.birth = java.time.LocalDate.now().minusYears(25).minusDays(1).toString();
        profile.region = "北京市";
        profile.signature = "爱旅行";
        profile.voice = "http://127.0.0.1:18080/files/voice.wav";
        profile.album.put("1", "http://127.0.0.1:18080/files/a.png");
        profile.album.put("2", "http://127.0.0.1:18080/files/b.png");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on hands its shadow to players, so the one made by
        // the voice click can be taken as the last entry.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource voice = DataSource.toDataSource(app, Uri.parse(profile.voice));
        // ShadowMediaPlayer needs media info for a data source before it can prepare and start it.
        // This registers the voice URL with a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(6000, 0));

        MyFansActivity.start(login(me), 1);
        Activity fans = open(MyFansActivity.class);
        waitFor(() -> texts(fans).contains("小红"));
        // The name text sits two levels below the clickable row, so the click goes to its
        // grandparent.
        click((View) find(fans, "小红").getParent().getParent());
        Activity page = open(UserDetailsActivity.class);
        waitFor(() -> "小红".equals(text(page, R.id.tvName)));
        // Index 0 is left out. From index 1 the page shows the name twice, the ID line, age,
        // region, signature, the voice button, follow and the call button, in that order.
        assertEquals(List.of("小红", "小红", "ID：" + red.id, "25岁", "北京市", "爱旅行", "语音介绍", "关注", "和TA通话"),
                texts(page).subList(1, 10));
        // With gender 2 seeded, the age tag is in its selected state. Only that state is checked.
        assertTrue(page.findViewById(R.id.tvAge).isSelected());
        // The two album entries give two child views in the photo list.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.recyclerView)).getChildCount());
        // Opening the profile puts an interaction of type 2 at the head of red's interactions on
        // the server.
        assertEquals(2, server.social(red).interactions.get(0).get("type"));

        click(page, R.id.tvVoice);
        // The newest shadow belongs to the player the voice click created. Its data source must be
        // the registered voice URL.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(voice, player.getDataSource());
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        // Following takes one click. Unfollowing first asks, and only the dialog's positive button
        // sends it.
        click(page, R.id.tvFollow);
        waitFor(() -> "已关注".equals(text(page, R.id.tvFollow)));
        assertTrue(server.social(me).follows.contains(red) && server.social(red).fans.contains(me));
        click(page, R.id.tvFollow);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        waitFor(() -> "关注".equals(text(page, R.id.tvFollow)));
        // After unfollowing, only my follows are checked.
        assertTrue(server.social(me).follows.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The call is made with the microphone permission already held.
        click(page, R.id.tvCall);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.aml_str_voice_call)).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the check is on the
        // activity it lands on, whatever form the intent takes.
        assertEquals(CallInterceptActivity.class.getName(),
                app.getPackageManager().resolveActivity(call, 0).activityInfo.name);
        assertEquals(String.valueOf(red.id), call.getStringExtra("targetId"));
    }

    @Test
    public void myVisitorsAreThoseWhoOpenedMyProfileNotMeOnMyOwnPage() throws Exception {
        BackendServer.User blue = server.addUser("13800000003", "123456", "小蓝");
        // Red opens my profile twice and blue once, with red last. Each visit logs the visitor in,
        // waits for my name, and closes the screens before the next login.
        for (BackendServer.User visitor : new BackendServer.User[]{red, blue, red}) {
            UserDetailsActivity.start(login(visitor), String.valueOf(me.id));
            Activity page = open(UserDetailsActivity.class);
            waitFor(() -> "小莫".equals(text(page, R.id.tvName)));
            Screens.close();
        }

        // Back as me, opening my own page must not count me as a visitor. The row count of 2 below
        // shows that it does not.
        Activity main = login(me);
        waitFor(() -> "小莫".equals(text(main, R.id.tvName)));
        click(main, R.id.imgPortrait);
        Activity mine = open(UserDetailsActivity.class);
        waitFor(() -> "小莫".equals(text(mine, R.id.tvName)));
        // On one's own page the follow and call actions are hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.layoutAction).getVisibility());

        click(main, R.id.tvVisitor);
        Activity visitors = open(MyVisitorActivity.class);
        RecyclerView list = list(visitors);
        // Three visits from two people give two rows, one per visitor.
        waitFor(() -> rows(list) == 2);
        // Red comes before blue, and red's visit was the latest.
        assertEquals(List.of("我的访客", "小红", "小蓝"), texts(visitors).subList(1, 4));
        click((View) find(visitors, "小蓝").getParent().getParent());
        // The row click launches the profile screen, with blue's id passed as a string userId.
        assertEquals(String.valueOf(blue.id), started(UserDetailsActivity.class).getStringExtra("userId"));
    }

    @Test
    public void whoLikedMeFromGuessLikesHeart() throws Exception {
        BackendServer.User blue = server.addUser("13800000003", "123456", "小蓝");
        BackendServer.User green = server.addUser("13800000004", "123456", "小绿");
        // Blue and red liked me on consecutive days and green passed. Only the two likes may show,
        // with the later one first.
        server.social(blue).chosen.put(me, "like 2026-01-01 10:00:00");
        server.social(red).chosen.put(me, "like 2026-01-02 10:00:00");
        server.social(green).chosen.put(me, "pass 2026-01-03 10:00:00");
        GuessLikeActivity.start(login(me));
        Activity guess = open(GuessLikeActivity.class);
        // The right-hand icon of the guess screen opens the list of who liked me.
        click(guess, R.id.imgRight);
        Activity likes = open(LikeMeActivity.class);
        waitFor(() -> rows(list(likes)) == 2);
        // Green's pass is left out, and red, who liked me later, is listed above blue.
        assertEquals(List.of("喜欢我的人", "小红", "小蓝"), texts(likes).subList(1, 4));
        click((View) find(likes, "小红").getParent().getParent());
        assertEquals(String.valueOf(red.id), started(UserDetailsActivity.class).getStringExtra("userId"));
    }

    @Test
    public void aPostIsLikedOnceByEachAndTheLikesReachItsOwner() throws Exception {
        BackendServer.Post post = new BackendServer.Post();
        post.user = me;
        post.content = "今天天气真好";
        post.type = 1;
        // The post has one picture and coordinates. The detail screen later shows a place line for
        // these coordinates.
        post.media.add("http://127.0.0.1:18080/files/sky.png");
        post.lat = "39.908722";
        post.lon = "116.397499";
        server.posts.add(post);

        // The detail screen is opened straight from an intent carrying my id as targetId and a
        // userStatusId of "1".
        Intent intent = new Intent(app, CommunityDetailActivity.class).putExtra("targetId", String.valueOf(me.id))
                .putExtra("userStatusId", "1");
        login(red);
        Activity seen = open(CommunityDetailActivity.class, intent);
        waitFor(() -> "0人赞过".equals(text(seen, R.id.tvLikeCount)));
        click(seen, R.id.tvLike);
        // One like updates both the count and the button label.
        waitFor(() -> "1人赞过".equals(text(seen, R.id.tvLikeCount)) && "已赞".equals(text(seen, R.id.tvLike)));
        click(seen, R.id.tvLike);
        // A second like by the same user is refused with a toast, and the server keeps one praise.
        waitFor(() -> "你已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.social(me).praises.size());

        // Now as the post's owner, my praise list shows red.
        CommunityPraiseActivity.start(login(me));
        Activity praises = open(CommunityPraiseActivity.class);
        waitFor(() -> texts(praises).contains("小红"));
        // The cover of the praise row opens the post itself.
        click(praises.findViewById(R.id.imgCover));
        Activity detail = open(CommunityDetailActivity.class);
        waitFor(() -> "1人赞过".equals(text(detail, R.id.tvLikeCount)));
        // From index 2 the detail shows the author, the content, the place, the post time as the
        // server set it, the count and the like button.
        assertEquals(List.of("小莫", "今天天气真好", "北京市 · 天安门广场", post.time, "1人赞过", "点赞"),
                texts(detail).subList(2, 8));
        // The single media entry gives one picture in the list.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.recyclerView)).getChildCount());
        // Liking my own post counts too, taking the total to 2.
        click(detail, R.id.tvLike);
        waitFor(() -> "2人赞过".equals(text(detail, R.id.tvLikeCount)));
        assertEquals(2, server.social(me).praises.size());
        // After the likes, the head of my interactions is of type 3.
        assertEquals(3, server.social(me).interactions.get(0).get("type"));
    }
}
