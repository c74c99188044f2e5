/*
 * Route search callback; result items may be null, and onResultRoutesPathPos reports a position.
 */
package com.example.modelsbasislibrary.map

interface ResultSearchRoutesListener {
    fun onResultListener(
        isGetSearch: Boolean,
        error: String? = null,
        beanList: List<SearchRoutesItem?>? = null
    )

    fun onResultRoutesPathPos(pos: Int)
}
