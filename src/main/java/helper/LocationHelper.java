/*
 * Starts an AMap location request on a new client built from the application context, and every
 * result goes to the caller's listener.
 */
package helper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

/**
 * Locates the device once through AMap; the listener hears the fix.
 */
public class LocationHelper {

    public static void setLocationListener(AMapLocationListener listener) {
        AMapLocationClient client = new AMapLocationClient(FriendsCircleApplication.context);
        client.setLocationListener(listener);
        // Locating starts only after the listener is set, so no result can arrive before it is
        // heard.
        client.startLocation();
    }
}
