package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Not part of AMap's API. The served search SDK answers from AMap's servers, which can't be had
 * here, so the stand-ins GeocodeSearch and PoiSearch answer from this small list of places (around
 * Beijing's CBD, plus two in Shanghai): id, name, street address, province, city, district,
 * township, latitude, longitude.
 */
public final class StandInPlaces {
    static final String[][] PLACES = {
            {"B001", "国贸写字楼", "建国门外大街1号", "北京市", "北京市", "朝阳区", "建外街道", "39.9087", "116.4588"},
            {"B002", "星河小区", "建国路91号", "北京市", "北京市", "朝阳区", "建外街道", "39.9071", "116.4622"},
            {"B003", "朝阳实验幼儿园", "光华路15号", "北京市", "北京市", "朝阳区", "建外街道", "39.9131", "116.4567"},
            {"B004", "光华路小学", "光华路22号", "北京市", "北京市", "朝阳区", "呼家楼街道", "39.9158", "116.4610"},
            {"B005", "万象商场", "建国路甲6号", "北京市", "北京市", "朝阳区", "建外街道", "39.9049", "116.4530"},
            {"B006", "金台花园", "金台路2号", "北京市", "北京市", "朝阳区", "呼家楼街道", "39.9262", "116.4810"},
            {"B007", "双井文化广场", "东三环南路58号", "北京市", "北京市", "朝阳区", "双井街道", "39.8935", "116.4620"},
            {"B008", "东四十条幼儿园", "东四十条12号", "北京市", "北京市", "东城区", "东四街道", "39.9353", "116.4251"},
            {"S001", "徐家汇商场", "虹桥路1号", "上海市", "上海市", "徐汇区", "徐家汇街道", "31.1951", "121.4375"},
            {"S002", "徐汇实验幼儿园", "漕溪北路18号", "上海市", "上海市", "徐汇区", "徐家汇街道", "31.1910", "121.4382"},
    };

    private StandInPlaces() {
    }

    /** The place as a search result. */
    public static PoiItem poi(String[] p) {
        PoiItem item = new PoiItem(p[0], point(p), p[1], p[2]);
        item.setCityName(p[4]);
        item.setAdName(p[5]);
        return item;
    }

    public static LatLonPoint point(String[] p) {
        return new LatLonPoint(Double.parseDouble(p[7]), Double.parseDouble(p[8]));
    }

    /** Places whose name or address holds the keyword (any, if empty), within radius metres of centre (if given), nearest first. */
    public static List<String[]> find(String keyword, final LatLonPoint centre, int radius) {
        List<String[]> out = new ArrayList<String[]>();
        for (String[] p : PLACES) {
            boolean named = keyword == null || keyword.isEmpty() || p[1].contains(keyword) || p[2].contains(keyword);
            if (named && (centre == null || metres(centre, point(p)) <= radius)) {
                out.add(p);
            }
        }
        if (centre != null) {
            Collections.sort(out, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    return Double.compare(metres(centre, point(a)), metres(centre, point(b)));
                }
            });
        }
        return out;
    }

    /** Great-circle distance in metres. */
    public static double metres(LatLonPoint a, LatLonPoint b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dLa = la2 - la1, dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
