package com.veltanix.demo.basis.base.model

import java.io.File

/**
 * Result of one request: the parsed answer, the server's refusal, or a transport failure.
 */
interface RequestListener {
    fun onSuccess(data: Any?)

    fun onError(errorMsg: String?)

    fun onFailure(e: Throwable?)

    interface DownloadListener {
        fun onFinish(file: File)

        fun onError(errorMsg: String?)
    }
}
