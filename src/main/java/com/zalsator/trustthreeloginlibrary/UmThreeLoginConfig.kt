/*
 * Wraps UMShareAPI to fetch a user's profile from QQ, Sina Weibo or WeChat and report it through a
 * ResultListener. Each login method stores the platform, listener, key and activity in fields that
 * the single shared authListener reads when the SDK calls back, so a later login overwrites the
 * state of an earlier one. On success the authorization is deleted again via logout; on cancel or
 * error the stored activity is only cleared.
 */
package com.zalsator.trustthreeloginlibrary

import android.app.Activity
import android.content.Context
import android.util.Log

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class UmThreeLoginConfig(context: Context) {
    private var activity: Activity? = null

    private var platform: SHARE_MEDIA? = null
    private var listener: ResultListener? = null
    private val wxKey = "wx"
    private val qqKey = "qq"
    private val sinaKey = "sina"
    /**
     * Reported as partner on success; it stays qqKey until a login method sets it.
     */
    private var currentKey = qqKey

    private val canonicalName = UmThreeLoginConfig::class.java.canonicalName!!

    private val shareApi: UMShareAPI?

    private val authListener = object: UMAuthListener {
        override fun onComplete(media: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
            Log.d(canonicalName,"onComplete "+currentKey)
            // A null data map ends the flow silently: there is no listener call and no logout, so
            // the activity stays stored.
            data?.let {
               listener?.onSuccess(currentKey,data)
                logout()
         }
        }

        // On cancel the listener is told through onError2.
        override fun onCancel(media: SHARE_MEDIA?, action: Int) {
            listener?.onError2("授权取消")
            this@UmThreeLoginConfig.activity = null
            Log.d(canonicalName,"onCancel")
        }

        override fun onError(media: SHARE_MEDIA?, action: Int, t: Throwable?) {
            // WeChat with action 0 yields the install-WeChat prompt and other WeChat errors yield
            // the throwable text; QQ and Sina prefix that text, so a QQ error t gives "qq"
            // followed by t's text.
            var msg:String = when(media){
                SHARE_MEDIA.WEIXIN ->
                    if(action == 0){
                        "请先安装微信"
                    }else{
                        t.toString()
                    }
                SHARE_MEDIA.QQ -> "qq"+t
                SHARE_MEDIA.SINA -> "授权失败"+t

                else ->
                    t.toString()
            }

            listener?.onError2(msg)
            Log.d(canonicalName,"onError $media action $action t  $t")
            this@UmThreeLoginConfig.activity = null
        }

        override fun onStart(media: SHARE_MEDIA?) {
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
            // Revokes the platform's grant using the stored activity, then clears it; if cancel or
            // error already cleared the activity, nothing happens.
            shareApi?.deleteOauth(this@UmThreeLoginConfig.activity,platform, authListener)
            activity = null
        }
    }


    companion object {

        private var instance: UmThreeLoginConfig? = null

        /**
         * Lazily builds one shared instance; only the first context passed is used, and later ones
         * are ignored.
         */
        fun getInstance(context: Context): UmThreeLoginConfig {

            if(instance==null){
                instance = UmThreeLoginConfig(context)
            }
            return instance!!

        }
    }


    interface ResultListener {
        fun onSuccess(partner:String,map:MutableMap<String,String>)

        fun onError2(error: String)
    }
}
