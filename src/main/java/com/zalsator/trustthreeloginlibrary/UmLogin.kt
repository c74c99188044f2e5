/*
 * Routed third-party login service that sets up the Umeng SDK with the host application and offers
 * WeChat, Sina Weibo and QQ login through the three authorize methods. Each authorize call builds
 * a fresh UmThreeLoginConfig and relays its success or error to the caller's LoginCallback.
 * Lifecycle and activity-result callbacks are forwarded to UmengHelper, and exceptions from these
 * SDK calls are logged instead of thrown.
 */
package com.zalsator.trustthreeloginlibrary

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import com.alibaba.android.arouter.facade.annotation.Route
import com.example.modelsbasislibrary.threelogin.ThreeLoginInterface
import com.example.modelsbasislibrary.threelogin.ThreeLoginService

@Route(path = "/UmLogin/UmLogin")
class UmLogin : ThreeLoginService() {
    private fun log(msg: String) {
        Log.d(tag, "msg:$msg")
    }


    /**
     * Set only by initConfig, which is why each authorize method calls it first; reading it before
     * any login throws because it is lateinit.
     */
    protected lateinit var mUmThreeLoginConfig:UmThreeLoginConfig
    private val tag = UmLogin::class.java.simpleName!!

    /**
     * Full SDK init and platform keys go here, pairing with the preInit in attachBaseApplication;
     * a failure is only logged, so application startup carries on.
     */
    override fun attachApplication(contex: Application) {
        super.attachApplication(contex)
        try {
            UmengHelper.init( "YOUR_UMENG_APP_KEY",contex, "UMENG_CHANNEL");
            UmengHelper.configurePlatforms(contex, "YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET","YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY","YOUR_SINA_APP_KEY","YOUR_SINA_APP_SECRET",
                "https://sns.whalecloud.com/sina2/callback")

        }catch (e: Exception){
            Log.e(tag, e.toString());
        }
    }
    override fun attachBaseApplication(context: Application) {
        super.attachBaseApplication(context)
        try {
            UmengHelper.preInit( "YOUR_UMENG_APP_KEY",context, "UMENG_CHANNEL");
        }catch (e: Exception){
            Log.e(tag, e.toString());
        }
    }
    private fun initConfig() {
        // A new instance for every login, built from the service's mContext rather than the shared
        // getInstance object.
        mUmThreeLoginConfig = UmThreeLoginConfig(this.mContext)
    }

    override fun authorize(activity: Activity, listener: ThreeLoginInterface.LoginCallback) {
       initConfig()
        // partner is the platform key ("wx" here) and map holds the user info returned by the SDK.
        mUmThreeLoginConfig.loginWeixin(activity, object: UmThreeLoginConfig.ResultListener {
            override fun onSuccess(partner: String, map: MutableMap<String, String>) {
                log("resultUserinfo :" + partner)
                listener.onSuccess(partner,map)
            }

            override fun onError2(msg: String) {
                log("reusltError :" + msg)
                listener.onFailure(msg)
            }

        })
    }

    override fun authorizeSecond( activity: Activity,  listener: ThreeLoginInterface.LoginCallback) {
        initConfig()
        // Sina Weibo login; partner arrives as "sina".
        mUmThreeLoginConfig.loginSina(activity, object: UmThreeLoginConfig.ResultListener {
            override fun onSuccess(partner: String, map: MutableMap<String, String>) {
               log("resultUserinfo :" + partner)
                listener.onSuccess(partner,map)
            }

            override fun onError2(msg: String) {
                log("reusltError :" + msg)
                listener.onFailure(msg)
            }

        })
    }

    override fun authorizeThird(activity: Activity, listener: ThreeLoginInterface.LoginCallback) {
        initConfig()
        // QQ login; partner arrives as "qq".
        mUmThreeLoginConfig.loginQq(activity, object: UmThreeLoginConfig.ResultListener {
            override fun onSuccess(partner: String, map: MutableMap<String, String>) {
                log( "resultUserinfo :" + partner)
                listener.onSuccess(partner,map)
            }

            override fun onError2(msg: String) {
                log("reusltError :" + msg)
                listener.onFailure(msg)
            }

        })
    }

    override fun onResume(contex: Context) {
        super.onResume(contex)
        try {
            // Feeds Umeng analytics session tracking.
            UmengHelper.onResume(contex)
        } catch (e: Exception) {
            log(e.toString())
        }
    }

    override fun onPause(contex: Context) {
        super.onPause(contex)
        try {
            UmengHelper.onPause(contex)
        } catch (e: Exception) {
            log(e.toString())
        }
    }

    override fun onActivityResult(contex: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(contex,requestCode, resultCode, data)
        try {
            // The share SDK needs the platform's activity result to finish authorization and call
            // the UMAuthListener in UmThreeLoginConfig.
            UmengHelper.onActivityResult(contex, requestCode, resultCode, data)
        } catch (e: Exception) {
            log(e.toString())
        }
    }

}
