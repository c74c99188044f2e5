/*
 * Both calls go to UserActionImpl. Each reply's state and state_info pass through
 * SessionManager.checkResponse, which is also given the view, before the bean is forwarded.
 * Transport failures go to showError. Without an attached view (proxy null), replies are dropped
 * silently.
 */
package com.zalsator.blueshark.mvp.presenter.user

import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.CODE_TODAY_IS_SING_IN
import com.zalsator.blueshark.mvp.module.bean.BsCheckinDailyBean
import com.zalsator.blueshark.mvp.module.bean.BsPointDetailBean
import com.zalsator.blueshark.mvp.module.user.UserActionApi
import com.zalsator.blueshark.mvp.module.user.UserActionImpl
import com.zalsator.blueshark.mvp.user.view.UserDataView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

/**
 * The user's daily check-in and points. A refused reply shows its message on the view.
 */
class UserDataPresenter : ProxyHolder<UserDataView>(), UserContract {
    private val model: UserActionApi = UserActionImpl()

    /** A check-in already made today reaches the view as onCheckinDaily(null), after its message. */
    override fun checkinDaily(map: HashMap<String, Any>?) {
        // A null map is sent as an empty one, so the request still goes out.
        model.getCheckinDaily(map ?: hashMapOf(), object : ResultCallback<BsCheckinDailyBean> {
            override fun resultData(bean: BsCheckinDailyBean?, pos: Int?) {
                if (SessionManager.checkResponse(bean?.getState(), bean?.getState_info(), proxy)) {
                    proxy?.onCheckinDaily(bean)
                } else if (bean?.getState() == CODE_TODAY_IS_SING_IN) {
                    proxy?.onCheckinDaily(null)
                }
            }

            override fun resultError(msg: String) {
                proxy?.showError(msg)
            }
        })
    }

    /**
     * The empty default lets callers ask without parameters.
     */
    fun loadPointDetail(map: HashMap<String, Any> = hashMapOf()) {
        model.getPointDetail(map, object : ResultCallback<BsPointDetailBean> {
            override fun resultData(bean: BsPointDetailBean?, pos: Int?) {
                // Unlike checkinDaily, a refused reply never reaches onPointDetail, in any state.
                if (SessionManager.checkResponse(bean?.getState(), bean?.getState_info(), proxy)) {
                    proxy?.onPointDetail(bean)
                }
            }

            override fun resultError(msg: String) {
                proxy?.showError(msg)
            }
        })
    }
}
