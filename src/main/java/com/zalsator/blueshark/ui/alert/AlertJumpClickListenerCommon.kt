/*
 * Handles taps on common-layout alert rows (type 3). A tap starts the intent from the alert info
 * bean, set to open in a new task and carrying the row's bike id under BIKE_ID_KEY.
 */
package com.zalsator.blueshark.ui.alert

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.AlertInfoBean
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.mvp.module.bean.BsAlertBean

class AlertJumpClickListenerCommon : View.OnClickListener {

    private val bean: AlertInfoBean
    private val holder: BaseViewHolder?
    private val item: BsAlertBean.DataBean.ListBean

    constructor(alertInfoBean: AlertInfoBean, holder: BaseViewHolder, item: BsAlertBean.DataBean.ListBean) {
        this.bean = alertInfoBean
        this.holder = holder
        this.item = item
    }

    override fun onClick(v: View) {
        // Assigning flags drops any flags set earlier. NEW_TASK allows starting from a context
        // that is not an Activity.
        bean.intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Each tap writes the current row's bid into the shared intent and replaces the value from
        // the previous tap.
        bean.intent?.putExtra(BsConstants.BIKE_ID_KEY, item.bid)
        getContext().startActivity(bean.intent)
    }
}
