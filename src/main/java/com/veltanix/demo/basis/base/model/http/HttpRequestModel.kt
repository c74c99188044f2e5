package com.veltanix.demo.basis.base.model.http

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.veltanix.demo.basis.base.model.BaseModel
import com.veltanix.demo.basis.base.model.RequestListener
import com.veltanix.demo.basis.base.TrustApplication
import com.veltanix.retrofit.net.ApiClient
import com.veltanix.retrofit.net.ApiRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs requests through [ApiRequest]: [request] posts the params as a JSON body, [requestAlt] as a
 * multipart form; the answer is parsed with Gson into the given class on the main thread.
 * `type` selects ApiRequest's client (0 plain, 1 and 2 SSL).
 */
class HttpRequestModel : BaseModel {
    private val gson = Gson()

    override fun <T> request(url: String, type: Int, params: HashMap<String, Any>?, listener: RequestListener, clazz: Class<T>) {
        // an org.json value (a profile's "user") goes in as the JSON it holds
        val body = (params ?: HashMap<String, Any>()).mapValues { (_, v) -> if (v is JSONObject || v is JSONArray) JsonParser.parseString(v.toString()) else v }
        val request = ApiRequest.newBuilder().setUrl(url).setJsonBody(gson.toJson(body)).build(type)
        deliver(request.post(), listener, clazz)
    }

    override fun <T> requestAlt(url: String, type: Int, params: HashMap<String, Any>?, listener: RequestListener, clazz: Class<T>) {
        val request = ApiRequest.newBuilder().setUrl(url).setParams(params).build(type)
        deliver(request.upload(), listener, clazz)
    }

    /** Sends [call] with the shared headers as they are now: the next call changes them before this one is sent. */
    private fun <T> deliver(call: io.reactivex.Observable<String>, listener: RequestListener, clazz: Class<T>) {
        val headers = ApiClient.headers.build()
        io.reactivex.Observable.defer { ApiClient.callHeaders.set(headers); call }
            .doFinally { ApiClient.callHeaders.remove() }
            .subscribeOn(Schedulers.io())
            .map { body -> gson.fromJson(body, clazz) as Any }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.onSuccess(it) }, { listener.onFailure(it) })
    }

    /** Saves the body from byte [start] on into [path] (the app's files folder when empty). */
    override fun download(url: String, start: Long, path: String, params: HashMap<String, Any>, listener: RequestListener.DownloadListener) {
        val file = if (path.isEmpty()) File(TrustApplication.context.filesDir, url.substringAfterLast('/')) else File(path)
        ApiRequest.newBuilder().setUrl(url).build(0).download(start)
            .subscribeOn(Schedulers.io())
            .map { body -> body.byteStream().use { input -> java.io.FileOutputStream(file, start > 0).use { input.copyTo(it) } }; file }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.onFinish(it) }, { listener.onError(it.message) })
    }
}
