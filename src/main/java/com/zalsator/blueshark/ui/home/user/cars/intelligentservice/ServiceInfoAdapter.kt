/*
 * Binds a FAQ list in which each row shows a question header over an ExpandableLinearLayout
 * holding the answer. Tapping the header toggles the layout. A state listener rotates the arrow
 * between 0 and 90 degrees and hides the divider while the row is open. The divider is also kept
 * hidden on the last row, judged by comparing layoutPosition with the size of items.
 */
package com.zalsator.blueshark.ui.home.user.cars.intelligentservice

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.bsconfig.tool.view.ExpandableLinearLayout
import com.zalsator.blueshark.mvp.module.bean.ServiceInfoBean

/**
 * 常见问题适配器
 */
class ServiceInfoAdapter(private val layoutRes: Int, val items: MutableList<ServiceInfoBean>) : BaseQuickAdapter<ServiceInfoBean, BaseViewHolder>(layoutRes, items) {
    override fun convert(holder: BaseViewHolder, item: ServiceInfoBean) {
        convertItem(holder, item)
    }

    protected fun convertItem(holder: BaseViewHolder, item: ServiceInfoBean) {
        holder.setText(R.id.tvItemServiceInfoTitle, item.question)
        val divide = holder.getView<View>(R.id.viewItemServiceInfoDivide)
        // The last row never shows a divider, and all other rows start with it visible.
        if (holder.layoutPosition == items.size - 1) {
            divide.visibility = View.GONE
        } else {
            divide.visibility = View.VISIBLE
        }
        val expand = holder.getView<ExpandableLinearLayout>(R.id.llItemServiceInfo)
        val title = holder.getView<ConstraintLayout>(R.id.constraintItemServiceInfo)
        val arrow = holder.getView<ImageView>(R.id.ivItemServiceInfoArrow)
        // Each bind installs a new listener bound to this row's layout, replacing the one from a
        // previous bind of a recycled holder.
        title.setOnClickListener(ToggleClickListener(expand))
        // The answer view is inflated and added once per holder; a recycled holder reuses it.
        val expandContent = expand.findViewById<TextView>(R.id.tvItemServiceInfoAnswer)
            ?: View.inflate(
                getContext(),
                R.layout.item_intelligent_service_info_expand_textview,
                null
            ).let { expandTextView ->
                expand.addItem(expandTextView)
                expandTextView.findViewById<TextView>(R.id.tvItemServiceInfoAnswer)
            }
        // The answer is passed through a string resource as a format argument rather than shown
        // raw.
        expandContent.text =
            getBsString(R.string.intelligent_service_info_answer, item.answer)
        expand.refresh()
        // The callback captures this bind's divide and arrow views. Expanding hides the divider
        // and rotates the arrow 0→90. Collapsing rotates it back and restores the divider unless
        // the row is last.
        expand.setOnStateChangeListener(object : ExpandableLinearLayout.OnStateChangeListener {
            override fun onStateChanged(expanded: Boolean) {
                if (expanded) {
                    if (divide.visibility == View.VISIBLE) {
                        divide.visibility = View.GONE
                    }
                    ObjectAnimator.ofFloat(arrow, "rotation", 0f, 90f).start()
                } else {
                    ObjectAnimator.ofFloat(arrow, "rotation", 90f, 0f).start()
                    // Reads layoutPosition when the state changes, not at bind time, so the
                    // last-row check uses the row's current place in the list.
                    if (holder.layoutPosition != items.size - 1) {
                        divide.visibility = View.VISIBLE
                    }
                }
            }
        })
        expand.refresh()
    }

    /**
     * Attached to the header so any tap on it flips the expandable layout's state.
     */
    class ToggleClickListener(private val layout: ExpandableLinearLayout) : View.OnClickListener {
        override fun onClick(view: View) {
            layout.toggle()
        }
    }
}
