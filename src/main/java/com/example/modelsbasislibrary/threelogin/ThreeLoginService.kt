/*
 * Provides a base third-party login provider in which init, prepare, onResume, onPause,
 * onActivityResult, release and the three authorize methods have empty bodies, so a subclass
 * overrides only the steps it needs. attachBaseApplication or attachApplication store the
 * application context in mContext. Login results go back through the LoginCallback passed to an
 * authorize method.
 */
package com.example.modelsbasislibrary.threelogin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

open class ThreeLoginService : ThreeLoginInterface {

    /**
     * Lateinit, so reading it before attachBaseApplication or attachApplication has run throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mContext: Context

    override fun init(context: Context?) {
    }

    open fun attachBaseApplication(contex: Application){
        mContext = contex.applicationContext
    }

    open fun attachApplication(context: Application){
        this.mContext = context.applicationContext
    }

    open fun prepare(contex: Context){}

    open fun onResume(contex: Context){}

    open fun onPause(contex: Context){}

    open fun onActivityResult(contex: Context,requestCode:Int,resultCode:Int,data: Intent?){}

    open fun authorize(activity: Activity,listener: ThreeLoginInterface.LoginCallback){}

    open fun authorizeSecond(activity: Activity,listener: ThreeLoginInterface.LoginCallback){}

    open fun authorizeThird(activity: Activity,listener: ThreeLoginInterface.LoginCallback){}

    open fun release(contex: Context){}
}
