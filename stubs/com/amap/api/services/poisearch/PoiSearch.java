// Stands in for AMap's com.amap.api.services.poisearch.PoiSearch: keyword search over the stand-in place list,
// paged (page numbers from 1), delivered on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * The category argument is ignored, so results are not narrowed by place type as AMap's
         * search narrows them.
         */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public int getPageSize() { return pageSize; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        List<PoiItem> all = StandInPlaces.find(query.query, query.city);
        int from = Math.min(all.size(), (Math.max(query.pageNum, 1) - 1) * query.pageSize);
        final PoiResult result = new PoiResult(new ArrayList<>(all.subList(from, Math.min(all.size(), from + query.pageSize))));
        final OnPoiSearchListener l = listener;
        StandInPlaces.post(() -> { if (l != null) l.onPoiSearched(result, StandInPlaces.CODE_SUCCESS); });
    }
}
