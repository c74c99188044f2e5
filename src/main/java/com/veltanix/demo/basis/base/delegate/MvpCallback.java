package com.veltanix.demo.basis.base.delegate;

import com.veltanix.demo.basis.base.presenter.ProxyHolder;
import com.veltanix.demo.basis.base.view.BaseView;

/**
 * What a view (activity) gives its {@link PresenterHolder}: the presenter it creates, itself as the
 * view, and a place to keep the presenter. Its getters read as properties too
 * ({@code presenterOrNull}).
 */
public interface MvpCallback<V extends BaseView, P extends ProxyHolder<V>> {
    P createPresenter();

    P getPresenter();

    P getPresenterOrNull();

    void setPresenter(P prensent);

    V getView();
}
