/*
 * The fix is the newest last-known location among enabled providers; it gives code 12 without
 * either location permission and 4 when there is no fix or the place data is empty.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

/**
 * Stand-in for AMap's location client: the fix is the device's last known location (as its
 * location settings give it), and its city is that of the nearest place in the stand-in's place
 * data (see PoiSearch). The listener hears once, on the main thread.
 */
public class AMapLocationClient {

    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * One fix per call, unlike AMap's client, which by default keeps sending fixes until stopped.
     */
    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        });
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(12, 0, 0, null, null);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        PoiItem near = best == null ? null : PoiSearch.nearest(best.getLatitude(), best.getLongitude());
        if (near == null) {
            return new AMapLocation(4, 0, 0, null, null);
        }
        return new AMapLocation(0, best.getLatitude(), best.getLongitude(), near.getCity(), near.getCityCode());
    }
}
