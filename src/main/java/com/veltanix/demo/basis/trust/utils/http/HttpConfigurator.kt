/*
 * Uploads log files from TrustLogFileUtils to a server on a fixed interval. start records the
 * target address and headers once, then launches a background loop. Every 60 seconds the loop asks
 * the log manager for a file and posts it as a multipart form. The shared pendingFile field keeps
 * at most one upload in flight: it is set before the request and cleared in both callbacks. A JSON
 * reply with state "00" deletes the uploaded file.
 */
package com.veltanix.demo.basis.trust.utils.http

import android.content.Context
import android.util.Log
import com.veltanix.demo.basis.base.TrustApplication
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.TrustLogFileUtils
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

object HttpConfigurator {
private const val TAG = "TrustLogFileHttpUtils"
private var running: Boolean = false
/**
 * Makes repeat calls to start no-ops. setUploadParams and startUploadLoop can still be called
 * directly.
 */
private var started: Boolean = false
private var pendingFile: File? = null
private var uploadUrl: String? = null
private var uploadHeaders: Headers? = null

fun getContext(): Context = TrustApplication.context

fun getLogFileManager(): TrustLogFileUtils {
    return TrustLogFileUtils.getInstance().init(getContext())
}

fun start(url: String, path: String, headers: Headers) {
    if (!started) {
        started = true
        setUploadParams(url, path, headers)
        startUploadLoop()
    }
}

fun setUploadParams(url: String, path: String, headers: Headers) {
    // Joined by plain string concatenation, so any separating slash must already be in url or
    // path.
    uploadUrl = url + path
    uploadHeaders = headers
}

fun startUploadLoop() {
    running = true
    startThread()
}

private fun startThread() {

    thread {
        while (running) {
            // Sleeps before the first check, so nothing is uploaded until at least 60 seconds
            // after start.
            Thread.sleep(60000)

            val logFileManager = getLogFileManager()
            val logFile = logFileManager.getLogFile()

            if (logFile != null) {
                uploadToServer(logFile)
            }
        }
    }
}

private fun uploadToServer(file: File) {
    // Skips this pass while an earlier request is still waiting for its callback. The loop checks
    // again after its next sleep.
    if (pendingFile != null) {
        return
    }
    pendingFile = file
    val mOkHttpClient = OkHttpClient()
    val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)

    val requestBody = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart(
            "files", file.name, fileBody
        )
        .addFormDataPart("type", 2.toString())
        .addFormDataPart("class", 4.toString())
        .build()

    val request: Request = Request.Builder()
        .url(uploadUrl)
        .post(requestBody)
        .headers(uploadHeaders)

        .build()

    val call: Call = mOkHttpClient.newCall(request)
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.d(TAG, "e:$e")
            pendingFile = null
        }

        override fun onResponse(call: Call, response: Response) {

            val string = response.body()?.string()
            if (string != null) {
                Log.d(TAG, "onResponse:$string")
                if (TrustTools.checkIsJson(string)) {
                    val jsonObject = JSONObject(string)
                    //00-日志上传成功
                    if (jsonObject.optString("state") == "00") {
                        // Only a JSON reply whose state is "00" deletes the file. Any other reply
                        // leaves it on disk.
                        TrustLogFileUtils.getInstance().deleteFile(file.path)
                    }
                }
            }
            // Cleared whatever the reply, so a later loop pass may upload again.
            pendingFile = null
        }
    })
}
}
