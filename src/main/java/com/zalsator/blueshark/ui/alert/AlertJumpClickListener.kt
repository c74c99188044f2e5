/*
 * Opens the screen stored in an alert's info bean when an alert row is tapped. Before starting it,
 * the click marks that screen's intent to open in a new task and adds the row's bike id as an
 * extra.
 */
package com.zalsator.blueshark.ui.alert

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.AlertInfoBean
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.mvp.module.bean.BsAlertBean

class AlertJumpClickListener : View.OnClickListener {

    private val bean: AlertInfoBean
    private val holder: BaseViewHolder?
    private val item: BsAlertBean.DataBean.ListBean

    constructor(alertInfoBean: AlertInfoBean, holder: BaseViewHolder, item: BsAlertBean.DataBean.ListBean) {
        this.bean = alertInfoBean
        this.holder = holder
        this.item = item
    }

    override fun onClick(v: View) {
        // Assigning flags replaces any flags already on the intent. NEW_TASK lets startActivity
        // launch from a context that is not an Activity.
        bean.intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The same intent object is reused on every click, so this extra is overwritten with the
        // bike id of the row that was tapped last.
        bean.intent?.putExtra(BsConstants.BIKE_ID_KEY, item.bid)
        getContext().startActivity(bean.intent)
    }

}
