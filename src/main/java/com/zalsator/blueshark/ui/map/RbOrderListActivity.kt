/*
 * Lists battery-swap orders in a RecyclerView and opens the detail screen for a tapped order.
 * initData2 sends one order-list request to ReplaceBatteryPresenter, creates the nested
 * RbOrderListAdapter and attaches the click listener. The reply arrives in onOrderList, which
 * hands the list to the adapter. The adapter holds the list and the listener, binds each row's
 * status, address and time, and reports taps with that row's order number, which the activity
 * forwards to the detail route. Its successStatus is also read by RbOrderInfoActivity, so both
 * screens classify orders by the same value.
 */
package com.zalsator.blueshark.ui.map

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.mvp.battery.BatteryView
import com.zalsator.blueshark.mvp.module.bean.rb.BsCabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbBatteryBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbUserBean
import com.zalsator.blueshark.mvp.presenter.replacebattery.ReplaceBatteryPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.TrustTools

@Route(path = "/activity/RbOrderListActivity")
class RbOrderListActivity : TrustMVPActivtiy<BatteryView, ReplaceBatteryPresenter>(), BatteryView {

    override fun createPresenter(): ReplaceBatteryPresenter = ReplaceBatteryPresenter()

    override fun getLayoutId(): Int = R.layout.activity_rb_order_list

    override fun baseResultOnClick(v: View) {
        finish()
    }

    private var waitDialog: DialogFragment? = null
    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.title_back_btn).setOnClick()
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.rb_order_info)
        // 请求
        presenter.loadOrders(BsConfigFacade.createHelper().buildOrderListParams(0, 10))
        // 内容
        mRbolAdapter = RbOrderListAdapter()
        findViewById<RecyclerView>(R.id.rbol_recycler).adapter = mRbolAdapter
        // The adapter reads its listener on each click, so setting it after attaching the adapter
        // still covers every row.
        mRbolAdapter.setOnItemClickListener(itemClickListener)
    }

    private val itemClickListener: RbOrderListAdapter.OnItemClickListener2 =
        object : RbOrderListAdapter.OnItemClickListener2 {
            override fun onItemClick(adapterPosition: Int, orderNo: String?) {
                // orderNo may be null; the detail screen requests order data only when its intent
                // yields a non-null order number.
                ArouterManager.navigateToRbOrderInfo(orderNo)
            }
        }

    override fun showWaitDialog(message: String?, show: Boolean, cancelable: String?) {
        // ArouterManager.getTag() serves as the fragment tag; hideWaitDialog dismisses the stored
        // handle rather than looking the dialog up by tag.
        waitDialog = showViewWaitDialog(show, supportFragmentManager, ArouterManager.getTag())
    }

    override fun hideWaitDialog() = dismissViewWaitDialog(waitDialog)
    /**
     * Reading this before initData2 assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mRbolAdapter: RbOrderListAdapter

    override fun onOrderList(
        result: Boolean,
        message: String?,
        bean: ArrayList<RbOrderListBean.DataBean.ListBean>?
    ) {
        // Only a successful, non-null list replaces the rows. On failure the current rows stay and
        // nothing is shown to the user, while an empty list clears them.
        if (result && bean != null) {
            mRbolAdapter.setItems(bean)
        }
    }

    override fun onBatteryLevel(progress: Float) {
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onCabinetInfo(bean: BsCabinetInfoBean?) {
    }

    override fun onBatteryResult(result: Boolean, message: String?) {
    }

    override fun onBatteryInfo(result: Boolean, message: String?, bean: RbBatteryBean?) {
    }

    override fun onOrderInfo(result: Boolean, message: String?, bean: RbOrderInfoBean?) {
    }

    override fun onBatteryUserInfo(result: Boolean, message: String?, bean: RbUserBean?) {
    }

    override fun showToast(msg: String) {
    }

    override fun showMessage(msg: String?) {
    }

    override fun onBatteryRefresh(state: Boolean) {
    }

    override fun showError(msg: String) {
    }

    override fun initViews() {
    }

    /**
     * Rows come from items, which starts empty, so nothing is shown until setItems is called.
     */
    class RbOrderListAdapter : RecyclerView.Adapter<RbOrderListAdapter.ItemViewHolder>() {

        companion object {
            /**
             * Status value treated as success both here and in RbOrderInfoActivity; every other
             * value is shown as an error. Because it is a mutable var, assigning it changes how
             * both screens classify orders.
             */
            var successStatus = 1
            private const val defaultStatus = 2

        }

        private var listener: OnItemClickListener2? = null
        private var items: ArrayList<RbOrderListBean.DataBean.ListBean> = ArrayList()


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rbol_layout, parent, false)
            val holder = ItemViewHolder(view)
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time instead of being captured at bind time, so
                // the tap follows the row after inserts or rebinds. A NO_POSITION click, which
                // happens while the row is being removed or before layout, is ignored.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) listener?.onItemClick(holder.adapterPosition, items[holder.adapterPosition].ono)
            }
            return holder
        }

        /**
         * The five row views are looked up once when the holder is created, so binding only sets
         * their contents.
         */
        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            var titleView: TextView
            var statusView: TextView
            var statusIcon: ImageView
            var addressView: TextView
            var dateView: TextView

            init {
                titleView = itemView.findViewById(R.id.item_rbol_title_tv)
                statusView = itemView.findViewById(R.id.item_rbol_status_tv)
                statusIcon = itemView.findViewById(R.id.item_rbol_status_ic)
                addressView = itemView.findViewById(R.id.item_rbol_address_ic)
                dateView = itemView.findViewById(R.id.item_rbol_date_ic)
            }
        }


        /**
         * 接口回调
         */
        interface OnItemClickListener2 {
            fun onItemClick(adapterPosition: Int, orderNo: String?)
        }

        fun setOnItemClickListener(listener: OnItemClickListener2) {
            this.listener = listener
        }


        /**
         * Keeps a reference to the caller's list rather than a copy, so later changes to that list
         * show only after another notify; notifyDataSetChanged redraws every row.
         */
        fun setItems(bean: ArrayList<RbOrderListBean.DataBean.ListBean>) {
            items = bean
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val bean = items[position]

            val status: String
            // statusColor starts green and is overwritten in both branches; status and imgRes are
            // vals, each assigned exactly once in the if/else below.
            var statusColor = getBsColor(R.color.color_01BD3A)
            val imgRes: Int
            val title = getBsString(R.string.rb_name)

            holder.titleView.text = title
            // Example: status 1 gives the success text, green colour and success icon; status 2 or
            // any other value gives the error text, red colour and error icon.
            if (bean.status == successStatus) {
                statusColor = getBsColor(R.color.color_01BD3A)
                status = getBsString(R.string.rb_status_success)
                imgRes = R.drawable.rbol_success_ic
            } else {
                statusColor = getBsColor(R.color.color_FF4A4A)
                status = getBsString(R.string.rb_status_error)
                imgRes = R.drawable.rbol_error_ic
            }

            holder.statusView.text = status
            holder.statusView.setTextColor(statusColor)
            holder.addressView.text = bean.addr
            // ts is in seconds; multiplying by 1000 turns 1589328000 into 1589328000000 ms before
            // it is formatted as year.month.day hour:minute:second.
            holder.dateView.text = TrustTools.getTime(bean.ts * 1000L, "yyyy.MM.dd HH:mm:ss")
            holder.statusIcon.setImageResource(imgRes)
        }
    }
}
