/*
 * Base activity for the MVP screens. It forwards each lifecycle callback to a PresenterHolder,
 * keeps every fully created activity in a static list for bulk finishing, and turns clicks into
 * throttled calls to baseResultOnClick. onCreate sets a transparent status bar. When the activity
 * is recreated from saved state it restarts the app through launchStartUp; otherwise it sets the
 * layout, fixes the orientation, and calls initData2 before initViews. The presenter is injected
 * through setPresenter, and finishOnce runs onBeforeFinish once per instance, from onPause when
 * finishing or from onDestroy otherwise.
 */
package com.veltanix.demo.basis.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.jakewharton.rxbinding2.view.RxView
import com.veltanix.demo.basis.base.delegate.MvpCallback
import com.veltanix.demo.basis.base.delegate.PresenterHolder
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Activity基类
 */
abstract class TrustMVPActivtiy<V : BaseView, P : ProxyHolder<V>> : AppCompatActivity(), MvpCallback<V, P>, BaseView {
    /**
     * 当前Activity
     */
    protected var currentActivity: Activity? = null
        private set

    /**
     * Context
     */
    protected var currentContext: Context? = null
        private set
    private var presenter: P? = null

    /**
     * Created lazily in the getter with a weak reference to this activity. The getter never
     * returns null, so the !! uses below cannot fail.
     */
    private var presenterHelper: PresenterHolder<V, P>?=null
        get() {
            if (field == null) {
               field = PresenterHolder(WeakReference(this))
            }
            return field ?: PresenterHolder(WeakReference<MvpCallback<V, P>>(this))
        }

    /**
     * Set once onBeforeFinish has run, so finishOnce ignores later calls.
     */
    private var finishHandled: Boolean = false
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Holds the click subscriptions made by baseSetOnClick and setOnClickListeners.
     */
    private var disposables: MutableList<Disposable> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate. LAYOUT_FULLSCREEN with LAYOUT_STABLE lets
        // content draw under the status bar, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
        // statusBarColor to take effect.
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        super.onCreate(savedInstanceState)
        Log.d("base", "activity savedInstanceState:$savedInstanceState")
        // The holder receives the saved state on both paths, before the branch below.
        presenterHelper!!.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated, for example after process
        // death. The app restarts from its start-up screen and every listed activity is finished;
        // this one is never added to the list and gets no layout.
        if (savedInstanceState != null) {
            launchStartUp(this@TrustMVPActivtiy)
            finishAllActivities()
        } else {
            setContentView(getLayoutId())
            //取一次presenterHelper
            presenterHelper
            // On Android 8.0 a translucent or floating activity may not request a fixed
            // orientation. Such an activity has its manifest orientation reset to unspecified
            // instead of being forced to portrait.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()){
                clearFixedOrientation()
            }else{
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            currentActivity = this//获取当前Activity
            currentContext = this//获取Context
            // Only activities that reach this branch are listed, and onDestroy removes them.
            TrustMVPActivtiy.getActivityStack().add(currentActivity!!)
            // The subclass hooks run after the layout is set, data before views.
            initData2(savedInstanceState)
            initViews()
        }
    }

    /**
     * Applies the same Android 8.0 check to every orientation request, including those from
     * subclasses. Under that condition the request is dropped.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            //8.0系统下透明或浮动的Activity不设置方向
        } else {
            //适配之前的版本
            super.setRequestedOrientation(requestedOrientation)
        }
    }

    @SuppressLint("PrivateApi")
    private fun isTranslucent(): Boolean {
        var isTranslucent = false
        try {
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowAttrs = styleableClass.getField("Window").get(null) as IntArray
            val typedArray = this.obtainStyledAttributes(windowAttrs)
            val isTranslucentOrFloating = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            isTranslucentOrFloating.isAccessible = true
            isTranslucent = isTranslucentOrFloating.invoke(null, typedArray) as Boolean
            isTranslucentOrFloating.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isTranslucent
    }

    /**
     * Sets screenOrientation of the private mActivityInfo field to unspecified, so the manifest
     * orientation no longer applies. Returns false if the reflection fails.
     */
    private fun clearFixedOrientation(): Boolean {
        var result = false
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val activityInfo = field.get(this) as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun finishAllActivities() {
        // finish() does not remove entries at once; removal happens later in onDestroy. The loop
        // therefore does not change the list while walking it.
        for (activity in getActivityStack()) {
            activity.finish()
        }
    }

    /**
     * 结束除指定Activity之外的所有Activity
     */
    fun finishOtherActivities(activity1: Activity, otherActivity : Activity?,lastActivity : Activity?) {
        // Keeps activity1, otherActivity and, when non-null, lastActivity. For example, with the
        // list [A, B, C, D], finishOtherActivities(A, null, D) finishes B and C.
        for (acty in getActivityStack()) {
            if (acty != activity1 && acty != otherActivity) {
                if(lastActivity != null){
                    if(acty != lastActivity){
                        acty.finish()
                    }
                }else
                    acty.finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        presenterHelper!!.onStart()
    }

    override fun onRestart() {
        super.onRestart()
        presenterHelper!!.onRestart()
    }

    override fun onResume() {
        super.onResume()
        // getLoginService returns null for international builds, so the login service sees no
        // lifecycle calls there.
        getLoginService()?.onResume(this)
        presenterHelper!!.onResume()
    }

    /**
     * 单次执行finish相关的逻辑
     */
    open fun finishOnce(){
        // onBeforeFinish runs before the flag is set, so if it throws, a later call runs it again.
        if(finishHandled) return
        onBeforeFinish()
        finishHandled = true
    }

    /**
     * finish前的逻辑
     */
    open fun onBeforeFinish() {

    }

    override fun onStop() {
        super.onStop()
        presenterHelper!!.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (TrustMVPActivtiy.getActivityStack().contains(this)) {
            //将本界面移除
            TrustMVPActivtiy.getActivityStack().remove(this)
        }
        if(!disposables.isEmpty()){
            disposables.clear()
        }
        presenterHelper!!.onDestroy()
        // Covers activities destroyed without isFinishing being true in onPause, such as by a
        // configuration change. When onPause already ran finishOnce, this call does nothing.
        finishOnce()
    }

    override fun onPause() {
        super.onPause()
        getLoginService()?.onPause(this)
        presenterHelper!!.onPause()
        // A finishing activity runs onBeforeFinish here, earlier than onDestroy.
        if(isFinishing){
            finishOnce()
        }
    }

    override fun getPresenter(): P {
        // Throws if setPresenter has not been called. Use getPresenterOrNull when the presenter
        // may be absent.
        return presenter!!
    }

    /**
     * The cast is unchecked, so a subclass must implement V. Otherwise it fails only where the
     * result is used as V.
     */
    override fun getView(): V = this as V

    override fun getPresenterOrNull(): P ?{
        return presenter
    }

    override fun setPresenter(prensent: P) {
        this.presenter = prensent
    }

    protected abstract fun initData2(savedInstanceState: Bundle?)

    protected abstract fun initViews()

    protected abstract fun getLayoutId(): Int

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The subclass hook runs before the login service sees the result.
        onActivityResult2(requestCode, resultCode, data)
        getLoginService()?.onActivityResult(this, requestCode, resultCode, data)
    }

    @SuppressLint("CheckResult")
    protected fun baseSetOnClick(v:View,timeMillis: Long = 1000L ) {
        // throttleFirst passes the first click and drops the rest for timeMillis. With 1000 ms,
        // taps at 0, 400 and 1200 ms reach baseResultOnClick at 0 and 1200.
        disposables.add(
        RxView.clicks(v)
            .throttleFirst(timeMillis, TimeUnit.MILLISECONDS)//防止按钮多次点击，设置点击间隔
            .subscribe(object : Consumer<Any> {
                override fun accept(o: Any) {
                    baseResultOnClick(v)
                }
            })
        )
    }
    /** [baseSetOnClick] with the default interval, as the subclasses call it: `setOnClick(v)` or `v.setOnClick()`. */
    fun setOnClick(v: View) = baseSetOnClick(v)

    /**
     * Without the JvmName, this extension and setOnClick(v: View) would both compile to
     * setOnClick(View) and clash.
     */
    @JvmName("setOnClickOf") fun View.setOnClick() = baseSetOnClick(this)

    @SuppressLint("CheckResult")
    protected fun setOnClickListeners(vararg v:View?) {
        v.forEach {
            // Null entries are skipped, so optional views can be passed directly. Each view gets a
            // fixed 1000 ms interval.
            if(it != null){
                disposables.add(
                    RxView.clicks(it)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)//防止按钮多次点击，设置点击间隔
                        .subscribe(ViewClickConsumer<Any>(it,this))
                )
            }
        }
    }

    /**
     * 当调用baseSetOnClick后对应的按钮响应函数
     * @param v 按钮控件
     */
    @Throws(NoSuchMethodException::class, JSONException::class)
    abstract fun baseResultOnClick(v: View)

    /**
     * 通过id寻找控件，save on cache
     */
    open fun findCachedView(id: Int): View? {
        // The cache map is created on first use.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        // A null lookup is stored as null, so a missing id is looked up again on each call. Cached
        // views are not refreshed if the content view is replaced.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {

        /**
         * Shared by all instances and kept in creation order. It holds strong references until
         * each activity's onDestroy removes it.
         */
        private val activityStack = ArrayList<Activity>()


        fun getActivityStack() = activityStack
    }
}
