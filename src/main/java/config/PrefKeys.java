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

    // the last location fix
    public static void setLongitude(float longitude) {
        PrefsStore.getInstance().putString("LONGITUDE", String.valueOf(longitude));
    }

    public static float getLongitude() {
        return toFloat(PrefsStore.getInstance().getString("LONGITUDE"));
    }

    public static void setLatitude(float latitude) {
        PrefsStore.getInstance().putString("LATITUDE", String.valueOf(latitude));
    }

    public static float getLatitude() {
        return toFloat(PrefsStore.getInstance().getString("LATITUDE"));
    }

    public static void setCity(String city) {
        PrefsStore.getInstance().putString("CITY", city);
    }

    public static String getCity() {
        return PrefsStore.getInstance().getString("CITY");
    }

    public static void setCityCode(String cityCode) {
        PrefsStore.getInstance().putString("CITY_CODE", cityCode);
    }

    private static float toFloat(String value) {
        return value.isEmpty() ? 0 : Float.parseFloat(value);
    }

    /** The key of a setting of the signed-in user's own. */
    public static String userKey(String key) {
        return key + "_" + UserSession.getUserId();
    }
}
