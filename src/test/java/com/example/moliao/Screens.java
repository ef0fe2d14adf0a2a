/*
 * Drives app screens from Robolectric tests the way a user would. It taps after a one-second clock
 * advance, types, walks view trees for texts and matching views, and waits by idling the main
 * looper. It also opens activities from the intents the app started, recording each controller in
 * the shared OPENED list. close must run after each test: it ends those activities newest first
 * and empties the list. login chains these steps from the login screen to the main screen, and
 * lastCode reads codes back from the server's log.
 */
package com.example.moliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.activity.MainActivity;
import com.example.moliao.activity.UserLoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import moliao.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the screen tests do as the user: tap, type, read the screen, open the screen the app started.
 */
public final class Screens {

    /** The activities opened here, closed after each test so that they hear no later events. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * No instances; every member is static.
     */
    private Screens() {
    }

    /** Lets the main looper and the clock run until the condition holds, at most 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times. Each round sleeps 20 ms of real time so work on other threads can
        // progress, then advances the paused main looper 20 ms so posted callbacks run, about 5 s
        // in all. The condition is tested before each round, so one that already holds returns at
        // once.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last check after the loop makes a timeout fail the test with an assertion rather than
        // return quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** A tap a second after the last, as a user taps (the fast-click guard lets it through). */
    public static void click(View view) {
        // Advancing the clock before the tap puts it a second after any earlier one; the idle
        // after it runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /**
     * Sets the text directly, with no key events, so only listeners on text changes see it.
     */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    public static String text(View view) {
        // Throws ClassCastException for a view that is not a TextView; subclasses such as buttons
        // and edit boxes pass.
        return ((TextView) view).getText().toString();
    }

    /** The first view, in the order of the views, that matches. */
    public static View find(View view, Predicate<View> match) {
        // Depth-first with the parent tested before its children, so a matching container wins
        // over any matching child; null when nothing matches.
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static TextView find(View view, String text) {
        // Exact whole-text match; the cast holds because the predicate accepts only TextViews, and
        // the result is null when no view has that text.
        return (TextView) find(view, v -> v instanceof TextView && text.equals(text(v)));
    }

    public static TextView find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView(), false);
    }

    public static List<String> texts(View view) {
        return texts(view, false);
    }

    /** The texts of the views in their order: those shown, or with hidden ones too. */
    public static List<String> texts(View view, boolean hidden) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, since this returns before its children are
        // visited; INVISIBLE and GONE both count as hidden.
        if (!hidden && view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(text(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i), hidden));
        }
        return texts;
    }

    public static RecyclerView list(Activity screen) {
        // The first RecyclerView found depth-first in the window, or null when there is none.
        return (RecyclerView) find(screen.getWindow().getDecorView(), v -> v instanceof RecyclerView);
    }

    /** The rows of a list whose last item is its footer. */
    public static int rows(RecyclerView list) {
        // Item count minus the footer, e.g. 11 items give 10 rows; max keeps an empty adapter at 0
        // rather than -1.
        return Math.max(0, list.getAdapter().getItemCount() - 1);
    }

    /** The next activity the app started, as it was started. */
    public static Intent next() {
        // Pops the intent off the application's queue, so each started activity is returned once;
        // null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started, which must be of that screen. */
    public static Intent started(Class<? extends Activity> screen) {
        Intent next = next();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen the app started next, built with its intent. */
    public static <T extends Activity> T open(Class<T> screen) {
        // Consumes the next started intent, so calls must follow the order in which the app
        // started activities.
        return open(screen, started(screen));
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The class is loaded by the intent's component name, so the intent must name a
            // component.
            return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Recorded before setup, so a screen that throws while being set up is still in OPENED for
        // close.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        OPENED.add(controller);
        // setup runs the activity through create, start, postCreate, resume and visible before
        // returning it.
        return controller.setup().get();
    }

    /** Ends the activities opened since the last call, the last first. */
    public static void close() {
        // Copies and clears first, so the list starts empty for the next test even if one close
        // throws.
        List<ActivityController<?>> opened = new ArrayList<>(OPENED);
        OPENED.clear();
        // Newest first: screens end in the reverse of the order they were opened.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
    }

    /** Logs in with the phone and password on the login screen; the main screen it opens. */
    public static Activity login(BackendServer.User user) throws Exception {
        // A null intent builds the login screen with a default one.
        UserLoginActivity login = open(UserLoginActivity.class, null);
        // The taps come before the typing. cbRegister gets performClick directly, without the
        // one-second clock advance that click adds.
        click(login, R.id.tvChoosePswLogin);
        login.findViewById(R.id.cbRegister).performClick();
        type(login, R.id.etPhone, user.phone);
        type(login, R.id.etPsw, user.password);
        click(login, R.id.tvLogin);
        // peek leaves the intent in the queue, so open(MainActivity.class) consumes it next and
        // checks it is the main screen.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open(MainActivity.class);
    }

    /** The code of the last SMS the server sent to the phone (its log stands for the SMS gateway). */
    public static String lastCode(BackendServer server, String phone) {
        // Scans from the newest entry so the latest code wins when several were sent; the code is
        // the text after the last space, e.g. an entry ending " 4321" gives "4321".
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS to " + phone)) {
                return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
            }
        }
        // No entry for that phone fails the test.
        throw new AssertionError("no SMS to " + phone);
    }
}
