/*
 * Callback contract for a battery screen. Results arrive as success flags with an optional
 * message, code or bean. Every bean and list parameter is nullable, so implementers must handle
 * null even when success is true.
 */
package com.zalsator.blueshark.mvp.battery

import com.zalsator.blueshark.mvp.module.bean.rb.BsCabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbBatteryBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbUserBean
import com.veltanix.demo.basis.base.view.BaseView

interface BatteryView:BaseView {

    /**
     * The compass bearing arrives as a plain Float, not a bean.
     */
    fun onBatteryLevel(bearing:Float)

    fun onCabinetInfo(bean: BsCabinetInfoBean?)

    fun onBatteryResult(success: Boolean, msg: String?)

    /**
     * The list is a nullable java.util.ArrayList, not a Kotlin List, so implementers receive a
     * mutable list or null.
     */
    fun onOrderList(
        success: Boolean,
        code: String?,
        list: java.util.ArrayList<RbOrderListBean.DataBean.ListBean>?
    )

    /**
     * Callers may pass only success because msg and data default to null; overriding
     * implementations inherit these defaults and cannot redeclare them.
     */
    fun onBatteryInfo(success: Boolean, msg: String?= null, data: RbBatteryBean? = null)

    fun onOrderInfo(success: Boolean, code: String?, body: RbOrderInfoBean?)

    fun onBatteryUserInfo(success: Boolean, msg: String? = null, data: RbUserBean? = null)

    fun onBatteryRefresh(refresh:Boolean)
}
