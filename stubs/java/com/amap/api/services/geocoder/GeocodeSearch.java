package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StandInPlaces;

import java.util.List;

/**
 * Stand-in for AMap search SDK's GeocodeSearch (the served one asks AMap's servers, which can't be
 * had here); only the members this app calls. Reverse geocoding answers, on the main looper, with
 * the province, city, district and township of the nearest place of StandInPlaces within 10 km;
 * farther from all of them, with no address.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        List<String[]> near = StandInPlaces.find("", query.getPoint(), 10000);
        String[] p = near.isEmpty() ? null : near.get(0);
        final RegeocodeResult result = new RegeocodeResult(p == null ? null : new RegeocodeAddress(p[3], p[4], p[5], p[6]));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
