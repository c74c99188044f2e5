package com.veltanix.demo.basis.base.mvp

import com.veltanix.demo.basis.base.delegate.MvpCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * Creates the view's presenter and attaches the view to it / detaches it. A null view does nothing.
 */
class BasePresenter<V : BaseView, P : ProxyHolder<V>>(private val callback: MvpCallback<V, P>?) {

    fun createPresenter() {
        callback?.run { setPresenter(createPresenter()) }
    }

    fun attachView() {
        callback?.run { getPresenterOrNull()?.setSource(getView()) }
    }

    fun detachView() {
        callback?.getPresenterOrNull()?.clear()
    }
}
