/*
 * Drives the friend-circle activities under Robolectric with native graphics, against the MariaDB
 * database and the image-host folder that FriendCircleBackend.start brings up before each test.
 * Every test signs in with a fresh id built from System.nanoTime, so its queries match only its
 * own rows. Results are read back through JDBC, where query, row and posts join columns with "|"
 * and rows with ";". They are also read through the local SQLite session table, the latest toast
 * and the intents screens start. Background work is awaited with waitFor, and signIn, screen and
 * publish reach screens the way a user would.
 */
package cn.telrirex.magicBeauty;

import static com.example.moliao.Screens.click;
import static com.example.moliao.Screens.text;
import static com.example.moliao.Screens.type;
import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.FriendCircleAdapter;
import app.adapter.GrqAdapter;
import app.emoji.MockDataFactory;
import app.gallery.model.Article;
import app.gallery.model.SourceAndTime;
import app.gallery.model.Resource;

import cn.telrirex.magicBeauty.activity.MiliaoActivity;
import cn.telrirex.magicBeauty.widgets.EmojiPanelView;

import db.UserDbHelper;

import model.MomentItem;

/** The friend circle's screens from the sign-in on, against MariaDB and the image host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendCircleScreensTest {

    /**
     * Every picked content uri serves this one picture. An upload counts as finished once its file
     * on the image host reaches this file's length.
     */
    private static final File PICTURE = new File("src/main/res/drawable/picture_1.png");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        // Runs before every test; the rows and picture files the tests read depend on it.
        FriendCircleBackend.start(app);
    }

    @Test
    public void signsInWithNewAndExistingWxId() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_button);
        // An empty id only shows the toast and opens no screen.
        assertEquals("微信号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // nanoTime makes an id that matches no row already in the database.
        String wx = "wx" + System.nanoTime();
        signIn(wx);
        // A new id gets a row whose name is the id and whose label is an empty string; a NULL
        // label would read "null" through query's join.
        assertEquals(wx + "|", row(wx, "user", "wx_pyq_label"));
        assertEquals(List.of(wx), session());
        // A second sign-in reuses the row and still leaves one entry in the local session table.
        signIn(wx);
        assertEquals("1", row(wx, "COUNT(*)"));
        assertEquals(List.of(wx), session());
    }

    @Test
    public void homeAndBottomTabsOpenTheirScreensWithTheUser() throws Exception {
        String wx = "wx" + System.nanoTime();
        Intent home = signIn(wx);
        int[] rows = {R.id.index_pyq, R.id.index_grq, R.id.index_setting, R.id.dt, R.id.fx, R.id.wo};
        String[] screens = {"MainActivity", "GrqActivity", "SettingActivity", "CreateNewsActivity", "IndexActivity",
                "LoginStepActivity"};
        // rows and screens pair by index. A new IndexActivity is built each round because the
        // bottom tabs, from index 3 on, finish it.
        for (int i = 0; i < rows.length; i++) {
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class, home).setup().get();
            TextView row = index.findViewById(rows[i]);
            click(row);
            Intent next = shadowOf(index).getNextStartedActivity();
            assertEquals("cn.telrirex.magicBeauty." + screens[i], next.getComponent().getClassName());
            assertEquals(wx, next.getStringExtra("user"));
            // For a bottom tab, the clicked one turns green and the other of dt and fx stays grey:
            // on dt the check looks at fx, otherwise at dt.
            if (i >= 3) {
                assertEquals(Color.parseColor("#1F7C21"), row.getCurrentTextColor());
                assertEquals(Color.parseColor("#FF696B69"), ((TextView) index.findViewById(rows[i == 3 ? 4 : 3])).getCurrentTextColor());
                assertTrue(index.isFinishing());
            }
        }
    }

    @Test
    public void editsTheProfileWithAvatarAndCover() throws Exception {
        String wx = "wx" + System.nanoTime();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, signIn(wx)).setup().get();
        click(index, R.id.wo);
        Intent me = shadowOf(index).getNextStartedActivity();
        LoginStepActivity step = Robolectric.buildActivity(LoginStepActivity.class, me).setup().get();
        // The profile loads asynchronously, so the fields are awaited before anything is typed.
        waitFor(() -> wx.equals(text(step, R.id.step2_wxid)));
        assertEquals(wx, text(step, R.id.step2_username));
        ((EditText) step.findViewById(R.id.step2_username)).setText("小明");
        ((EditText) step.findViewById(R.id.step2_wxTable)).setText("今天也要开心");
        // the picker closed with nothing picked changes nothing
        click(step, R.id.step2_headpicture_layout);
        // Answers the head picker with RESULT_CANCELED and no data.
        shadowOf(step).receiveResult(shadowOf(step).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        String head = "head" + System.nanoTime() + ".png";
        String cover = "cover" + System.nanoTime() + ".png";
        // The head picker uses request code 0 and the cover picker 1; each answer is a content uri
        // that serves PICTURE.
        pick(step, R.id.step2_headpicture_layout, 0, head);
        pick(step, R.id.step2_backpicture_layout, 1, cover);
        click(step, R.id.step2_save);
        assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(IndexActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        // The expected row, in the order the columns are asked for: name, head file, label, cover
        // file.
        String saved = "小明|" + head + "|今天也要开心|" + cover;
        // The toast and the next screen come before the uploads end, so the row and both files on
        // the image host are awaited together.
        waitFor(() -> saved.equals(row(wx, "user", "headpicture", "wx_pyq_label", "wx_pyq_picture"))
                && new File(FriendCircleBackend.FOLDER, head).length() == PICTURE.length()
                && new File(FriendCircleBackend.FOLDER, cover).length() == PICTURE.length());

        // opened again, it shows the row and both pictures from url_prefix; saving the name alone keeps them
        LoginStepActivity again = Robolectric.buildActivity(LoginStepActivity.class, me).setup().get();
        // Both pictures come back from the image host as bitmaps before the name is changed.
        waitFor(() -> ((ImageView) again.findViewById(R.id.step2_headpicture)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) again.findViewById(R.id.step2_backpicture)).getDrawable() instanceof BitmapDrawable);
        assertEquals("今天也要开心", text(again, R.id.step2_wxTable));
        ((EditText) again.findViewById(R.id.step2_username)).setText("小红");
        click(again, R.id.step2_save);
        // Changing only the name keeps the stored head and cover file names.
        waitFor(() -> ("小红|" + head + "|今天也要开心|" + cover).equals(row(wx, "user", "headpicture", "wx_pyq_label", "wx_pyq_picture")));

        // a user with no row gets the failure message
        Robolectric.buildActivity(LoginStepActivity.class, new Intent().putExtra("user", "wx" + System.nanoTime())).setup();
        // For an id with no personals row, the screen ends in the failure toast.
        waitFor(() -> "请求资源不成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsBackAccountServiceAndLogout() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, signIn("wx" + System.nanoTime())).setup().get();
        click(index, R.id.index_setting);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        click(setting, R.id.jcbb);
        // The version-check row only shows a toast.
        assertEquals("请关注[SampleStudio]公众号，以便知晓新版本！", ShadowToast.getTextOfLatestToast());
        click(setting, R.id.zxkf);
        Intent service = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        // The online-service row opens a view intent whose data begins with the chat scheme.
        assertTrue(service.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa"));
        // With checking on, Robolectric throws ActivityNotFoundException for an intent nothing
        // resolves, and the screen turns that into its toast. Checking is switched off again after
        // the assertion.
        shadowOf(app).checkActivities(true); // no app on the device takes the chat link
        click(setting, R.id.zxkf);
        assertEquals("未找到可以打开在线客服的应用", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        click(setting, R.id.quit_fw);
        // The logout dialog's positive button.
        Button quit = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("退出", quit.getText().toString());
        click(quit);
        // Runs what the click posted before the session table and the started intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), session());
        // peek leaves the intent queued so the next line can take it. CLEAR_TASK means no earlier
        // screen stays under the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(setting).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        click(setting, R.id.setting_img_back);
        // The back arrow finishes the settings screen.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void publishesTheFourPostTypes() throws Exception {
        String wx = "wx" + System.nanoTime();
        Intent create = screen(signIn(wx), R.id.dt);
        CreateNewsActivity empty = Robolectric.buildActivity(CreateNewsActivity.class, create).setup().get();
        // A create screen with no date, time or place refuses to send.
        click(empty, R.id.news_send);
        assertEquals("日期、时间和所在位置不能为空", ShadowToast.getTextOfLatestToast());
        // with no type chosen nothing is saved, and the screen says so
        type(empty, R.id.new_rq_text, "2021年5月1日");
        type(empty, R.id.new_sj_text, "09:01");
        type(empty, R.id.new_dz_text, "北京·故宫");
        click(empty, R.id.news_send);
        waitFor(() -> "操作失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", posts(wx, "COUNT(*)"));

        // One prefix n names all of this test's pictures, so its files on the image host are told
        // apart from others.
        String n = "p" + System.nanoTime();
        publish(wx, create, 1, "今天天气真好", null);
        // Seven pictures for the picture post: publish removes the first by a long press, leaving
        // six.
        publish(wx, create, 2, "周末爬山", null, n + "a.png", n + "b.png", n + "c.png", n + "f.png", n + "g.png",
                n + "h.png", n + "i.png");
        publish(wx, create, 3, null, "好文推荐", n + "d.png");
        publish(wx, create, 4, "分享一篇文章", "读书笔记", n + "e.png");
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        // the publishing threads end
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(CreateNewsActivity.class.getName() + "$")));
        // The place, then the year 2020 + type written as "202" followed by the type digit, such
        // as 2021 for type 1.
        String place = "|北京·故宫|202";
        // Each post reads type, text, picture list, link text, link picture, place, year, month,
        // day, time and reminded count. The picker's month index 4 comes back as 5. Columns a type
        // does not use are NULL and read "null". The picture list keeps pictures b to i in picked
        // order, each followed by a comma.
        assertEquals("1|今天天气真好|null|null|null" + place + "1|5|1|09:01|1;"
                        + "2|周末爬山|" + n + "b.png," + n + "c.png," + n + "f.png," + n + "g.png," + n + "h.png," + n + "i.png,|null|null" + place + "2|5|2|09:02|2;"
                        + "3|null|null|好文推荐|" + n + "d.png" + place + "3|5|3|09:03|3;"
                        + "4|分享一篇文章|null|读书笔记|" + n + "e.png" + place + "4|5|4|09:04|4",
                posts(wx, "pyq_type,pyq_text,pyq_picture_href,pyq_web_text,pyq_web_picture,pyq_place,pyq_year,"
                        + "pyq_mouth,pyq_day,pyq_time,pyq_like_num"));
        // the pictures are on the image host, but the one removed by a long press
        waitFor(() -> "bcdefghi".chars().allMatch(c -> new File(FriendCircleBackend.FOLDER, n + (char) c + ".png").length() == PICTURE.length()));
        // The long-pressed picture never reaches the image host.
        assertFalse(new File(FriendCircleBackend.FOLDER, n + "a.png").exists());
    }

    @Test
    public void momentsShowTheUserStretchAndTypeEmoji() throws Exception {
        String wx = "wx" + System.nanoTime();
        Intent home = signIn(wx);
        String head = "head" + System.nanoTime() + ".png", cover = "cover" + System.nanoTime() + ".png";
        // The head and cover files are placed on the image host and written into the row directly,
        // bypassing the upload.
        Files.copy(PICTURE.toPath(), new File(FriendCircleBackend.FOLDER, head).toPath());
        Files.copy(PICTURE.toPath(), new File(FriendCircleBackend.FOLDER, cover).toPath());
        query("UPDATE personals SET user='小明', headpicture=?, wx_pyq_picture=? WHERE user_wx=?", head, cover, wx);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, screen(home, R.id.index_pyq)).setup().get();
        View bar = main.findViewById(R.id.title_Bar);
        // The name, the cover as the title bar's background and the avatar all arrive
        // asynchronously.
        waitFor(() -> "小明".equals(text(main, R.id.wx_name)) && bar.getBackground() instanceof BitmapDrawable
                && ((ImageView) main.findViewById(R.id.wx_touxiang)).getDrawable() instanceof BitmapDrawable);
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        // The feed holds 100 items even though this user has published nothing, and some of them
        // are laid out.
        assertEquals(100, feed.getAdapter().getItemCount());
        assertTrue(feed.getChildCount() > 0);

        // the soft keyboard comes up (its height is what the window tells the panel), then the emoji key
        EmojiPanelView panel = main.findViewById(R.id.emoji_panel_view);
        EditText edit = panel.findViewById(R.id.edit_text);
        edit.setText("你好");
        // The caret goes after the two typed characters, where the emoji is inserted.
        edit.setSelection(2);
        panel.onScrolled(true, 300, 100);
        click(panel.findViewById(R.id.img_switch));
        // The switch posts its work, so the looper runs before the emoji page is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView emojis = (RecyclerView) ((ViewGroup) panel.findViewById(R.id.view_pager)).getChildAt(0);
        // The second cell of the first emoji page goes in after a space as its bracketed name,
        // drawn by one ImageSpan.
        click(emojis.getChildAt(1));
        assertEquals("你好 [微笑]", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);

        // stretched down the bar grows and turns to the cover; pushed up it shows the title
        bar.setBackground(null);
        // The background was cleared just before, so the wait below sees the cover being set
        // again; all touches go to the activity at x 100.
        touch(main, MotionEvent.ACTION_DOWN, 100);
        // A 550 px drag downward, from 100 to 650, leaves the bar 500 px tall and hides the title.
        touch(main, MotionEvent.ACTION_MOVE, 650);
        assertEquals(500, bar.getLayoutParams().height);
        waitFor(() -> bar.getBackground() instanceof BitmapDrawable);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.wx_pyq_title).getVisibility());
        // Dragging back up and releasing shows the title and turns the bar plain #efefef.
        touch(main, MotionEvent.ACTION_MOVE, 300);
        touch(main, MotionEvent.ACTION_UP, 300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.wx_pyq_title).getVisibility());
        assertEquals(Color.parseColor("#efefef"), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void momentsMenuPraisesOpensTheCommentInputAndRefreshes() throws Exception {
        String wx = "wx" + System.nanoTime();
        Intent home = signIn(wx);
        // A known name for the praise line to end with.
        query("UPDATE personals SET user='小雨点' WHERE user_wx=?", wx);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, screen(home, R.id.index_pyq)).setup().get();
        waitFor(() -> "小雨点".equals(text(main, R.id.wx_name)));
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        // The first row's praise-or-comment button opens a menu, read as the app's latest
        // PopupWindow.
        click(feed.getChildAt(0).findViewById(R.id.img_click_praise_or_comment));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Praising closes the menu; once saved, the row shows its praise block ending in the
        // user's name.
        click(menu.getContentView().findViewById(R.id.popup_praise));
        assertFalse(menu.isShowing());
        waitFor(() -> feed.getChildAt(0).findViewById(R.id.layout_praise_and_comment).getVisibility() == View.VISIBLE
                && text(feed.getChildAt(0).findViewById(R.id.praise_content)).endsWith("小雨点"));

        click(feed.getChildAt(0).findViewById(R.id.img_click_praise_or_comment));
        // Choosing comment focuses the input and raises the soft keyboard.
        click(menu.getContentView().findViewById(R.id.popup_comment));
        assertTrue(main.findViewById(R.id.edit_text).hasFocus());
        assertTrue(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // After a rename in the database, a refresh must show the new name and stop the spinner.
        query("UPDATE personals SET user='小雨' WHERE user_wx=?", wx);
        main.onRefresh();
        SwipeRefreshLayout pull = main.findViewById(R.id.swpie_refresh_layout);
        waitFor(() -> "小雨".equals(text(main, R.id.wx_name)) && !pull.isRefreshing());
    }

    @Test
    public void timelineShowsThePostsNewestFirstAndOpensOne() throws Exception {
        String wx = "wx" + System.nanoTime();
        Intent home = signIn(wx), grq = screen(home, R.id.index_grq);
        GrqActivity none = Robolectric.buildActivity(GrqActivity.class, grq).setup().get();
        // With no posts, the year header shows its placeholder text.
        waitFor(() -> "未发布".equals(text(none, R.id.grq_year)));
        Intent create = screen(home, R.id.dt);
        publish(wx, create, 1, "今天天气真好", null);
        // Type 1 is dated 2021 and type 3 is dated 2023, so the newest is the link post.
        publish(wx, create, 3, null, "好文推荐", "p" + System.nanoTime() + ".png");

        GrqActivity timeline = Robolectric.buildActivity(GrqActivity.class, grq).setup().get();
        RecyclerView list = timeline.findViewById(R.id.grq_recycler_view);
        // The header shows the newest post's year, and both posts are listed.
        waitFor(() -> "2023年".equals(text(timeline, R.id.grq_year)) && list.getChildCount() == 2);
        View newest = list.getChildAt(0);
        // The newest row shows day 3, month 5 and its link text.
        assertEquals("3|5月|好文推荐", text(newest.findViewById(R.id.grq_time_day)) + "|" + text(newest.findViewById(R.id.grq_time_mouth))
                + "|" + text(newest.findViewById(R.id.grq_imgAndtext_url_text)));
        assertEquals("今天天气真好", text(list.getChildAt(1).findViewById(R.id.grq_text_text)));
        click(newest.findViewById(R.id.grq_imgAndtext_url));
        Intent detail = shadowOf(timeline).getNextStartedActivity();
        assertEquals(GrqMainActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the post id as a string; MAX(pyq_id) is the link post, the last one
        // published.
        assertEquals(posts(wx, "MAX(pyq_id)"), detail.getStringExtra("grq_id"));

        // a picture post whose one picture is stored without a comma shows that picture
        String n = "p" + System.nanoTime();
        // Two pictures with the first removed store one name with a trailing comma, which the
        // update then strips.
        publish(wx, create, 2, "周末爬山", null, n + "a.png", n + "b.png");
        query("UPDATE pyq SET pyq_picture_href=? WHERE pyq_id=?", n + "b.png", posts(wx, "MAX(pyq_id)"));
        waitFor(() -> new File(FriendCircleBackend.FOLDER, n + "b.png").length() == PICTURE.length());
        GrqActivity pictures = Robolectric.buildActivity(GrqActivity.class, grq).setup().get();
        RecyclerView rows = pictures.findViewById(R.id.grq_recycler_view);
        // A new timeline must still load that single picture.
        waitFor(() -> rows.getChildCount() > 0
                && ((ImageView) rows.getChildAt(0).findViewById(R.id.grq_img_text_picture)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void detailShowsPicturesLinkPlaceAndTime() throws Exception {
        String wx = "wx" + System.nanoTime(), n = "p" + System.nanoTime();
        Intent create = screen(signIn(wx), R.id.dt);
        publish(wx, create, 2, "周末爬山", null, n + "a.png", n + "b.png", n + "c.png");
        publish(wx, create, 4, "分享一篇文章", "读书笔记", n + "e.png");
        waitFor(() -> "bce".chars().allMatch(c -> new File(FriendCircleBackend.FOLDER, n + (char) c + ".png").length() == PICTURE.length()));
        // posts joins rows with ";", so the picture post's id comes first and the link post's
        // second.
        String[] ids = posts(wx, "pyq_id").split(";");

        GrqMainActivity pictures = detail(ids[0]);
        ViewGroup grid = pictures.findViewById(R.id.grqmain_textAndimg);
        // Three picked and one removed leaves two uploaded pictures in the grid.
        waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(0)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        // A new user's name is the id itself; the type 2 post shows the place and the date and
        // time its pickers set.
        assertEquals(wx + "|周末爬山|北京·故宫|2022年5月2日|09:02", text(pictures, R.id.grqmain_username) + "|"
                + text(pictures, R.id.grqmain_content) + "|" + text(pictures, R.id.grqmain_address) + "|"
                + text(pictures, R.id.grqmain_wx_day) + "|" + text(pictures, R.id.grqmain_wx_time));
        // The like row holds two images, matching the pyq_like_num of 2 the post was saved with.
        assertEquals(2, ((ViewGroup) pictures.findViewById(R.id.grqmain_like_imgs)).getChildCount());
        assertEquals(View.GONE, pictures.findViewById(R.id.grqmain_url).getVisibility());

        GrqMainActivity link = detail(ids[1]);
        waitFor(() -> ((ImageView) link.findViewById(R.id.grqmain_url_img)).getDrawable() instanceof BitmapDrawable);
        // The type 4 post shows its text, its link text and the year 2024.
        assertEquals("分享一篇文章|读书笔记|2024年5月4日", text(link, R.id.grqmain_content) + "|"
                + text(link, R.id.grqmain_url_text) + "|" + text(link, R.id.grqmain_wx_day));
        assertEquals(View.GONE, link.findViewById(R.id.grqmain_textAndimg).getVisibility());

        // an id with no post gets the failure message
        detail("0");
        waitFor(() -> "请求资源不成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void miliaoRoutesOnToTheMoliaoLauncher() {
        // MiliaoActivity goes straight on to the moliao launcher activity.
        MiliaoActivity miliao = Robolectric.buildActivity(MiliaoActivity.class).setup().get();
        assertEquals("com.example.moliao.activity.QidongActivity",
                shadowOf(miliao).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks a home or bottom-tab entry; returns the intent it opens. */
    private Intent screen(Intent home, int entry) {
        // A new home screen per call, because some entries finish it.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, home).setup().get();
        click(index, entry);
        return shadowOf(index).getNextStartedActivity();
    }

    /**
     * Publishes a post of the type on a new create screen: dated 1 May 2020 + type at 09:0type, in
     * 北京·故宫, type people reminded; of several pictures the first is removed by a long press.
     */
    private void publish(String wx, Intent create, int type, String text, String url, String... pictures) throws Exception {
        CreateNewsActivity news = Robolectric.buildActivity(CreateNewsActivity.class, create).setup().get();
        // The type's button is chosen by index, for types 1 to 4.
        click(news, new int[]{R.id.news_type_text, R.id.news_type_textAndpicture, R.id.news_type_url,
                R.id.news_type_textAndurl}[type - 1]);
        click(news, R.id.new_rq_layout);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 4 is shown as 5; type 2 gives year 2022, day 2.
        date.updateDate(2020 + type, 4, type);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs the posted date callback before the time picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        click(news, R.id.new_sj_layout);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, type);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        int[] fields = {R.id.new_dz_text, R.id.new_szwz_text, R.id.new_text, R.id.new_url_text};
        // Place, reminded count (the type as text), text and url; a null leaves its field empty.
        String[] values = {"北京·故宫", "" + type, text, url};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) news.findViewById(fields[i])).setText(values[i]);
        }
        if (type == 2) {
            // Picture posts use request code 188; a long press on the first picked child removes
            // that picture.
            pick(news, R.id.new_picture, 188, pictures);
            ViewGroup picked = news.findViewById(R.id.new_picture);
            picked.getChildAt(0).performLongClick();
            // After the removal, the row holds as many children as names were passed.
            assertEquals(pictures.length, picked.getChildCount());
        } else if (pictures.length > 0) {
            // Other types send their picture through request code 1 on the link image.
            pick(news, R.id.new_url_img, 1, pictures);
        }
        // Sending does not write the row at once, so the post is awaited by its user's row count
        // changing.
        String before = posts(wx, "COUNT(*)");
        click(news, R.id.news_send);
        waitFor(() -> !before.equals(posts(wx, "COUNT(*)")));
    }

    private static GrqMainActivity detail(String id) {
        return Robolectric.buildActivity(GrqMainActivity.class, new Intent().putExtra("grq_id", id)).setup().get();
    }

    private static void touch(Activity activity, int action, float y) {
        // downTime and eventTime are 0 and x is 100; the looper runs so whatever the touch posted
        // happens before the next check.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The columns of the user's posts in the order published, "|" between columns, ";" between rows. */
    private String posts(String wx, String columns) {
        // ORDER BY pyq_id gives publish order, and the sub-select turns the id into user_id.
        return query("SELECT " + columns + " FROM pyq WHERE user_id=(SELECT user_id FROM personals WHERE user_wx=?)"
                + " ORDER BY pyq_id", wx);
    }

    /** Signs in on the login screen; returns the intent of the home screen it opens. */
    private Intent signIn(String wx) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_wxid)).setText(wx);
        click(login, R.id.login_button);
        // peek waits without taking the intent, which the next line then takes.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(wx, home.getStringExtra("user"));
        // Login finishes itself once home has started.
        assertTrue(login.isFinishing());
        return home;
    }

    /** Clicks a picture row and answers the system picker with pictures as their content URIs. */
    private void pick(Activity activity, int row, int requestCode, String... names) throws Exception {
        click(activity, row);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(requestCode, picker.requestCode);
        Intent answer = new Intent();
        for (String name : names) {
            // Each name becomes a content uri whose stream reads the PICTURE file.
            Uri uri = Uri.parse("content://media/external/images/" + name);
            shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(PICTURE));
            // One picture goes in the intent's data; several go in its ClipData, the first
            // creating it and the rest added.
            if (names.length == 1) {
                answer.setData(uri);
            } else if (answer.getClipData() == null) {
                answer.setClipData(ClipData.newRawUri(name, uri));
            } else {
                answer.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer);
    }

    private List<String> session() {
        List<String> names = new ArrayList<>();
        // Reads every row of the app's local FalseWorld_user table and collects the username
        // column.
        try (UserDbHelper helper = new UserDbHelper(app, "FalseWorld_user.db", null, 1);
             Cursor cursor = helper.getReadableDatabase().query("FalseWorld_user", null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("username")));
            }
        }
        return names;
    }

    private String row(String wx, String... columns) {
        // The requested columns are joined with commas in the SELECT and come back joined with
        // "|".
        return query("SELECT " + String.join(",", columns) + " FROM personals WHERE user_wx=?", wx);
    }

    /** Runs the statement with the values; returns its rows as in {@link #posts}. */
    private String query(String sql, String... values) {
        // Opens a new JDBC connection on each call, using the address and account from the app's
        // string resources.
        try (Connection conn = DriverManager.getConnection(app.getString(R.string.mysql_address),
                app.getString(R.string.mysql_username), app.getString(R.string.mysql_password));
             PreparedStatement statement = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            // execute returns false for an update, and the method then returns null.
            if (!statement.execute()) {
                return null;
            }
            ResultSet result = statement.getResultSet();
            List<String> rows = new ArrayList<>();
            while (result.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    // A NULL column is added as null, which String.join renders as "null".
                    row.add(result.getString(i));
                }
                rows.add(String.join("|", row));
            }
            return String.join(";", rows);
        } catch (SQLException e) {
            // An SQL failure fails the test, with the exception as its cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void momentsRowsAndEmojiIndicatorsFollowWhatIsShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, screen(signIn("wx" + System.nanoTime()), R.id.index_pyq)).setup().get();
        // a row bound again to an article with no user and no source and time shows none of the last one's
        String head = "head" + System.nanoTime() + ".png";
        Files.copy(PICTURE.toPath(), new File(FriendCircleBackend.FOLDER, head).toPath());
        // shown carries a user and a source-and-time, while bare has only a heading.
        Article shown = new Article(), bare = new Article();
        shown.setHeading("周末爬山");
        bare.setHeading("今天天气真好");
        Resource user = new Resource();
        // The user Resource holds the display name in url and the avatar address in name.
        user.setUrl("小明");
        user.setName(app.getString(R.string.url_prefix) + head);
        shown.setUser(user);
        SourceAndTime sourceAndTime = new SourceAndTime();
        sourceAndTime.setSource("来自手机");
        sourceAndTime.setPublishTime("5分钟前");
        shown.setSourceAndTime(sourceAndTime);
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        FriendCircleAdapter adapter = (FriendCircleAdapter) feed.getAdapter();
        adapter.setMoments(new ArrayList<>(List.of(shown, bare)));
        // A row made and bound by hand, outside the feed's own layout.
        FriendCircleAdapter.FriendCircleViewHolder row = adapter.createViewHolder(feed, 0);
        adapter.bindViewHolder(row, 0);
        // The avatar from the image host must arrive before the row is bound again.
        waitFor(() -> row.avatarImage.getDrawable() != null);
        adapter.bindViewHolder(row, 1);
        // Bound to bare, the row shows empty name, source and time and no avatar.
        assertEquals("||", text(row.userNameText) + "|" + text(row.sourceText) + "|" + text(row.publishTimeText));
        assertNull(row.avatarImage.getDrawable());

        // a dot jumps within the group shown, a group icon to its group, also once new groups are set
        EmojiPanelView panel = main.findViewById(R.id.emoji_panel_view);
        ViewPager pager = panel.findViewById(R.id.view_pager);
        ViewGroup indicators = panel.findViewById(R.id.emoji_indicators);
        pager.setCurrentItem(1);
        click(((ViewGroup) indicators.getChildAt(0)).getChildAt(0));
        assertEquals(1, pager.getCurrentItem());
        // Two groups from MockDataFactory replace the panel's groups, and the indicators are
        // checked against them.
        panel.setEmojiTypes(List.of(MockDataFactory.sessions.get(0), MockDataFactory.sessions.get(1)));
        pager.setCurrentItem(1);
        // With page 1 showing, clicking the first child of indicator group 1 sets page 0.
        click(((ViewGroup) indicators.getChildAt(1)).getChildAt(0));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void timelineRowBoundAgainShowsItsOwnPicture() throws Exception {
        String n = "p" + System.nanoTime(), prefix = app.getString(R.string.url_prefix);
        ArrayList<MomentItem> items = new ArrayList<>();
        for (String name : new String[]{n + "a.png", n + "b.png"}) {
            Files.copy(PICTURE.toPath(), new File(FriendCircleBackend.FOLDER, name).toPath());
            MomentItem item = new MomentItem();
            // Type 3 rows show their web picture; both files are placed on the image host
            // directly.
            item.setType(3);
            item.setWebPicture(prefix + name);
            items.add(item);
        }
        GrqAdapter adapter = new GrqAdapter(app, null, items);
        GrqAdapter.GrqViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(row, 1);
        // The row's own picture, b, loads first.
        waitFor(() -> row.imageUrlPicture.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) row.imageUrlPicture.getDrawable()).getBitmap();
        // scrolled away and back before the other row's picture came; then that picture comes
        adapter.bindViewHolder(row, 0);
        // The row is bound to a and then straight back to b, before a's picture has come.
        adapter.bindViewHolder(row, 1);
        // a's file is loaded on its own and awaited, so a late result for the a binding has
        // arrived by now; idle then runs any callback it posted.
        FutureTarget<Bitmap> other = Glide.with(app).asBitmap().load(prefix + n + "a.png").submit();
        waitFor(other::isDone);
        shadowOf(Looper.getMainLooper()).idle();
        // The row still shows b's bitmap, the same object as before.
        assertSame(shown, ((BitmapDrawable) row.imageUrlPicture.getDrawable()).getBitmap());
    }
}
