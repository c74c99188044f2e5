package com.veltanix.demo.basis.base.model

/**
 * A model that serves requests: [request] / [requestAlt] answer through a [RequestListener] with an
 * object of the given class, [download] fetches a file.
 */
interface BaseModel {
    fun <T> request(url: String, type: Int, params: HashMap<String, Any>?, listener: RequestListener, clazz: Class<T>)

    fun <T> requestAlt(url: String, type: Int, params: HashMap<String, Any>?, listener: RequestListener, clazz: Class<T>)

    fun download(url: String, start: Long, path: String, params: HashMap<String, Any>, listener: RequestListener.DownloadListener)
}
