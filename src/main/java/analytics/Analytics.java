/*
 * Sends one named event to Umeng analytics, using the application context.
 */
package analytics;

import com.umeng.analytics.MobclickAgent;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

/**
 * Counts the app's events through Umeng's analytics.
 */
public class Analytics {

    public static void track(String eventId) {
        MobclickAgent.onEvent(FriendsCircleApplication.context, eventId);
    }
}
