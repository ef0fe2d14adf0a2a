/*
 * Gathers one-line UI actions used across screens: toasts of fixed string resources, Glide picture
 * loading, clearing ImageViews, and permission and login prompts sent to the activity on top of
 * ActivityStack. It also has small date helpers. Toasts without a context use the application
 * context from FriendsCircleApplication, and an empty message shows nothing. The prompts skip the
 * activity step when nothing is on top.
 */
package ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.moliao.R;
import com.example.moliao.activity.UserLoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.telrirex.magicBeauty.FriendsCircleApplication;
import common.ActivityStack;
import common.ResUtil;
import permission.PermissionHelper;

public class UiHelper {

    public static void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(FriendsCircleApplication.context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showError() {
        showToast(ResUtil.getString(R.string.aml_tip_load_error));
    }

    /**
     * Lets go of what the views hold (their pictures) when their screen closes.
     */
    public static void release(View... views) {
        // Only ImageViews are touched; any other view passed in is left as it is.
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
        }
    }
    public static void showToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The data a screen was opened with is missing or wrong.
     */
    public static void showDataError() {
        showToast(ResUtil.getString(R.string.aml_tip_data_error));
    }

    public static void loadImage(Context context, ImageView view, String url) {
        // Glide ties the request to the given context's lifecycle, so a load started for an
        // activity stops when that activity is destroyed.
        Glide.with(context).load(url).into(view);
    }

    public static void loadImage(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).into(view);
    }

    /**
     * Asks the screen on top for the storage permission.
     */
    public static void requestStoragePermission() {
        Activity top = ActivityStack.top();
        if (top != null) {
            PermissionHelper.requestPermission(top, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** A picture by url or file path; errorRes where it cannot be loaded. */
    public static void loadImage(Context context, ImageView view, String url, int errorRes) {
        // errorRes is shown in place of a picture that fails to load.
        Glide.with(context).load(url).error(errorRes).into(view);
    }

    public static void showPermissionDenied() {
        showToast(ResUtil.getString(R.string.md_tip_permission_denied));
    }

    public static void showBusyTip() {
        showToast(ResUtil.getString(R.string.aml_tip_busy));
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The time of a date in the pattern, in ms; 0 when it is empty or does not parse. */
    public static long parseTime(String date, String pattern) {
        try {
            // An empty date returns 0 before any parsing. A new SimpleDateFormat on each call
            // means no instance is shared between threads.
            return TextUtils.isEmpty(date) ? 0 : new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Born at that time, one is 18 or older today. */
    public static boolean isAdult(long birthTime) {
        Calendar adult = Calendar.getInstance();
        adult.setTimeInMillis(birthTime);
        // Moves the birth time 18 years on and checks that it is not after now, so on the 18th
        // birthday the result turns true at the birth's own clock time.
        adult.add(Calendar.YEAR, 18);
        return !adult.after(Calendar.getInstance());
    }

    /** No one is signed in: the login screen opens over the screen on top. */
    public static void showLoginDialog() {
        showToast(ResUtil.getString(R.string.aml_tip_no_login));
        // The toast shows even when no activity is on top; only opening the login screen needs
        // one.
        if (ActivityStack.top() != null) {
            UserLoginActivity.start(ActivityStack.top());
        }
    }

    public static void loadAvatar(Context context, ImageView view, String url) {
        Glide.with(context).load(url).circleCrop().into(view);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getToday() {
        // The date is taken in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static void showCallFailed() {
        showToast(ResUtil.getString(R.string.aml_tip_call_failed));
    }
}
