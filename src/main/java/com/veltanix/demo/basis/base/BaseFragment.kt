/*
 * onCreate files the fragment under its class's canonical name, so a newer instance of the same
 * class replaces the older entry, and onDestroy removes the entry only while it still points at
 * this instance. Each time a view is created, a fresh presenter is made and given this fragment,
 * which must therefore implement V. onDestroyView clears that presenter and disposes every click
 * subscription made through setOnClick.
 */
package com.veltanix.demo.basis.base

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding2.view.RxView
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Fragment基类：布局由 getLayoutId 给出；视图建好后创建 presenter（以本 fragment 为视图），
 * 再调 initView、initData。活着的 fragment 以类名登记在 [getFragmentMap] 中。
 */
abstract class BaseFragment<V : BaseView, P : ProxyHolder<V>> : Fragment() {
    protected var mActivity: Activity? = null

    /**
     * The getter is renamed on the JVM so it does not clash with getPresenter().
     */
    @get:JvmName("presenterOrNull")
    protected var presenter: P? = null
        private set

    private var rootView: View? = null
    private val disposables = mutableListOf<Disposable>()

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View?, savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun createPresenter(): P

    abstract fun baseResultOnClick(v: View)

    /** Called when the fragment is shown (true) or hidden (false). */
    open fun onVisibleChange(isVisible: Boolean) {}

    open fun onFragmentStart() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An anonymous subclass has no canonical name, so this throws for it.
        fragmentMap[javaClass.canonicalName!!] = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mActivity stays null until this point.
        mActivity = activity
        presenter = createPresenter().also { it.setSource(this as V) }
        initView(view, savedInstanceState)
        initData()
    }

    override fun onStart() {
        super.onStart()
        onFragmentStart()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only show and hide transactions call this, so the fragment's first display does not
        // report true.
        onVisibleChange(!hidden)
    }

    override fun onDestroyView() {
        disposables.forEach { it.dispose() }
        disposables.clear()
        presenter?.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (fragmentMap[javaClass.canonicalName!!] === this) fragmentMap.remove(javaClass.canonicalName!!)
    }

    fun getPresenter(): P? = presenter

    fun getHostActivity(): Activity? = activity

    /**
     * This reads the view inflated in onCreateView; before that, rootView is null and the call
     * throws.
     */
    fun <T : View> findView(id: Int): T = rootView!!.findViewById(id)

    /** Clicks on [v] reach [baseResultOnClick], at most one a second. */
    @SuppressLint("CheckResult")
    fun setOnClick(v: View) {
        // With clicks at 0, 400 and 1200 ms, the first and third get through. Calling this twice
        // on one view subscribes twice.
        disposables.add(RxView.clicks(v).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { baseResultOnClick(v) })
    }

    fun setOnClickListeners(vararg views: View?) {
        views.forEach { if (it != null) setOnClick(it) }
    }

    companion object {
        private val fragmentMap = HashMap<String, BaseFragment<*, *>>()

        @JvmStatic
        fun getFragmentMap(): Map<String, BaseFragment<*, *>> = fragmentMap
    }
}
