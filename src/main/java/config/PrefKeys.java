package config;

import session.UserSession;
import storage.PrefsStore;

/**
 * The settings the server's home config hands the app, and the user's own, kept in PrefsStore.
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

    /**
     * The key of a value kept for the signed-in user only.
     */
    public static String userKey(String key) {
        return key + "_" + UserSession.getUserId();
    }

    /** The list filters: gender 0 all, 1 men, 2 women; ages 18-50; distance in km, 100 no limit. */
    public static int getGenderFilter() {
        return getInt("FILTER_GENDER", 0);
    }

    public static void setGenderFilter(int gender) {
        putInt("FILTER_GENDER", gender);
    }

    public static int getMinAge() {
        return getInt("FILTER_MIN_AGE", 18);
    }

    public static void setMinAge(int age) {
        putInt("FILTER_MIN_AGE", age);
    }

    public static int getMaxAge() {
        return getInt("FILTER_MAX_AGE", 50);
    }

    public static void setMaxAge(int age) {
        putInt("FILTER_MAX_AGE", age);
    }

    public static int getDistance() {
        return getInt("FILTER_DISTANCE", 100);
    }

    public static void setDistance(int km) {
        putInt("FILTER_DISTANCE", km);
    }

    private static int getInt(String key, int defaultValue) {
        String value = PrefsStore.getInstance().getString(userKey(key));
        return value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    private static void putInt(String key, int value) {
        PrefsStore.getInstance().putString(userKey(key), String.valueOf(value));
    }

    /** The user id of the online customer service: the first of the home config's. */
    public static String getServiceUserId() {
        return PrefsStore.getInstance().getString("CUSTOMER_SERVERS").split(",")[0];
    }
}
