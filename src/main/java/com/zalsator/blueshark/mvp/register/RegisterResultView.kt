package com.zalsator.blueshark.mvp.register

import com.veltanix.demo.basis.base.view.BaseView

interface RegisterResultView:BaseView {

    /**
     * In these three, msg defaults to null. Overrides cannot redeclare a default, so callers going
     * through this interface may leave msg out.
     */
    fun resultCheckVc(pass:Boolean,msg: String? = null)

    fun resultRegisterUser(pass:Boolean,msg: String? = null)

    fun resultUserRegister(pass:Boolean,msg: String? = null)

    /**
     * 注册步骤
     * @param pass 步骤 true 成功 false 失败
     * @msg 失败原因
     */
    fun resultRegisterFlow(pass: Boolean, msg: String?)

    /**
     * 发送短信前步骤
     * @param pass 步骤 true 成功 false 失败
     * @msg 失败原因
     */
    fun resultSendVc(pass: Boolean, msg: String?)

    /**
     * 校验短信步骤
     * @param pass 步骤 true 成功 false 失败
     * @msg 失败原因
     */
    fun resultVcCheck(pass: Boolean, msg: String?)

    /**
     * 登录步骤
     * @param pass 步骤 true 成功 false 失败
     * @msg 失败原因
     */
    fun resultLoginFlow(pass: Boolean, msg: String?)

    /**
     * 绑定步骤
     * @param pass 步骤 true 成功 false 失败
     * @msg 失败原因
     */
    fun resultBindFlow(pass: Boolean, msg: String?)

    /**
     * 接触绑定步骤
     * @param pass 步骤 true 成功 false 失败
     * @msg 失败原因
     */
    fun resultUnbindFlow(pass: Boolean, msg: String?)

    fun onRegisterStart()

    fun onRegisterEnd()

}
