/*
 * Each method mirrors the activity or fragment callback of the same name, for the host to forward
 * in that order. onCreateView returns nothing, so the delegate cannot supply the view, and any
 * argument may be null.
 */
package com.veltanix.demo.basis.base.presenter.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * The lifecycle of a view (activity or fragment) as its presenter delegate receives it.
 */
interface PresenterLifecycle<V : BaseView, P : ProxyHolder<V>> {
    fun onCreate(savedInstanceState: Bundle?)
    fun onCreateView(inflater: LayoutInflater?, root: ViewGroup?, savedInstanceState: Bundle?)
    fun onViewCreated(view: View?, savedInstanceState: Bundle?)
    fun onStart()
    fun onResume()
    fun onSaveInstanceState(outState: Bundle?)
    fun onPause()
    fun onStop()
    fun onDestroy()
}
