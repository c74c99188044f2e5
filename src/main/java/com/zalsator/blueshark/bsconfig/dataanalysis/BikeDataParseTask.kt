/*
 * Parses a JSON payload off the main thread, may start an upload, and then caches the payload on
 * the main thread under its path. run is the entry point and skips a null payload. parsePayload
 * builds a one-shot Observable whose emitted path reaches save in the observer.
 */
package com.zalsator.blueshark.bsconfig.dataanalysis

import com.zalsator.blueshark.bsconfig.BsConstants
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class BikeDataParseTask(val payload: String?) : Runnable {
    override fun run() {
        payload?.let {
            parsePayload()
        }
    }

    private fun parsePayload() {
        // The header field holds JSON text, so it is parsed a second time into its own object. Any
        // parse error here goes to onError, which does nothing, so no cache write happens.
        Observable.create(ObservableOnSubscribe<String> { emitter ->
            val jsonObject = JSONObject(payload)
            val headerObj = JSONObject(jsonObject.getString("header"))
            val ack = headerObj.getInt("ack")
            val path = jsonObject.getString("path")
            if (ack == BsConstants.ACK_UPLOAD) {
                DataAnalysis.getInstance().upload(BsConstants.UPLOAD_PATH_PREFIX + path, headerObj.getString("uuid"), BsConstants.UPLOAD_TYPE)
            }
            emitter.onNext(path)

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Any) {
                        save(t as String)
                    }

                    override fun onError(e: Throwable) {
                    }

                    fun save(data: String) {
                        // payload is non-null here because parsePayload is only reached through
                        // the null check in run. The emitted path is the key for the whole raw
                        // payload.
                        CacheWriterHolder.getInstance().write(data, payload!!)
                    }
                })
    }
}
