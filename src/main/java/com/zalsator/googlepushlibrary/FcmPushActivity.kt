/*
 * Base screen for push content. After setting the subclass's layout, it reads the launch intent
 * once and routes it. Intents flagged "isReception" pass only their extras string to onReception,
 * and all others pass their title, body and extras to onNotification.
 */
package com.zalsator.googlepushlibrary

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity

abstract class FcmPushActivity :AppCompatActivity() {
    companion object {
        private var titleKey = "title"
        private var bodyKey = "body"
        private var extrasKey = "extras"
        private val tag = FcmPushActivity::class.java.canonicalName!!
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
    }

    /**
     *  初始化数据，根据 isReception 标记分发给 onReception 或 onNotification
     */
    private fun initData() {
        val extras = intent.extras
        Log.d(tag, "initData")
        // A missing flag defaults to false, so such intents take the notification path.
        val isReception: Boolean = intent.getBooleanExtra("isReception", false)
        if (isReception) {
            onReception(intent.getStringExtra(extrasKey))
        } else {
            // Extras are logged through getString, which gives null for values that are not
            // strings.
            extras?.keySet()?.forEach {
                Log.d(tag, " it.toString() :$it | ${extras.getString(it)}")
            }
            Log.d(tag, " intent.data.toString() :${intent.data}")
            Log.d(tag, " intent.dataString() :${intent.dataString}")
            onNotification(
                intent.getStringExtra(titleKey),
                intent.getStringExtra(bodyKey),
                intent.getStringExtra(extrasKey))
        }
    }

    abstract fun onReception(extras: String?)
    abstract fun onNotification(title: String?, body: String?, extras: String?)
    abstract fun getLayoutId(): Int

}
