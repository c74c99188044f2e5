package com.zalsator.blueshark.bsconfig.tool

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.veltanix.demo.basis.trust.utils.TrustAppUtils

class ToastUtil {
    companion object ToastUtilProvider{
        private var instance: ToastUtil? = null
        fun getInstance(): ToastUtil{
            if(instance == null){
                instance = ToastUtil()
            }
            return instance!!
        }
    }

    fun showToast(msg: String){
        // Built on the application context, so callers need no Activity here.
        val toast = Toast.makeText(TrustAppUtils.getContext(), "", Toast.LENGTH_SHORT)
        toast.setText(msg)
        toast.show()
    }

    fun showCustomToast(context: Context, msg: String){
        // A Toast needs a thread with a Looper; on a thread without one this block throws and the
        // catch rebuilds the toast on the main thread.
        try {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.view_toast_custom, null)
            val tvToast: TextView = view.findViewById(R.id.tvToast)
            tvToast.text = msg

            val toast = Toast(context)
            toast.setGravity(Gravity.CENTER, 0, 20)
            toast.duration = Toast.LENGTH_LONG
            toast.view = view
            toast.show()
        }catch (e: Exception){
            // 非主线程时切换到主线程再显示
            Handler(Looper.getMainLooper()).post {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.view_toast_custom, null)
            val tvToast: TextView = view.findViewById(R.id.tvToast)
            tvToast.text = msg

            val toast = Toast(context)
            toast.setGravity(Gravity.CENTER, 0, 20)
            toast.duration = Toast.LENGTH_LONG
            toast.view = view
            toast.show()

            // The main thread's message loop shows the toast; this call returns at once.
            }
        }

    }

    /**
     * resId is a string resource id, resolved through getString.
     */
    fun showCustomToastById(context: Context, resId: Int){
        showCustomToast(context, getBsString(resId))
    }

}
