package com.zalsator.blueshark

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.ble.BleManager
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.extUser
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.veltanix.demo.basis.base.getLoginService
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.ui.home.user.cars.CarsEditActivity
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import com.zalsator.blueshark.ui.loging.StartUpActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.standin.BackendStandIn
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The screens the app opens by itself as a user taps through it: ARouter's routes start their activities on this
 * test's application ([follow]). [region] switches the build between international and CN (the manifest's
 * appIsInternational).
 */
object Screens {
    /**
     * Points ARouter at this test's application and forgets the screens asked for before: ARouter is initialised
     * once a JVM and keeps the first test's application to start activities from (and to hand its providers).
     */
    fun follow() {
        val app = RuntimeEnvironment.getApplication()
        listOf("com.alibaba.android.arouter.launcher._ARouter", LogisticsCenter::class.java.name).forEach {
            Class.forName(it).getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
        }
        shadowOf(app).clearNextStartedActivities()
    }

    /** Points ARouter at this test's application and picks the build ([international] or CN). */
    fun region(international: Boolean) {
        follow()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putBoolean("appIsInternational", international)
        // what the application made for the manifest's build at its start: the sign-in service and the user's view model
        loginService().set(null, null)
        userViewModel().set(ViewModelHolder, null)
        getLoginService()?.run {
            attachBaseApplication(app)
            attachApplication(app)
        }
        ViewModelHolder.obtainUserViewModel(app)
    }

    /** Each test: the backend stand-in on the app's port and the [international] or CN build; after it, no session left. */
    class App(private val international: Boolean) : ExternalResource() {
        lateinit var backend: BackendStandIn

        override fun before() {
            backend = SharedBackend.use()
            region(international)
        }

        override fun after() {
            backend.close()
            reset()
        }

        /** The app from its launcher ([Screens.home]) with the region of this backend stored; the drawer's [row] tapped, if any. */
        fun home(row: Int? = null): MainHomeActivity {
            BoundRider.region(backend.port, "ws://127.0.0.1:8481")
            return Screens.home().also { home -> row?.let { drawer(home, it) } }
        }
    }

    /** Leaves no session and no CN start behind for the next test (the app's state outlives a test). */
    fun reset() {
        extUser()
        loginService().set(null, null)
        userViewModel().set(ViewModelHolder, null)
        dropTheVehicleLink()
    }

    /** The vehicle link ends with the process: it is dropped and the next test's application makes its own BLE controller. */
    fun dropTheVehicleLink() {
        bleDisConnection()
        BleManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun loginService() = Class.forName("com.veltanix.demo.basis.base.ModuleRouterKtKt").getDeclaredField("cachedLoginService").apply { isAccessible = true }
    private fun userViewModel() = ViewModelHolder::class.java.getDeclaredField("userViewModel").apply { isAccessible = true }

    /** Lets the main looper run until [condition] holds (replies come from the stand-ins on other threads). */
    fun waitFor(ms: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    /** The next screen the app asked for (a route passes through ARouter's threads): the started activity's intent. */
    fun next(): Intent {
        var intent: Intent? = null
        waitFor {
            intent = intent ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** Opens the next screen the app asked for (by its class or by an action the manifest gives it), which must be [type]. */
    fun <T : Activity> open(type: Class<T>): T {
        val intent = next()
        val name = intent.component?.className ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        check(name == type.name) { "opened $name, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The app from its launcher, as a user starts it (a region stored, the session it holds restored): the home it opens. */
    fun home(): MainHomeActivity {
        Robolectric.buildActivity(StartUpActivity::class.java).setup()
        return open(MainHomeActivity::class.java)
    }

    /** The menu on [home], then the drawer's row [id] (the user, settings, check-in). */
    fun drawer(home: MainHomeActivity, id: Int) {
        tap(home, R.id.home_menu_btn)
        tap(home, id)
    }

    /** The menu on [home], then the add row that a rider without vehicles finds in the drawer's vehicle list. */
    fun addVehicle(home: MainHomeActivity) {
        tap(home, R.id.home_menu_btn)
        val add = { row(home.findViewById(R.id.my_cars_rv), 0).findViewById<View>(R.id.item_add_cars_btn) }
        waitFor { add() != null }
        add().performClick()
    }

    /** The row [position] of [list] once it is laid out (the screens draw frame by frame). */
    fun row(list: RecyclerView, position: Int): View {
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            list.findViewHolderForAdapterPosition(position) != null
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The chosen vehicle's page, as the rider opens it on [home]: the menu, then the vehicle's [row] in the drawer. */
    fun carsEdit(home: MainHomeActivity = home(), row: Int = 0): CarsEditActivity {
        tapVehicle(home, row)
        return open(CarsEditActivity::class.java)
    }

    /** The menu on [home], then the vehicle's [row] in the drawer (the chosen vehicle's opens its page, another's chooses it). */
    fun tapVehicle(home: MainHomeActivity, row: Int) {
        tap(home, R.id.home_menu_btn)
        val list = home.findViewById<RecyclerView>(R.id.my_cars_rv)
        // the vehicle's row, once the user's vehicles are listed (the list holds the add row before)
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            list.findViewHolderForAdapterPosition(row)?.itemView?.let { it.findViewById<View>(R.id.item_add_cars_btn) == null } == true
        }
        // the row, too, drops a second tap within a second
        lastRowTap = aSecondAfter(lastRowTap) { list.findViewHolderForAdapterPosition(row)!!.itemView.performClick() }
    }

    /** Taps the control [id] on the home's control panel and waits for the answer the panel shows. */
    fun control(home: MainHomeActivity, id: Int): String {
        val answer = home.findViewById<TextView>(R.id.controll_two_state_tv)
        answer.text = ""
        home.findViewById<View>(id).performClick()
        waitFor(20000) { answer.text.isNotEmpty() }
        return answer.text.toString()
    }

    private var lastTap = 0L
    private var lastRowTap = 0L

    /** Makes [tap] a second after the [last] one; the time of this one. */
    private fun aSecondAfter(last: Long, tap: () -> Unit): Long {
        Thread.sleep((last + 1050 - System.currentTimeMillis()).coerceAtLeast(0))
        tap()
        return System.currentTimeMillis()
    }

    /** Taps the view [id] (the app drops a second tap on a button within a second, as of a double tap). */
    fun tap(activity: Activity, id: Int) {
        lastTap = aSecondAfter(lastTap) { activity.findViewById<View>(id).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of the last toast shown (the app's toasts show it in their own view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { toast ->
        fun text(view: View?): String? = when (view) {
            is TextView -> view.text.toString()
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { text(view.getChildAt(it)) }
            else -> null
        }
        text(toast.view) ?: ShadowToast.getTextOfLatestToast()
    }

    /** Logs the rider with [phone] in through the login screens' presenter, as a password login does, and waits for their data. */
    fun logIn(phone: String, password: String) {
        val helper = BsConfigFacade.createHelper()
        LoginPresenter().loginOrRegister(helper.buildCheckParams(phone, true, BsConstants.ACCOUNT_TYPE_PHONE, "86"),
            helper.buildUserParams(BsConstants.ACCOUNT_TYPE_PHONE, phone, "86"),
            helper.buildLoginParams(phone, password, true, BsConstants.LOGIN_TYPE_PHONE, "86"), password)
        waitFor { authentication.getUser()?.userBikeList != null }
    }

    /**
     * Logs the rider with [phone] (dialling code 86) in on the international login screen the app opened next, as a
     * rider types and taps it: the intent of the home it opens once their data is stored.
     */
    fun logInOnTheLoginScreen(phone: String, password: String): Intent {
        appConfig.setCountryCode("86", "CN")
        val login = open(LoginInternationalActivity::class.java)
        type(login, R.id.bs_edit_text_user, phone)
        type(login, R.id.bs_edit_text_pwd, password)
        tap(login, R.id.fragment_login_submint_btn)
        return next().also { check(it.component?.className == MainHomeActivity::class.java.name) }
    }

    /** The windows on screen (the activity's and any popups), in their stacking order. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>().filter { it.isShown }
    }

    /** The view [id] in the popup on screen that holds it. */
    fun popupView(id: Int): View = windows().firstNotNullOf { it.findViewById<View>(id) }

    /** Types [text] into the edit field of the include [id] (bs_edit_text_layout) or into the EditText [id]. */
    fun type(activity: Activity, id: Int, text: String) {
        val view = activity.findViewById<View>(id)
        (view as? EditText ?: view.findViewById(R.id.bs_edit_text_ed)).setText(text)
    }
}
