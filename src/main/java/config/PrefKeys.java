package config;

import session.UserSession;
import storage.PrefsStore;

/**
 * The settings the server's home config hands the app, kept in PrefsStore.
 */
public class PrefKeys {

    public static void setMsgOverdue(int millis) {
        PrefsStore.getInstance().putString("MSG_OVERDUE", String.valueOf(millis));
    }

    public static void setCustomerServers(String customerServers) {
        PrefsStore.getInstance().putString("CUSTOMER_SERVERS", customerServers);
    }

    public static void setSecond(int second) {
        PrefsStore.getInstance().putString("SECOND", String.valueOf(second));
    }

    /** The key of a setting of the signed-in user's own. */
    public static String userKey(String key) {
        return key + "_" + UserSession.getUserId();
    }
}
