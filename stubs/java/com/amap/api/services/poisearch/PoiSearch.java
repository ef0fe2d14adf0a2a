/*
 * searchPOIAsyn filters on a new thread and posts one result to the main thread. The place list
 * loads once from the classpath, lazily and under a lock, and a missing or unreadable file throws
 * IllegalStateException.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for AMap's place search, over the small place list amap/pois.txt (city, city code,
 * latitude, longitude, title, description): the places of the query's city whose title or
 * description holds the keyword, within the bound if one is set, nearest first, by page. The
 * answer comes on the main thread with code 1000.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * The type argument is ignored, unlike AMap, which filters places by it.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages are counted from 1; 0 is the first page too. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private static List<PoiItem> places;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Thread(() -> {
            List<PoiItem> found = new ArrayList<>();
            for (PoiItem place : places()) {
                if ((query.city.isEmpty() || query.city.equals(place.getCity()))
                        && (place.getTitle().contains(query.keyword) || place.getSnippet().contains(query.keyword))
                        && (bound == null || bound.center.distanceTo(place.getLatLonPoint()) <= bound.radius)) {
                    found.add(place);
                }
            }
            // Without a bound, results keep file order.
            if (bound != null) {
                found.sort(Comparator.comparingDouble(p -> bound.center.distanceTo(p.getLatLonPoint())));
            }
            int from = Math.min(found.size(), (Math.max(query.pageNum, 1) - 1) * query.pageSize);
            PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onPoiSearched(result, 1000);
                }
            });
        }).start();
    }

    /** The place nearest to the point, or null when there are none. */
    public static PoiItem nearest(double latitude, double longitude) {
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        PoiItem nearest = null;
        for (PoiItem place : places()) {
            if (nearest == null || point.distanceTo(place.getLatLonPoint()) < point.distanceTo(nearest.getLatLonPoint())) {
                nearest = place;
            }
        }
        return nearest;
    }

    private static synchronized List<PoiItem> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("/amap/pois.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    if (!line.startsWith("#") && f.length == 6) {
                        places.add(new PoiItem(f[4], f[5], new LatLonPoint(Double.parseDouble(f[2]),
                                Double.parseDouble(f[3])), f[0], f[1]));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("amap/pois.txt", e);
            }
        }
        return places;
    }
}
