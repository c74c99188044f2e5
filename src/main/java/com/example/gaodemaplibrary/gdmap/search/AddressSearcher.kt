/*
 * Runs two asynchronous text searches against the AMap services SDK and turns their results into
 * the shared model types. searchTips builds an input-tips query and searchPois builds a paged POI
 * query. Each one attaches a private callback that wraps the caller's listener, so results arrive
 * later through that listener and are never returned. Both callbacks treat status 1000 as success
 * and pass any other code back as a "gd error:" message.
 */
package com.example.gaodemaplibrary.gdmap.search

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.example.modelsbasislibrary.map.ResultSearchDetailedAddressListener
import com.example.modelsbasislibrary.map.ResultSearchProbablyAddressListener
import com.example.modelsbasislibrary.map.SearchPoiItem
import com.example.modelsbasislibrary.map.SearchTip

/**
 * 地址搜索相关：Tips / POI。
 */
object AddressSearcher {

    fun searchTips(
        map: AMap?,
        context: Context?,
        address: String,
        city: String?,
        listener: ResultSearchProbablyAddressListener
    ) {
        val inputquery = InputtipsQuery(address, city)
        // Only the application context is handed to the SDK. When context is null, that null is
        // passed on unchanged.
        val inputTips = Inputtips(context?.applicationContext, inputquery)
        inputTips.setInputtipsListener(InputtipsCallback(listener))
        inputTips.requestInputtipsAsyn()
    }

    fun searchPois(
        map: AMap?,
        context: Context?,
        address: String,
        city: String?,
        pageSize: Int,
        pageNum: Int,
        listener: ResultSearchDetailedAddressListener
    ) {
        val query = PoiSearch.Query(address, "", city)
        query.pageSize = pageSize //poi页大小
        query.pageNum = pageNum //查询页码
        val search = PoiSearch(context?.applicationContext, query)
        // The page number also goes to the callback, so every converted item carries the page it
        // came from. For example, with pageNum 2, each item of that page is tagged with 2.
        search.setOnPoiSearchListener(PoiSearchCallback(pageNum, listener))
        search.searchPOIAsyn()
    }

    private class InputtipsCallback(
        private val listener: ResultSearchProbablyAddressListener
    ) : Inputtips.InputtipsListener {
        override fun onGetInputtips(list: MutableList<Tip>, status: Int) {
            if (status == 1000) {
                // Tips without a POI id or a point are dropped before conversion, which also keeps
                // the tip.point reads below from meeting null. If every tip is dropped, success is
                // still reported with an empty list.
                val infoList = list.filter { item ->
                    item.poiID != null && item.point != null
                }
                val results = ArrayList<SearchTip>()
                infoList.forEach { tip ->
                    results.add(
                        SearchTip(
                            tip.address,
                            tip.name,
                            tip.point.latitude,
                            tip.point.longitude
                        )
                    )
                }
                // On success the message argument is null and the list holds only the filtered
                // tips, in the SDK's order.
                listener.onResultListener(true, null, results)
            } else {
                listener.onResultListener(false, "gd error:$status")
            }
        }
    }

    private class PoiSearchCallback(
        private val pageNum: Int,
        private val listener: ResultSearchDetailedAddressListener
    ) : PoiSearch.OnPoiSearchListener {
        override fun onPoiSearched(result: PoiResult?, rCode: Int) {
            if (rCode == 1000) {
                if (result != null) {
                    val pois: ArrayList<PoiItem> = result.pois
                    val searchPoiItem = ArrayList<SearchPoiItem>()
                    // Each POI keeps the SDK's order, with snippet and title taken as address and
                    // name, and null in the fifth slot.
                    for (item in pois) {
                        searchPoiItem.add(
                            SearchPoiItem(
                                item.snippet,
                                item.title,
                                item.latLonPoint.latitude,
                                item.latLonPoint.longitude,
                                null,
                                pageNum
                            )
                        )
                    }
                    listener.onResultListener(true, null, searchPoiItem)
                } else {
                    // A success code with a null result is reported as a failure with its own
                    // no-results message, separate from the error-code branch below.
                    listener.onResultListener(false, "gd 没有搜索到相关结果")
                }
            } else {
                listener.onResultListener(false, "gd error:$rCode")
            }
        }

        override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
        }
    }
}
