/*
 * Thin wrapper over Umeng's SDK that configures analytics and share platforms and forwards
 * lifecycle and activity results. It holds no state; configurePlatforms also creates the shared
 * UmThreeLoginConfig instance.
 */
package com.zalsator.trustthreeloginlibrary

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI

object UmengHelper {
  fun init(key:String,application: Application,channelKey:String){
    UMConfigure.setLogEnabled(true);
    val ai = application.packageManager.getApplicationInfo(application.packageName,
      PackageManager.GET_META_DATA)
    // channelKey names a meta-data entry in the application's manifest; its value, not the key
    // itself, is passed to Umeng as the channel name.
    val cname=ai.metaData.getString(channelKey)

    UMConfigure.init(application.applicationContext, key, cname,
      UMConfigure.DEVICE_TYPE_PHONE, null);
  }
  fun preInit(key:String,application: Application,channelKey:String){
    UMConfigure.setLogEnabled(true);
    val ai = application.packageManager.getApplicationInfo(application.packageName,
      PackageManager.GET_META_DATA)
    val cname=ai.metaData.getString(channelKey)

    UMConfigure.preInit(application.applicationContext, key, cname);
  }

  fun configurePlatforms(context: Context, wxAppID: String, wxAppSecret: String,
                         qqAppId: String, qqAppSecret: String,
                         sinaAppId: String, sinaAppSecret: String,sinaCallBack:String){

    PlatformConfig.setWeixin(wxAppID,wxAppSecret)
    PlatformConfig.setQQZone(qqAppId,qqAppSecret)
    PlatformConfig.setSinaWeibo(sinaAppId,sinaAppSecret,sinaCallBack)
    // Creates the shared instance as a side effect; the returned object is not kept.
    UmThreeLoginConfig.getInstance(context)
  }

  fun onResume(context: Context){
    MobclickAgent.onResume(context);
  }

  fun onPause(context: Context){
    MobclickAgent.onPause(context)
  }

  fun onActivityResult(context: Context,requestCode: Int, resultCode: Int, data: Intent?){
    // Lets the share SDK finish authorization when the platform's activity returns.
    UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
  }
}
