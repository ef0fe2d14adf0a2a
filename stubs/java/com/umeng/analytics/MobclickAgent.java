package com.umeng.analytics;

/**
 * Stand-in for Umeng's MobclickAgent (analytics): how pages are counted. Nothing is counted or
 * sent from here.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    /** An event of the app: nothing is counted or sent from here. */
    public static void onEvent(android.content.Context context, String eventId) {
    }
}
