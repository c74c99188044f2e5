/*
 * Base for push providers, where initialize must run before params or mContext are read, since
 * both are lateinit and throw until set.
 */
package com.example.modelsbasislibrary.push

import android.app.Application
import android.content.Context

abstract class BasePushProvider : PushInterface {
    lateinit var params: HashMap<String, String>
    lateinit var mContext: Context
    open fun initialize(application: Application?, context: Context, params: HashMap<String, String>?) {
        // Falls back to the given context when no Application is passed.
        this.mContext = application?.applicationContext ?: context
        this.params = params ?: HashMap()
    }

    open fun setPushListener(listener: PushInterface.OnPushListener) {
    }
}
