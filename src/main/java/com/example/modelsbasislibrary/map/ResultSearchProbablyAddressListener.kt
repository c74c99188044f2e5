/*
 * Callback for tip searches: success flag, optional error, SearchTip results.
 */
package com.example.modelsbasislibrary.map

interface ResultSearchProbablyAddressListener {

    fun onResultListener(
        isGetSearch: Boolean,
        error: String? = null,
        beanList: List<SearchTip>? = null
    )

}
