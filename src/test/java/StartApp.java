/*
 * Runs one of two apps headless under Robolectric from the command line, chosen by the app system
 * property. Each start helper seeds what its app needs and returns the launcher class. start()
 * then builds that activity and pumps the main looper for ten rounds, following each activity the
 * application starts. At the end it prints the last screen's view tree through print.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.activity.QidongActivity;

import java.time.Duration;

import cn.telrirex.magicBeauty.FriendCircleBackend;
import cn.telrirex.magicBeauty.LoginActivity;
import moliao.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.PrefsStore;

/**
 * The start of an app, not a test: {@code mvn -B test -Dtest=StartApp -Dapp=moliao} (or
 * {@code -Dapp=friendcircle}). Starts what the app needs, launches its launcher activity under the
 * app's Application, lets the main looper run, follows the screens it opens, and prints the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // No property means moliao; any other unknown value fails before anything is seeded.
        String app = System.getProperty("app", "moliao");
        Class<? extends Activity> launcher;
        switch (app) {
            case "moliao":
                launcher = startMoliao();
                break;
            case "friendcircle":
                launcher = startFriendCircle();
                break;
            default:
                throw new IllegalArgumentException("-Dapp=moliao or -Dapp=friendcircle, not " + app);
        }
        // setup() takes the activity through create, start and resume, so its first screen is laid
        // out before the looper runs.
        Activity screen = Robolectric.buildActivity(launcher).setup().get();
        for (int second = 0; second < 10; second++) {
            // Each round moves the looper clock on by a second so that delayed posts fire. It then
            // sleeps 200 ms of real time so work on other threads can post back, and runs what
            // they posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // At most one started intent is taken per round, and an intent with no component is
            // skipped. A followed screen replaces the one that will be printed.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * The server stand-in with one account, and a user who agreed to the privacy terms on an earlier
     * start and allows the phone-state permission.
     */
    private static Class<? extends Activity> startMoliao() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new BackendServer(app.getString(R.string.aml_base_url)).addUser("13800000000", "123456", "小莫");
        PrefsStore.getInstance().putBoolean("SAVE_PRIVACY", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return QidongActivity.class;
    }

    private static Class<? extends Activity> startFriendCircle() throws Exception {
        FriendCircleBackend.start(RuntimeEnvironment.getApplication());
        System.out.println("MariaDB: schema applied; image host: " + FriendCircleBackend.FOLDER);
        return LoginActivity.class;
    }

    private static void print(View view, String indent) {
        // A view that is not visible is left out together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // An id that has no resource entry name is printed as its number instead.
                id = view.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (Resources.NotFoundException e) {
                id = view.getId() + " ";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line holds the id, the class name and, for a TextView, its text in quotes, indented
        // two spaces per level.
        System.out.println(indent + id + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
