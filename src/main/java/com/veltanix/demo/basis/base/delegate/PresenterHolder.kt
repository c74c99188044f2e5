package com.veltanix.demo.basis.base.delegate

import android.os.Bundle
import com.veltanix.demo.basis.base.mvp.BasePresenter
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import java.lang.ref.WeakReference

/**
 * Ties an activity's presenter to its lifecycle: on create the presenter is made and the view
 * attached; on destroy the view is detached. It keeps no state of its own, so any instance built on
 * the same view acts on the same presenter.
 */
class PresenterHolder<V : BaseView, P : ProxyHolder<V>>(private val callback: WeakReference<MvpCallback<V, P>>) {

    fun onCreate(savedInstanceState: Bundle?) {
        BasePresenter(callback.get()).run {
            createPresenter()
            attachView()
        }
    }

    fun onStart() {}

    fun onRestart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {
        BasePresenter(callback.get()).detachView()
    }
}
