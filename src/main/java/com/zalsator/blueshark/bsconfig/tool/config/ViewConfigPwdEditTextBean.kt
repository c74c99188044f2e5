package com.zalsator.blueshark.bsconfig.tool.config

import android.view.View
import android.widget.EditText
import android.widget.ImageView

class ViewConfigPwdEditTextBean(

    //pssword edittext 控件的tag标签,用来区分控件
    var parentId:String,
    //EditText
    var pwd: EditText,
    //清除图标
    var clearIc: ImageView,
    //暗文切换小眼睛
    var changwPwdIc: ImageView,
    //暗文切换小眼睛关闭状态图标
    var changwPwdTypeIcHintIcId: Int,
    //暗文切换小眼睛打开状态图标
    var changwPwdTypeIcShowIcId: Int,
    //whether the clear icon shows at all; without it the icon stays hidden
    val showClearIc: Boolean = true
) {

    //显示或隐藏清除图标
    private fun changeVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        clearIc.visibility = if (visible && showClearIc) View.VISIBLE else View.GONE
    }

    init {
        // This replaces any focus listener already set on pwd. On focus, the clear icon shows only
        // if the field has text; losing focus always hides it.
        pwd.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val hasPW = !pwd.text.isNullOrEmpty()

                changeVisibility(hasPW)
            } else
                changeVisibility(false)
        }
    }
}
