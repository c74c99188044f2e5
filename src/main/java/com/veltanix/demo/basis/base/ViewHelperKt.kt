/*
 * Top-level UI helpers: throttled click forwarding, a custom-layout toast that can be requested
 * from any thread, a restart into the app's start-up screen, and reads of boolean manifest
 * meta-data. isInternational, built on getMetaBoolean, is what the module lookups use to skip the
 * login and push services.
 */
package com.veltanix.demo.basis.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding2.view.RxView
import com.veltanix.demo.basis.R
import com.veltanix.demo.basis.trust.utils.TrustAppUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 过滤重复的点击事件
 */
@SuppressLint("CheckResult")
fun setOnClick(v: View, listener: View.OnClickListener, timeMillis: Long = 1000L) {
    // Same throttling as baseSetOnClick, with the interval in milliseconds.
    RxView.clicks(v)
        .throttleFirst(timeMillis, TimeUnit.MILLISECONDS)//防止按钮多次点击，设置点击间隔
        .subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                listener.onClick(v)
            }
        })
}

/**
 * toast吐司  方法
 *
 * @param str
 */
fun showToastAsync(str: String?) {
    // Emission happens on an io thread and delivery on the main thread, where the toast is
    // created, so callers may use any thread.
    Observable.create(object : ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            // A null string emits nothing, so no toast is shown.
            if (str != null) {
                emitter.onNext(str)
            }
        }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object :
        Observer<String> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: String) {
            val context = TrustAppUtils.getContext()
            com.veltanix.demo.basis.base.makeToast(context, t)
        }

        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    })
}

@SuppressLint("InflateParams")
fun makeToast(ctx: Context, str: String): Toast {
    val toast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT)
    // Inflated without a parent, hence the suppressed lint warning. The layout must contain
    // toast_msg_tv.
    val view = LayoutInflater.from(ctx).inflate(R.layout.toast_layout, null)
    val mMsgTv = view.findViewById<TextView>(R.id.toast_msg_tv)
    mMsgTv.text = str
    toast.view = view
    toast.show()
    return toast
}

/**
 * 跳转到app初始化页面
 */
fun launchStartUp(context: Context){
    val intent = Intent()
    // Implicit intent: for package com.example.app the action is com.example.app.StartUpActivity,
    // which some activity must declare in its intent filter.
    intent.action = context.packageName + ".StartUpActivity"
    // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes the activities
    // of the existing task.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}
/**
 * True only when the manifest meta-data appIsInternational is true.
 */
fun isInternational():Boolean{
    return getMetaBoolean("appIsInternational")
}
fun getMetaBoolean(channelKey: String):Boolean{
    val context = TrustAppUtils.getContext()
    // Returns false when the app has no meta-data or the key is absent.
    val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

    //获取applicationInfo中meta-data节点下的值
    return appInfo.metaData?.getBoolean(channelKey) ?: false
}
fun getString2(stringId:Int,msg:String):String{
    // stringId must name a format string with one argument. For example, "Hello %1$s" with msg
    // "world" gives "Hello world".
    return TrustApplication.context.getString(stringId,msg)
}
