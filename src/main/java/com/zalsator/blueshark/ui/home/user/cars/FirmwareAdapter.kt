/*
 * Shows firmware rows as a title of name and version plus a status line, reading them from one of
 * three sources in a fixed priority. The sources are the list passed to setFirmsList, then the
 * list passed to setOsFirms, then three placeholder rows built at construction. getItemCount and
 * bindItem check the sources in the same order, so they must stay in step or a row would be bound
 * from a different list than the one that was counted. Each setter replaces its list and redraws
 * every row.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean

internal class FirmwareAdapter : RecyclerView.Adapter<FirmwareAdapter.FirmwareViewHolder>() {
    /**
     * Placeholder rows, built once in init and shown only while the firms list is empty and no OS
     * firms list has been set.
     */
    private var mBeanList: ArrayList<BikeUpdateInfoBean.DataBean.FirmsBean>? = null
    /**
     * Highest-priority source: whenever it is non-empty it alone decides the row count and
     * contents.
     */
    private var mFirmsList: List<BikeUpdateInfoBean.DataBean.FirmsBean> = emptyList()
    private var mListener: OnItemClickListener2? = null
    /**
     * Second source, used only when the firms list is empty; once set, even to an empty list, the
     * placeholders are no longer shown.
     */
    private var mOsFirms:List<CarInfoBean.OsFirmsBean>?=null
    init {
        loadDefaultBeans()
    }

    /**
     * Builds the scs, ccs and bms rows with versions V01, V02 and V03, all marked NEED_UPDATE, so
     * bindItem shows their file_size, which here holds the no-new-version text.
     */
    private fun loadDefaultBeans() {
        mBeanList = ArrayList()
        BikeUpdateInfoBean.DataBean.FirmsBean().apply {
            name = getBsString(R.string.scs)
            file_size = getBsString(R.string.no_new_version)
            version = "V01"
            need_update = BsConstants.NEED_UPDATE
            mBeanList!!.add(this)
        }
        BikeUpdateInfoBean.DataBean.FirmsBean().apply {
            name = getBsString(R.string.ccs)
            file_size = getBsString(R.string.no_new_version)
            version = "V02"
            need_update = BsConstants.NEED_UPDATE
            mBeanList!!.add(this)
        }
        BikeUpdateInfoBean.DataBean.FirmsBean().apply {
            name = getBsString(R.string.bms)
            file_size = getBsString(R.string.no_new_version)
            version = "V03"
            need_update = BsConstants.NEED_UPDATE
            mBeanList!!.add(this)
        }
    }

    internal class FirmwareViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var titleView: TextView? = null
        var statusView: TextView? = null

        init {
            titleView = itemView.findViewById(R.id.item_bu_tx1_tv)
            statusView = itemView.findViewById(R.id.item_bu_tx2_tv)
        }
    }

    interface OnItemClickListener2 {
        fun onItemClick(position: Int, bean: BikeUpdateInfoBean.DataBean.FirmsBean)
    }

    internal fun buildViewHolder(parent: ViewGroup, viewType: Int): FirmwareViewHolder {
        return FirmwareViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_bike_update_layout, parent, false)
        ).apply {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The NO_POSITION check skips clicks that arrive while the holder has no
                    // adapter position, such as during removal or a pending layout.
                    if (adapterPosition != RecyclerView.NO_POSITION) mListener?.onItemClick(adapterPosition, mFirmsList[adapterPosition])
                }
            })

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirmwareViewHolder {
        return buildViewHolder(parent, viewType)
    }

    internal fun setFirmsList(newList: List<BikeUpdateInfoBean.DataBean.FirmsBean>) {
        mFirmsList = newList
        notifyDataSetChanged()
    }

    internal fun setOsFirms(newList: List<CarInfoBean.OsFirmsBean>) {
        mOsFirms = newList
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        // For example: with an empty firms list and two OS firms the count is 2; with an empty OS
        // firms list it is 0; with neither list set it is 3 from the placeholders.
        return if (mFirmsList.isNotEmpty()) mFirmsList.size else mOsFirms?.run {
            this.size
        } ?: let {
            mBeanList!!.size
        }
    }

    /**
     * Picks the source in the same order as getItemCount, so position is only valid for the list
     * that produced the count.
     */
    fun bindItem(holder: FirmwareViewHolder, position: Int) {
        if (mFirmsList.isNotEmpty()) {
            val bean = mFirmsList[position]
            holder.titleView?.text = bean?.run {
                "${name} ${version}"
            } ?: "null"
            // A row not marked NEED_UPDATE shows the no-new-version text; a row marked NEED_UPDATE
            // shows its file_size.
            val messages = if(bean.need_update!=BsConstants.NEED_UPDATE)getBsString(R.string.no_new_version) else bean?.run {
                file_size.toString()
            } ?: "null"
            holder. statusView?.text = messages
        }else{
            mOsFirms?.run {
                val bean = this[position]
                holder.titleView?.text = bean?.run {
                    "${name} ${version}"
                } ?: "null"
                // OS firm rows carry no update flag here, so every one shows the no-new-version
                // text.
                val messages = getBsString(R.string.no_new_version)
                holder. statusView?.text = messages
            } ?: let{
              val  bean = mBeanList!![position]
                holder.titleView?.text = bean?.run {
                    "${name} ${version}"
                } ?: "null"
                val messages = if(bean.need_update!=BsConstants.NEED_UPDATE)getBsString(R.string.no_new_version) else bean?.run {
                    file_size.toString()
                } ?: "null"
                holder. statusView?.text = messages
            }
        }

    }

    override fun onBindViewHolder(holder: FirmwareViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
