package com.veltanix.demo.basis.base.delegate

import android.os.Bundle
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import java.lang.ref.WeakReference

/**
 * Ties a presenter to its view's lifecycle: on create the view's presenter is made and given the
 * view as its source; on destroy the presenter lets go of the view. It keeps no state of its own,
 * so any instance built on the same callback acts on the same presenter.
 */
class PresenterHolder<V : BaseView, P : ProxyHolder<V>>(private val callback: WeakReference<MvpCallback<V, P>>) {

    fun onCreate(savedInstanceState: Bundle?) {
        val view = callback.get() ?: return
        val presenter = view.createPresenter()
        presenter.setSource(view.getView())
        view.setPresenter(presenter)
    }

    fun onStart() {}

    fun onRestart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {
        callback.get()?.getPresenterOrNull()?.clear()
    }
}
