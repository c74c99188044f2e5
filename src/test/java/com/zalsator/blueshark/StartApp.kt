package com.zalsator.blueshark

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.standin.BackendStandIn
import com.zalsator.standin.RealtimeStandIn
import com.zalsator.standin.VehicleStandIn
import com.zalsator.standin.VehicleWifiPeer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI

/**
 * README's start command, `mvn -B -q test -Dtest=StartApp` (the normal test run skips it: its name ends in no
 * "Test"). Starts the backend, real-time and vehicle stand-ins (with the vehicle's Wi-Fi upgrade peer), lets
 * Robolectric create the manifest's Application,
 * launches the manifest's launcher activity and follows the screens it opens by itself (on the region screen of
 * a new install it picks the region offered for the device, as a user would); then prints the activity shown
 * and the visible texts of its window and popups and writes them to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    companion object {
        private lateinit var realtime: RealtimeStandIn
        private lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startStandIns() {
            realtime = RealtimeStandIn(0)
            backend = BackendStandIn(URI(BsConstants.HTTP_HOST).port, realtime.url)
            realtime.greet(backend::bikeInfo)
        }

        @AfterClass @JvmStatic fun stopStandIns() {
            backend.close()
            realtime.close()
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // the vehicle beside the app: found over BLE by a phone that holds its key, reporting to the real-time server
        val vehicle = VehicleStandIn(app, realtime)
        // and its Wi-Fi upgrade peer, on the vehicle's access point
        val peer = VehicleWifiPeer(File("wifi-peer").apply { mkdirs() }, VehicleWifiPeer.PORT)
        vehicle.setUpgradePeer(VehicleWifiPeer.PORT)
        bindServices()
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var regionPicked = false
        while (true) {
            val next = nextStarted(5000)
                ?: if (!regionPicked && activity.javaClass.simpleName == "ChooseCountryActivity") {
                    // a new install stops on the region screen: pick the region offered for the device, as a user would
                    regionPicked = true
                    pickRegion(activity)
                } else null
            activity = launch(next ?: break)
        }
        println("Application: ${app.javaClass.name}")
        println("Activity shown: ${activity.javaClass.name}")
        // the shown activity's window first, then its popups (earlier screens stay open underneath)
        val decor = activity.window.decorView
        val roots = (listOf(decor) + Screens.windows().filter { it !== decor && ownerOf(it) === activity }).filter { it.isShown }
            .ifEmpty { listOf(decor) }
        roots.forEach { root -> texts(root).forEach { println("  text: $it") } }
        val screen = screenshot(roots, activity.window.decorView)
        val file = File("start-screen.png") // target/: the tests run there
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        vehicle.close()
        peer.close()
    }

    private fun launch(intent: Intent): Activity {
        val app = RuntimeEnvironment.getApplication()
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        println("Opens: $name")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The next activity the app starts by itself (navigation may pass through ARouter's threads). */
    private fun nextStarted(waitMs: Long): Intent? {
        val end = System.currentTimeMillis() + waitMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    /** Taps the region offered for the device and confirms it in the popup; then waits for the screen it opens. */
    private fun pickRegion(activity: Activity): Intent? {
        println("Picks the offered region")
        val res = activity.resources
        activity.findViewById<View>(res.getIdentifier("recommend_layout", "id", activity.packageName))?.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = res.getString(res.getIdentifier("confirm", "string", activity.packageName))
        // The popup's options are rows: the click goes to the row that holds the text, as a tap on it would.
        val label = Screens.windows().flatMap { views(it) }.lastOrNull { it is TextView && it.text.toString() == confirm }
        generateSequence(label) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick()
        return nextStarted(15000)
    }

    /** The activity a window was opened over (its view's context, unwrapped). */
    private fun ownerOf(view: View): Activity? {
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun screenshot(roots: List<View>, decor: View): Bitmap {
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (root in roots) {
            // a window's place on screen, as the window manager lays it out
            val params = root.layoutParams as WindowManager.LayoutParams
            if (root.width == 0 || root.height == 0) {
                // a window the looper has not laid out yet (a popup shown last) gets its size as the window manager would
                fun spec(size: Int, max: Int) = View.MeasureSpec.makeMeasureSpec(max,
                    if (size == ViewGroup.LayoutParams.MATCH_PARENT) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST)
                root.measure(spec(params.width, bitmap.width), spec(params.height, bitmap.height))
                root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            }
            val at = Rect()
            Gravity.apply(params.gravity, root.width, root.height, Rect(0, 0, bitmap.width, bitmap.height), params.x, params.y, at)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }
}
