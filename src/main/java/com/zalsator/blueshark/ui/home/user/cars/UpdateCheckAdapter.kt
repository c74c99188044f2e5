/*
 * Shows one row per update-check step, each with a type icon, a title and a message, and either a
 * done mark or a progress bar. Callers pass a full list to setItems and later change a single
 * row's status through updateProgress, which redraws only that row. Status is the only field of a
 * row that can change after creation.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants

internal class UpdateCheckAdapter : RecyclerView.Adapter<UpdateCheckAdapter.UpdateCheckViewHolder>() {

    private var mItems: List<UpdateCheckItem> = emptyList()

    internal class UpdateCheckViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var titleView: TextView? = null
        var messageView: TextView? = null
        var statusIcon: ImageView? = null
        var typeIcon: ImageView? = null
        var progressBar: ProgressBar? = null
        init {
            titleView = itemView.findViewById(R.id.buc_msg1_tv)
            messageView = itemView.findViewById(R.id.buc_msg2_tv)
            typeIcon = itemView.findViewById(R.id.buc_type_ic)
            statusIcon = itemView.findViewById(R.id.buc_status_ic)
            progressBar = itemView.findViewById(R.id.buc_status_progress)
        }
    }

     internal fun buildViewHolder(parent: ViewGroup, viewType: Int): UpdateCheckViewHolder {
        return UpdateCheckViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bike_update_check_layout, parent, false)
        )
    }



    internal  fun setItems(newList: List<UpdateCheckItem>) {
        mItems = newList
        notifyDataSetChanged()
    }

    /**
     * position must be a valid index into the current list; the item object is changed in place,
     * so the list the caller passed to setItems sees the new status too.
     */
    internal fun updateProgress(position: Int, value: Int) {
        mItems[position].status = value
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpdateCheckViewHolder {
        return buildViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }
    fun bindItem(holder: UpdateCheckViewHolder, position: Int){
        val item = mItems[position];
        holder.typeIcon?.setImageResource(item.iconRes)
        // Any status other than UPDATE_CHECK_DONE counts as still running and shows the progress
        // bar instead of the mark.
        if (item.status == BsConstants.UPDATE_CHECK_DONE){
            holder.statusIcon?.setImageResource(R.drawable.ota_select_ic)
            holder.statusIcon?.visibility = View.VISIBLE
            holder.progressBar?.visibility = View.GONE
        }else{
            holder.statusIcon?.visibility = View.GONE
            holder.progressBar?.visibility = View.VISIBLE
        }
        holder.titleView?.text = item.name
        holder.messageView?.text = item.message
    }
    override fun onBindViewHolder(holder: UpdateCheckViewHolder, position: Int) {
       bindItem(holder, position)
    }


     /**
      * status is mutable so updateProgress can change it; bindItem only compares it with
      * UPDATE_CHECK_DONE.
      */
     internal class UpdateCheckItem(val name: String, val iconRes: Int, var status: Int, val message: String)
}
