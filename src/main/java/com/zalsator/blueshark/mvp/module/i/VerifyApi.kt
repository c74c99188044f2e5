/*
 * Declares SMS code checking and code-based login, both taking a map and answering through a
 * callback.
 */
package com.zalsator.blueshark.mvp.module.i

import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.veltanix.demo.basis.base.ResultCallback

import java.util.HashMap

interface VerifyApi {

    fun checkSmsvc(map: HashMap<String, Any>, callback: ResultCallback<BsCheckSmsvcBean>)

    /**
     * Delivers the same BsLoginBean as LoginApi.login, so one handler can serve both.
     */
    fun loginByCode(map: HashMap<String, Any>, callback: ResultCallback<BsLoginBean>)

}
