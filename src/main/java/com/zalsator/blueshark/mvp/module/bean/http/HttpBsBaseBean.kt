package com.zalsator.blueshark.mvp.module.bean.http

/**
 * Open generic envelope where subclasses fix T; getData returns that payload, or null before
 * setData runs.
 */
open class HttpBsBaseBean<T> {
    internal var state: String? = null
    internal var state_info: String? = null
    internal var data: T? = null

    // Public accessors: values may be read as null, but setters take non-null strings
    fun getState(): String? = state

    fun setState(state: String) {
        this.state = state
    }

    fun getState_info(): String? = state_info

    fun setState_info(state_info: String) {
        this.state_info = state_info
    }

    fun getData(): T? = data

    fun setData(data: T) {
        this.data = data
    }
}
