/*
 * Callback contract that splits a request outcome into result, error, failure and timeout
 * callbacks, all carrying the same nullable BsHttpBean type.
 */
package com.zalsator.blueshark.mvp.findcar

import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsUsualBean
import com.veltanix.demo.basis.base.view.BaseView

interface HttpView : BaseView {

    fun onHttpResult(bean: BsHttpBean?)
    fun onHttpError(bean: BsHttpBean?)
    fun onHttpFailure(bean: BsHttpBean?)
    fun onHttpTimeout(bean: BsHttpBean?)
    /**
     * Only this callback takes BsUsualBean; every other callback here takes BsHttpBean.
     */
    fun onUsualResult(bean: BsUsualBean?)
    fun onDeleteUsualResult(bean: BsHttpBean?)
    fun onSendNavigationResult(bean: BsHttpBean?)
}
