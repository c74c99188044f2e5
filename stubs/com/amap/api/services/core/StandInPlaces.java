// Stand-in only (no AMap counterpart): the small built-in place list the stand-in search, input tips and reverse
// geocoding answer from (GCJ-02 points), with the keyword/city match, nearest place and main-thread delivery
// they share.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class StandInPlaces {
    public static final int CODE_SUCCESS = 1000;

    public static final List<PoiItem> PLACES = Arrays.asList(
            place("B000A60DA1", 39.908692, 116.397477, "天安门广场", "东城区长安街", "北京市"),
            place("B000A7BD6C", 39.916345, 116.397155, "故宫博物院", "东城区景山前街4号", "北京市"),
            place("B000A83M61", 39.999982, 116.275461, "颐和园", "海淀区新建宫门路19号", "北京市"),
            place("B000A816R6", 39.942729, 116.434446, "北京东直门地铁站", "东城区东直门内大街", "北京市"),
            place("B00155G2H8", 31.239703, 121.499755, "东方明珠广播电视塔", "浦东新区世纪大道1号", "上海市"),
            place("B00155L3M5", 31.233015, 121.475164, "人民广场", "黄浦区人民大道", "上海市"),
            place("B00155MZ9A", 31.197646, 121.336319, "上海虹桥站", "闵行区申贵路1500号", "上海市"),
            place("B0FFFAB6J2", 22.543096, 114.057865, "深圳市民中心", "福田区福中三路", "深圳市"),
            place("B02F37T1T3", 22.533013, 113.930476, "深圳湾公园", "南山区滨海大道", "深圳市"),
            place("B00140P6D0", 23.109018, 113.324524, "广州塔", "海珠区阅江西路222号", "广州市"),
            place("B0FFG3UCQ2", 30.246026, 120.150645, "西湖", "西湖区龙井路1号", "杭州市"));

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static PoiItem place(String id, double lat, double lng, String name, String address, String city) {
        return new PoiItem(id, new LatLonPoint(lat, lng), name, address, city);
    }

    /** Places whose name or address holds the keyword (any case), in the given city when one is given. */
    public static List<PoiItem> find(String keyword, String city) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem p : PLACES) {
            boolean named = p.getTitle().toLowerCase(Locale.ROOT).contains(k) || p.getSnippet().toLowerCase(Locale.ROOT).contains(k);
            boolean inCity = city == null || city.isEmpty() || p.getCityName().startsWith(city) || city.startsWith(p.getCityName());
            if (!k.isEmpty() && named && inCity) found.add(p);
        }
        return found;
    }

    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        for (PoiItem p : PLACES) {
            if (best == null || metres(point, p.getLatLonPoint()) < metres(point, best.getLatLonPoint())) best = p;
        }
        return best;
    }

    public static float metres(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }

    /** Answers arrive later on the main thread, as the asynchronous SDK calls do. */
    public static void post(Runnable answer) {
        MAIN.post(answer);
    }
}
