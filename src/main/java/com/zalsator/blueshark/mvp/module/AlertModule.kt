/*
 * Declares storing one BsAlertBean per user and date string, and reading it back as a DbAlertBean,
 * with each outcome handed to a ResultCallback.
 */
package com.zalsator.blueshark.mvp.module

import com.zalsator.blueshark.bsconfig.db.bean.DbAlertBean
import com.zalsator.blueshark.mvp.module.bean.BsAlertBean
import com.veltanix.demo.basis.base.ResultCallback

interface AlertModule {


    /**
     * The callback defaults to null, so callers that don't need the outcome can leave it out.
     */
    fun putAlertBean(userId: Int, date: String, bean: BsAlertBean, resultInterface: ResultCallback<Boolean>? = null)

    fun queryAlertBean(userId: Int, date: String, isHistory: Boolean, resultInterface: ResultCallback<DbAlertBean>)


}
