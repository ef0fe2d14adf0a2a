package cn.telrirex.magicBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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

import db.UserDbHelper;

/** The friend circle's screens from the sign-in on, against MariaDB and the image host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendCircleScreensTest {

    private static final File PICTURE = new File("src/main/res/drawable/picture_1.png");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        FriendCircleBackend.start(app);
    }

    @Test
    public void signsInWithNewAndExistingWxId() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        assertEquals("微信号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        String wx = "wx" + System.nanoTime();
        signIn(wx);
        assertEquals(wx + "|", row(wx, "user", "wx_pyq_label"));
        assertEquals(List.of(wx), session());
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
        for (int i = 0; i < rows.length; i++) {
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class, home).setup().get();
            TextView row = index.findViewById(rows[i]);
            row.performClick();
            Intent next = shadowOf(index).getNextStartedActivity();
            assertEquals("cn.telrirex.magicBeauty." + screens[i], next.getComponent().getClassName());
            assertEquals(wx, next.getStringExtra("user"));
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
        index.findViewById(R.id.wo).performClick();
        Intent me = shadowOf(index).getNextStartedActivity();
        LoginStepActivity step = Robolectric.buildActivity(LoginStepActivity.class, me).setup().get();
        await(() -> wx.equals(text(step, R.id.step2_wxid)));
        assertEquals(wx, text(step, R.id.step2_username));
        ((EditText) step.findViewById(R.id.step2_username)).setText("小明");
        ((EditText) step.findViewById(R.id.step2_wxTable)).setText("今天也要开心");
        String head = "head" + System.nanoTime() + ".png";
        String cover = "cover" + System.nanoTime() + ".png";
        pick(step, R.id.step2_headpicture_layout, 0, head);
        pick(step, R.id.step2_backpicture_layout, 1, cover);
        step.findViewById(R.id.step2_save).performClick();
        assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(IndexActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        String saved = "小明|" + head + "|今天也要开心|" + cover;
        await(() -> saved.equals(row(wx, "user", "headpicture", "wx_pyq_label", "wx_pyq_picture"))
                && new File(FriendCircleBackend.FOLDER, head).length() == PICTURE.length()
                && new File(FriendCircleBackend.FOLDER, cover).length() == PICTURE.length());

        // opened again, it shows the row and both pictures from url_prefix; saving the name alone keeps them
        LoginStepActivity again = Robolectric.buildActivity(LoginStepActivity.class, me).setup().get();
        await(() -> ((ImageView) again.findViewById(R.id.step2_headpicture)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) again.findViewById(R.id.step2_backpicture)).getDrawable() instanceof BitmapDrawable);
        assertEquals("今天也要开心", text(again, R.id.step2_wxTable));
        ((EditText) again.findViewById(R.id.step2_username)).setText("小红");
        again.findViewById(R.id.step2_save).performClick();
        await(() -> ("小红|" + head + "|今天也要开心|" + cover).equals(row(wx, "user", "headpicture", "wx_pyq_label", "wx_pyq_picture")));
    }

    @Test
    public void settingsBackAccountServiceAndLogout() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, signIn("wx" + System.nanoTime())).setup().get();
        index.findViewById(R.id.index_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.jcbb).performClick();
        assertEquals("请关注[SampleStudio]公众号，以便知晓新版本！", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.zxkf).performClick();
        Intent service = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertTrue(service.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa"));

        setting.findViewById(R.id.quit_fw).performClick();
        Button quit = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("退出", quit.getText().toString());
        quit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), session());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.setting_img_back).performClick();
        assertTrue(setting.isFinishing());
    }

    /** Signs in on the login screen; returns the intent of the home screen it opens. */
    private Intent signIn(String wx) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_wxid)).setText(wx);
        login.findViewById(R.id.login_button).performClick();
        Intent home = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(wx, home.getStringExtra("user"));
        assertTrue(login.isFinishing());
        return home;
    }

    /** Clicks a picture row and answers the system picker with a picture as its content URI. */
    private void pick(Activity activity, int row, int requestCode, String name) throws Exception {
        activity.findViewById(row).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(requestCode, picker.requestCode);
        Uri uri = Uri.parse("content://media/external/images/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(PICTURE));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private List<String> session() {
        List<String> names = new ArrayList<>();
        try (UserDbHelper helper = new UserDbHelper(app, "FalseWorld_user.db", null, 1);
             Cursor cursor = helper.getReadableDatabase().query("FalseWorld_user", null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("username")));
            }
        }
        return names;
    }

    private String row(String wx, String... columns) throws Exception {
        try (Connection conn = DriverManager.getConnection(app.getString(R.string.mysql_address),
                app.getString(R.string.mysql_username), app.getString(R.string.mysql_password));
             PreparedStatement statement = conn.prepareStatement(
                     "SELECT " + String.join(",", columns) + " FROM personals WHERE user_wx=?")) {
            statement.setString(1, wx);
            ResultSet result = statement.executeQuery();
            List<String> values = new ArrayList<>();
            for (int i = 1; i <= columns.length && (i > 1 || result.next()); i++) {
                values.add(result.getString(i));
            }
            return String.join("|", values);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the screen did not get there in 10 s");
    }
}
