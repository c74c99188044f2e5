/*
 * Binds intelligent-service cards, styling each one by item.carType: 2 gets the supreme logo,
 * title and brown palette, and any other value gets the knight look. Vehicle name, model and
 * service validity come from a single CarInfoBean shared by all cards, stored through setCarInfo.
 * The validity line is coloured with a span that starts at a language-dependent offset and turns
 * red when 7 or fewer days remain.
 */
package com.zalsator.blueshark.ui.home.user.cars.intelligentservice

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getCurrentSystemLocale
import com.zalsator.blueshark.mvp.module.bean.ServiceDataBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean

/**
 * 智联服务卡片适配器
 */
class ServiceCardAdapter(private val layoutRes: Int, private val services: MutableList<ServiceDataBean>) : BaseQuickAdapter<ServiceDataBean, BaseViewHolder>(layoutRes, services) {
    override fun convert(holder: BaseViewHolder, item: ServiceDataBean) {
        convertItem(holder, item)
    }

    /**
     * One vehicle record shared by every card, so all cards show the same name, model and service
     * dates.
     */
    private var carInfo: CarInfoBean? = null

    /**
     * Only stores the value and does not notify, so rows bound earlier keep their old text until
     * the list is rebound.
     */
    fun setCarInfo(carInfo: CarInfoBean?) {
        this.carInfo = carInfo
    }

    /**
     * Applies a horizontal two-colour gradient to the text. The gradient width is estimated as
     * textSize times character count; for example, 16px text with 4 characters gives a 64px
     * gradient. CLAMP extends the end colour past that width.
     */
    private fun applyGradientText(
        view: TextView,
        startColor: String,
        endColor: String,
    ) {
        val paint = view.paint
        val width = paint.textSize * view.text.length
        val linearGradient = LinearGradient(
            0f,
            0f,
            width,
            0f,
            Color.parseColor(startColor),
            Color.parseColor(endColor),
            Shader.TileMode.CLAMP
        )
        view.paint.shader = linearGradient
        view.invalidate()
    }

    protected fun convertItem(holder: BaseViewHolder, item: ServiceDataBean) {
        holder.setImageResource(
            R.id.ivItemServiceLogo,
            if (item.carType == 2) R.drawable.icon_intelligent_service_supreme else R.drawable.icon_intelligent_service_knight
        )
        val title = holder.getView<TextView>(R.id.tvItemServiceTitle)
        val vehicleName = holder.getView<TextView>(R.id.tvItemServiceVehicleName)
        val vehicleModel = holder.getView<TextView>(R.id.tvItemServiceVehicleModel)
        val validPeriod = holder.getView<TextView>(R.id.tvItemServiceValidPeriod)
        // carType 2 selects the darker brown text, and any other value uses the near-black colour.
        val textColor = if (item.carType == 2) {
            getBsColor(R.color.color_664C33)
        } else {
            getBsColor(R.color.color_21242c)
        }
        title.text =
            if (item.carType == 2) getBsString(R.string.service_supreme) else getBsString(R.string.service_knight)
        if (item.carType == 2) {
            applyGradientText(title, "#FF96734E", "#FF5E462C")
        } else {
            applyGradientText(title, "#FF536BAC", "#FF1E283F")
        }
        vehicleName.setTextColor(textColor)
        vehicleModel.setTextColor(textColor)
        validPeriod.setTextColor(textColor)
        vehicleName.text = carInfo?.bike_name
        vehicleModel.text = carInfo?.model?.model_name
        // When the list holds more than one card, cards with carType 1 hide the validity line. A
        // single card, or any card with another type, shows it.
        if (itemCount > 1 && item.carType == 1) {
            validPeriod.visibility = View.GONE
        } else {
            validPeriod.visibility = View.VISIBLE
            val leftDays = carInfo?.service?.leftDays
            // The validity text is only set when leftDays is present.
            if (leftDays != null) {
                validPeriod.setTextColor(textColor)
                // The placeholder dashes are used when leftDays is 0 or less, or when endDate is
                // null.
                val serviceEndTime =
                    if ((carInfo?.service?.leftDays ?: 0) > 0) carInfo?.service?.endDate
                        ?: "——  ——"
                    else "——  ——"
                val s1 = getBsString(R.string.intelligent_service_valid_period, serviceEndTime)
                val spannable = SpannableStringBuilder(s1)
                // 获取当前系统语言
                val currentLanguage = getCurrentSystemLocale()?.language
                // 着色起始位置，文字不够长时不着色
                val target = when (currentLanguage) {
                    "zh" -> 5
                    "en" -> 12
                    "ko" -> 6
                    else -> if (s1.length > 12) 12 else s1.length
                }
                // The span and the text are only applied when the string extends past target.
                if (s1.length > target) {
                    spannable.setSpan(
                        ForegroundColorSpan(
                            if (leftDays <= 7) {
                                getBsColor(R.color.color_FF4A4A)
                            } else {
                                textColor
                            }
                        ), target, s1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    validPeriod.text = spannable
                }
            }
        }
    }
}
