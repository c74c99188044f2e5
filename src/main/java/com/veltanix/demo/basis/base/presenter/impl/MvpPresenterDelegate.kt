/*
 * Forwards host lifecycle callbacks to a BasePresenter built from the callback in the
 * WeakReference. onViewCreated creates and attaches the presenter, onDestroy detaches it, and
 * every other callback does nothing.
 */
package com.veltanix.demo.basis.base.presenter.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltanix.demo.basis.base.mvp.BasePresenter
import com.veltanix.demo.basis.base.delegate.MvpCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import java.lang.ref.WeakReference

class MvpPresenterDelegate<V : BaseView, P : ProxyHolder<V>> constructor(
    mMvpCallback: WeakReference<MvpCallback<V, P>>
) : PresenterLifecycle<V, P> {
    private var presenter: BasePresenter<V, P>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onCreateView(inflater: LayoutInflater?, root: ViewGroup?, savedInstanceState: Bundle?) {
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        presenter?.createPresenter()
        presenter?.attachView()
    }

    override fun onStart() {
    }

    override fun onResume() {

    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
        presenter?.detachView()
    }

    init {
        // Kotlin runs property initializers and init blocks in source order, so this assignment
        // comes after the null initializer above. Moving this block above that declaration would
        // leave presenter null. get() gives null if the callback was already collected.
        presenter = BasePresenter(mMvpCallback.get())
    }
}
