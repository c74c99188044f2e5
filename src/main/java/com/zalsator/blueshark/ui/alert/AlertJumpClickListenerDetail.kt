/*
 * Handles taps on type 5 alert rows. A tap starts the intent held by the alert info bean as a new
 * task, carrying the row's bike id as an extra.
 */
package com.zalsator.blueshark.ui.alert

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.AlertInfoBean
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.mvp.module.bean.BsAlertBean

class AlertJumpClickListenerDetail : View.OnClickListener {

    private val bean: AlertInfoBean
    private val holder: BaseViewHolder?
    private val item: BsAlertBean.DataBean.ListBean

    constructor(alertInfoBean: AlertInfoBean, holder: BaseViewHolder, item: BsAlertBean.DataBean.ListBean) {
        this.bean = alertInfoBean
        this.holder = holder
        this.item = item
    }

    override fun onClick(v: View) {
        // Assigning flags replaces earlier ones. NEW_TASK is needed because the context returned
        // by getContext() may not be an Activity.
        bean.intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The extra key is the same one the other jump listeners use, so the target screen reads
        // the bike id the same way.
        bean.intent?.putExtra(BsConstants.BIKE_ID_KEY, item.bid)
        getContext().startActivity(bean.intent)
    }

}
