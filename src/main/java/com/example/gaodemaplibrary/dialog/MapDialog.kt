/*
 * A dialog fragment pinned to the bottom of the screen with two map icons; tapping one passes a
 * fixed app package string to the MapLauncher given at construction. Only the one-argument
 * constructor sets that launcher, so an instance built with no arguments or from a parcel has none
 * and closes itself in onCreate. Each time onStart runs, it restyles the window: transparent
 * background, bottom gravity, full width, height fitted to content. The Parcelable members write
 * nothing and read nothing, so a parcel round trip yields an instance without a launcher.
 */
package com.example.gaodemaplibrary.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.example.gaodemaplibrary.R
import com.veltanix.map.launcher.MapLauncher
import java.util.HashMap

class MapDialog : DialogFragment, Parcelable {
    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        // Fully transparent colour, so only the inflated layout's own background is visible.
        window?.setBackgroundDrawable(ColorDrawable(0x00000000.toInt()))
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val params: WindowManager.LayoutParams? = window?.attributes
        //设置在底部
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The edited attributes are assigned back so the window applies the new gravity and size.
        window?.attributes = params
    }

    /**
     * Cleared, if non-null, each time the view is destroyed.
     */
    private var viewCache: HashMap<*, *>? = null
    /**
     * Null for every instance not built through the one-argument constructor.
     */
    private var mapLauncher: MapLauncher? = null

    @SuppressLint("ValidFragment")
    constructor(mapLauncher: MapLauncher?) : this() {
        this.mapLauncher = mapLauncher
    }

    /**
     * The fragment framework re-creates fragments through this no-argument constructor.
     */
    constructor() {}

    @SuppressLint("ValidFragment")
    constructor(parcel: Parcel) : this()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (after a rotation, say), it has no launcher to open a map with,
        // so it closes.
        if (mapLauncher == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.dialog_layout, container)
        view.findViewById<ImageView>(R.id.dialog_gao_de_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The safe call means a tap does nothing when there is no launcher.
                mapLauncher?.launchMap("com.autonavi.minimap")
            }
        })
        view.findViewById<ImageView>(R.id.dialog_bai_du_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mapLauncher?.launchMap("com.baidu.BaiduMap")
            }
        })
        return view
    }

    override fun describeContents(): Int {
        return 0
    }

    fun dismissDialog() {
        dismiss()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object CREATOR : Parcelable.Creator<MapDialog> {
        override fun createFromParcel(parcel: Parcel): MapDialog {
            return MapDialog(parcel)
        }

        override fun newArray(size: Int): Array<MapDialog?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {}
}
