/*
 * Implements AlertModule by passing each call straight to the DbManager taken from BsApplication.
 * It reports the returned value through the callback on the calling thread, with null as the
 * callback's second argument.
 */
package com.zalsator.blueshark.mvp.module

import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.db.bean.DbAlertBean
import com.zalsator.blueshark.bsconfig.db.dao.DbManager
import com.zalsator.blueshark.mvp.module.bean.BsAlertBean
import com.veltanix.demo.basis.base.ResultCallback

class AlertModuleImpl : AlertModule {
    /**
     * Read once when the instance is built; if it is null, every call below skips the database and
     * delivers null to its callback.
     */
    private val alertDao: DbManager? = BsApplication.getDbHelper()

    override fun putAlertBean(bsId: Int, day: String, bean: BsAlertBean, resultInterface: ResultCallback<Boolean>?) {

        val saved = alertDao?.saveAlerts(day, bean)

        resultInterface?.resultData(saved, null)

    }


    /**
     * Not declared in AlertModule, so only callers holding an AlertModuleImpl can reach it; the
     * value it reports comes from findAlertTimestamp.
     */
    fun countAlerts(userId: Int, day: String, resultInterface: ResultCallback<Int>) {
        val count = alertDao?.findAlertTimestamp(userId, day)

        resultInterface.resultData(count, null)
    }

    override fun queryAlertBean(userId: Int, day: String, isHistory: Boolean, resultInterface: ResultCallback<DbAlertBean>) {

        val bean = alertDao?.markAlertRead(userId, day, isHistory)

        resultInterface.resultData(bean, null)


    }
}
