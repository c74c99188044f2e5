package com.zalsator.blueshark.mvp.contract.main

import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean

/** The home screen as VersionPresenter's view: the app-version check result and the app config. */
interface VersionView : BaseView {
    fun onAppVersionLoaded(bean: BsAppVersionInfoBean?)

    fun onAppConfigLoaded(bean: BsAppConfigBean?)
}
