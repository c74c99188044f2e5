/*
 * A RecyclerView adapter that draws a row of pill-shaped page indicators, one per counted item,
 * with the item at selectedPosition shown in the highlight colour. Both pill drawables are built
 * once in init and shared by every ImageView the adapter creates. setSelectedPosition stores the
 * new index and rebinds all items, and each bind picks one of the two drawables by comparing that
 * index with the holder's adapter position.
 */
package com.zalsator.blueshark.ui.home.user.cars.intelligentservice

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getContext

/**
 * 车辆指示器适配器
 */
class CarIndicatorAdapter(size: Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Fixed at construction and never changed here, so the number of dots stays the same for the
     * life of the adapter.
     */
    private var count: Int = size

    /**
     * 当前选中item
     */
    private var selectedPosition = 0

    /**
     * An integer pixel size used both for item margins and for the pill dimensions.
     */
    private val spacing = getContext().resources.getDimensionPixelOffset(R.dimen.qb_px_14)

    /**
     * These two drawables are shared by every indicator view rather than created per item.
     */
    private var selectedDrawable: Drawable
    private var unselectedDrawable: Drawable

    init {
        // With spacing = 14px, each pill is 56x14px with a 7px corner radius, so the short ends
        // become full semicircles.
        val drawable1 = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(getBsColor(R.color.color_2E68F6))
            // 长方形尺寸
            setSize(spacing * 4, spacing * 1)
            // 圆角
            cornerRadius = (spacing / 2f)
        }
        // The single-layer LayerDrawable wraps the gradient shape.
        selectedDrawable = LayerDrawable(arrayOf<Drawable>(drawable1))
        val drawable2 = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(getBsColor(R.color.color_6D7792))
            // 长方形尺寸
            setSize(spacing * 4, spacing * 1)
            // 圆角
            cornerRadius = (spacing / 2f)
        }
        unselectedDrawable = LayerDrawable(arrayOf<Drawable>(drawable2))
    }

    override fun getItemCount(): Int {
        return count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A half-spacing margin on each side puts a full spacing between
        // neighbouring dots.
        return IndicatorHolder(ImageView(getContext()).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(spacing / 2, 0, spacing / 2, 0) } })
    }

    /**
     * Uses holder.adapterPosition rather than the position argument to decide whether this dot is
     * the selected one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as ImageView).setImageDrawable(if (selectedPosition == holder.adapterPosition) selectedDrawable else unselectedDrawable)
    }

    /**
     * There is no range check: an index outside 0 until count leaves every dot unselected.
     * notifyDataSetChanged rebinds every dot so the old selection loses its highlight.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    class IndicatorHolder(view: ImageView) : RecyclerView.ViewHolder(view)
}
