/*
 * Callback for detailed address searches: success flag, optional error, optional SearchPoiItem
 * results.
 */
package com.example.modelsbasislibrary.map

interface ResultSearchDetailedAddressListener {
    fun onResultListener(
        isGetSearch: Boolean,
        error: String? = null,
        beanList: List<SearchPoiItem>? = null
    )
}
