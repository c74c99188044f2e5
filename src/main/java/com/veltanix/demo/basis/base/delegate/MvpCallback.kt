package com.veltanix.demo.basis.base.delegate

import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * What a view (activity) gives its [PresenterHolder]: the presenter it creates, itself as the view,
 * and a place to keep the presenter.
 */
interface MvpCallback<V : BaseView, P : ProxyHolder<V>> {
    fun createPresenter(): P

    fun getPresenter(): P

    fun getPresenterOrNull(): P?

    fun setPresenter(prensent: P)

    fun getView(): V
}
