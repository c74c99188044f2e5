/*
 * Draws a row of round dot indicators with one ImageView per item. The item at selectedPosition
 * shows a dot in one color and every other item shows a dot in another. The dot size read at
 * construction sets both the drawable size and the spacing between dots, and setSelectedPosition
 * moves the highlight by rebinding all items.
 */
package com.zalsator.blueshark.bsconfig.tool.view.recycler

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.context
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor

class DotIndicatorAdapter(size: Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set only at construction, since nothing shown changes it, so the dot count stays the
     * constructor's size, which is zero by default.
     */
    private var itemCount = size
    private var dotSize: Int = 0
    private var selectedDrawable: Drawable? = null
    private var normalDrawable: Drawable? = null
    private var selectedPosition: Int = 0

    init {
        dotSize = context.resources.getDimensionPixelOffset(R.dimen.qb_px_28);
        // Round dot for the selected item
        if (selectedDrawable == null) {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(getBsColor(R.color.color_2E68F6))
            drawable.setSize(dotSize, dotSize)
            drawable.cornerRadius = dotSize/2f
            selectedDrawable = LayerDrawable(arrayOf(drawable))
        }
        // Round dot for all other items
        if (normalDrawable == null) {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(getBsColor(R.color.color_6D7792))
            drawable.setSize(dotSize, dotSize)
            drawable.cornerRadius = dotSize/2f
            normalDrawable = LayerDrawable(arrayOf(drawable))
        }

    }

    override fun getItemCount() = itemCount


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ImageView(context)
        val params = RecyclerView.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        // Half a dot on each side makes the gap between neighbours one full dot width, e.g. 14 +
        // 14 = 28 px when dotSize is 28 px.
        params.setMargins(dotSize / 2, 0, dotSize / 2, 0)
        view.layoutParams = params
        return DotViewHolder(view)
    }

    /**
     * Compares selectedPosition with the holder's adapter position, not with the position
     * argument, and gives every unselected dot the same normalDrawable instance.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as ImageView).setImageDrawable(if (selectedPosition == holder.adapterPosition) selectedDrawable else normalDrawable)

    }

    fun setSelectedPosition(position: Int){
        selectedPosition = position
        // Rebinds every dot, so both the previously selected item and the newly selected one get
        // their drawable updated.
        this.notifyDataSetChanged()
    }

    class DotViewHolder(private val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
