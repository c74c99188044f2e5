package com.zalsator.trustthreeloginlibrary

import android.app.Activity
import android.content.Context
import android.util.Log

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Holds one login at a time. Each login call overwrites the platform, listener, key and activity.
 */
class UmThreeLoginConfig(context: Context) {
    private var activity: Activity? = null

    private var platform: SHARE_MEDIA? = null
    private var listener: ResultListener? = null
    private val wxKey = "wx"
    private val qqKey = "qq"
    private val sinaKey = "sina"
    /**
     * Stays "qq" until a login call sets it.
     */
    private var currentKey = qqKey

    private val canonicalName = UmThreeLoginConfig::class.java.canonicalName!!

    private val shareApi: UMShareAPI?

    private val authListener = object: UMAuthListener {
        override fun onComplete(p0: SHARE_MEDIA?, p1: Int, maw: MutableMap<String, String>?) {
            Log.d(canonicalName,"onComplete "+currentKey)
            // A null map gives no success callback and no logout.
            maw?.let {
               listener?.onSuccess(currentKey,maw)
                // After success the authorization is deleted, but only while activity is still
                // set.
                logout()
         }
        }

        // On cancel the listener is told through onError2.
        override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
            listener?.onError2("授权取消")
            this@UmThreeLoginConfig.activity = null
            Log.d(canonicalName,"onCancel")
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
            var msg:String = when(p0){
                SHARE_MEDIA.WEIXIN ->
                    if(p1 == 0){
                        "请先安装微信"
                    }else{
                        p2.toString()
                    }
                SHARE_MEDIA.QQ -> "qq"+p2
                SHARE_MEDIA.SINA -> "授权失败"+p2

                else ->
                    p2.toString()
            }

            listener?.onError2(msg)
            Log.d(canonicalName,"onError $p0 action $p1 t  $p2")
            // Clearing activity makes a later logout do nothing.
            this@UmThreeLoginConfig.activity = null
        }

        override fun onStart(p0: SHARE_MEDIA?) {
            Log.d(canonicalName,"onStart")
        }
    }

    init {
        shareApi =  UMShareAPI.get(context)
    }


    //qq登陆
    fun loginQq(activity: Activity,listener: ResultListener) {
        this.platform = SHARE_MEDIA.QQ
        this.listener = listener
        this.currentKey = qqKey
        this.activity = activity
        this.shareApi?.getPlatformInfo(activity,platform, authListener)
    }


    fun loginSina(activity: Activity,listener: ResultListener) {
        this.platform = SHARE_MEDIA.SINA
        this.listener = listener
        this.currentKey = sinaKey
        this.activity = activity
        this.shareApi?.getPlatformInfo(activity,platform, authListener)
    }

    //微信登陆
    fun loginWeixin(activity: Activity,listener: ResultListener) {
        this.platform = SHARE_MEDIA.WEIXIN
        this.listener = listener
        this.currentKey = wxKey
        this.activity = activity
        this.shareApi?.getPlatformInfo(activity,platform, authListener)
    }

    fun logout() {
        activity?.apply {
            // Inside apply, activity still refers to this class's field, so it is cleared after
            // deleteOauth.
            shareApi?.deleteOauth(this@UmThreeLoginConfig.activity,platform, authListener)
            activity = null
        }
    }


    companion object {

        private var instance: UmThreeLoginConfig? = null

        /**
         * The first context is kept and later ones are ignored.
         */
        fun getInstance(context: Context): UmThreeLoginConfig {

            if(instance==null){
                instance = UmThreeLoginConfig(context)
            }
            return instance!!

        }
    }


    /**
     * partner is one of "wx", "qq" or "sina".
     */
    interface ResultListener {
        fun onSuccess(partner:String,map:MutableMap<String,String>)

        fun onError2(error: String)
    }
}
