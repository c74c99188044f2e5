package com.zalsator.blueshark

import android.os.Bundle
import android.os.Looper
import android.view.View
import com.example.common.AppContext
import com.veltanix.demo.basis.trust.utils.TrustAnalysis
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.dataanalysis.SocketDataDispatcher
import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.bsconfig.tool.config.initHttpCodeInfo
import com.zalsator.blueshark.mvp.module.bean.BsGetUserKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.zalsator.standin.BackendStandIn
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The CN build (the map screens' build) against the backend stand-in, with the seeded rider logged in as the
 * login screen leaves the app (the token and user of the stand-in's password login, the user's information
 * loaded) and [bikeId] the chosen vehicle. After the test the app's process-wide session is put back.
 */
class RiderSession(private val bikeId: Int) : ExternalResource() {
    lateinit var backend: BackendStandIn

    override fun before() {
        freshProcessHolders()
        backend = SharedBackend.use()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putBoolean("appIsInternational", false) }
        AppContext.init(app)
        initHttpCodeInfo()
        val helper = BsConfigFacade.createHelper()
        val salt = call(BsConstants.URL_GET_USER_PWD_KEY, helper.buildUserParams(BsConstants.ACCOUNT_TYPE_PHONE, PHONE, "86"),
            BsGetUserKeyBean::class.java).getData()!!.salt!!
        val params = helper.buildLoginParams(PHONE, "rider123", true, BsConstants.LOGIN_TYPE_PHONE, "86")
        params["password"] = helper.encryptPassword(salt, "rider123")
        val login = call(BsConstants.URL_USER_LOGIN, params, BsLoginBean::class.java).getData()!!
        BsConstants.token = login.token
        BsConstants.userId = login.user_id
        authentication.setUserInfo(login.user_id, login.token, PHONE)
        var loaded = false
        getUserData(login.user_id, object : HttpListener {
            override fun onResultListener(isSuccess: Boolean, msg: String?, error: String?, status: Int?) { loaded = isSuccess }
        })
        waitFor { loaded }
        TrustAppConfig.currentBikeId = bikeId
    }

    override fun after() {
        BsConstants.token = ""
        BsConstants.userId = -1
        TrustAppConfig.currentBikeId = -1
        freshProcessHolders()
        backend.close()
    }

    private fun <T> call(path: String, params: Map<String, Any>, type: Class<T>): T {
        val url = HttpUrl.parse("http://127.0.0.1:${backend.port}$path")!!.newBuilder()
        params.forEach { (k, v) -> url.addQueryParameter(k, v.toString()) }
        val body = OkHttpClient().newCall(Request.Builder().url(url.build()).build()).execute().body()!!.string()
        return TrustAnalysis.resultTrustBean(body, type)
    }

    companion object {
        const val PHONE = "13800000000"

        /**
         * The process-wide holders that outlive a test's application (ARouter's provider instances, such as
         * the map helper with its location client, and the socket data dispatcher with its store) are dropped,
         * so each test's screens get ones made for its own application, as in one run of the app.
         */
        private fun freshProcessHolders() {
            (Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers")
                .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            SocketDataDispatcher::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }

        /** The views with [id] in the popups on screen (BasePopup windows over the activity). */
        fun popupViews(id: Int): List<View> {
            val global = Class.forName("android.view.WindowManagerGlobal")
            val roots = global.getDeclaredField("mViews").apply { isAccessible = true }
                .get(global.getMethod("getInstance").invoke(null)) as List<*>
            return roots.filterIsInstance<View>().filter { it.isShown && it.javaClass.name.startsWith("android.widget.PopupWindow") }
                .mapNotNull { it.findViewById<View>(id) }
        }

        /** Runs the main looper until [done] holds (10 s at most). */
        fun waitFor(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertTrue(done())
        }
    }
}
