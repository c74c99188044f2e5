/*
 * show stores the route and opens the chooser dialog, which calls launchMap back with the picked
 * package. launchMap builds that app's URI from the stored route and starts the app only if an
 * activity resolves for it.
 */
package com.example.gaodemaplibrary

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.example.gaodemaplibrary.dialog.MapDialog
import com.veltanix.map.bean.RouteBean
import com.veltanix.map.launcher.MapLauncher
import com.veltanix.map.listener.RouteResultListener

/**
 * 选择高德或百度地图导航：show 弹出选择框，点选后用该 App 的路线规划 URI 打开它（坐标为高德坐标）。
 * The listener hears true with the package when the app opened, false with the reason when it is not installed.
 */
class MapOverlayHelper(
    private val activity: Activity,
    private val listener: RouteResultListener
) : MapLauncher {

    /**
     * launchMap reads this; until show has run it is null and a pick does nothing.
     */
    private var route: RouteBean? = null

    fun show(fragmentManager: FragmentManager, route: RouteBean): MapDialog {
        this.route = route
        return MapDialog(this).apply { show(fragmentManager, "MapDialog") }
    }

    override fun launchMap(packageName: String) {
        val r = route ?: return
        // Baidu takes the mode as a word: mode 2 gives walking, and a mode outside 0..3 gives
        // driving. The other app gets the number unchanged.
        val uri = if (packageName == "com.baidu.BaiduMap") {
            "baidumap://map/direction?origin=${r.startLat},${r.startLng}&destination=${r.endLat},${r.endLng}" +
                    "&coord_type=gcj02&mode=${listOf("driving", "transit", "walking", "riding").getOrElse(r.mode) { "driving" }}"
        } else {
            "amapuri://route/plan/?slat=${r.startLat}&slon=${r.startLng}&dlat=${r.endLat}&dlon=${r.endLng}&dev=0&t=${r.mode}"
        }
        // Pinning the package keeps another map app from answering the URI.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
            listener.onResult(true, packageName)
        } else {
            listener.onResult(false, "$packageName not installed")
        }
    }
}
