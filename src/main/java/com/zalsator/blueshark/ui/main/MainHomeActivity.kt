/*
 * Runs the main screen: a drawer layout that hosts the car fragment and the "my" fragment, with
 * bluetooth reconnection, server login and privacy gating around them. initData2 sets the global
 * flags, connects to the server, waits for privacy acceptance before starting deferred third-party
 * setup, and registers data-centre callbacks under tag. initViews asks the VersionPresenter for
 * config and version, adds both fragments, and then calls handleIntent. The presenter's results
 * come back through onAppVersionLoaded and onAppConfigLoaded. onNewIntent repeats the login and
 * intent handling, and onBeforeFinish removes the registrations made under tag.
 */
package com.zalsator.blueshark.ui.main

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.drawerlayout.widget.DrawerLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.dn.tim.lib_permission.annotation.Permission
import com.dn.tim.lib_permission.annotation.PermissionCanceled
import com.dn.tim.lib_permission.annotation.PermissionDenied
import com.google.android.material.navigation.NavigationView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.appliction.InitThirdParty
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.alert.AlertManager
import com.zalsator.blueshark.bsconfig.tool.config.ALERT_NOTIFICATIION_KEY
import com.zalsator.blueshark.bsconfig.tool.config.CODE_OK
import com.zalsator.blueshark.bsconfig.tool.config.TAG_SS
import com.zalsator.blueshark.bsconfig.tool.config.appVersionUpdate
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleSetIsReConnection
import com.zalsator.blueshark.bsconfig.tool.config.downLoad
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.alerTool
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.appPrivacyPolicyStatus
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.context
import com.zalsator.blueshark.bsconfig.tool.config.dataAnalyCenter
import com.zalsator.blueshark.bsconfig.tool.config.fragmentMyCar
import com.zalsator.blueshark.bsconfig.tool.config.gPPopup
import com.zalsator.blueshark.bsconfig.tool.config.getIsShowPermission
import com.zalsator.blueshark.bsconfig.tool.config.isOpennotification
import com.zalsator.blueshark.bsconfig.tool.config.registerAppIsDemo
import com.zalsator.blueshark.bsconfig.tool.config.registerMainOnControllDrawLayout
import com.zalsator.blueshark.bsconfig.tool.config.setHidePermission
import com.zalsator.blueshark.bsconfig.tool.config.setShowPermission
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showToSystemPerssionDialog
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.contract.main.VersionView
import com.zalsator.blueshark.mvp.presenter.version.VersionPresenter
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.statusbarlibrary.StatusBarHelper
import kotlin.concurrent.thread
import razerdp.basepopup.BasePopupWindow

@Route(path = "/activity/MainHomeActivity")
@Suppress("UNCHECKED_CAST")
class MainHomeActivity : TrustMVPActivtiy<VersionView, VersionPresenter>(), VersionView {
    private val tag = "MainHomeActivity"

    /**
     * Holds values that are shared by every instance of this screen. The request and result codes
     * can be read from outside but only changed here.
     */
    companion object {
        private var drawerLockState = BsConstants.MAIN_HOME_DEFAULT_STATE
        fun setDrawerLockState(state: Int) {
            drawerLockState = state
        }

        /**
         * onActivityResult reacts only to request code 1 combined with result code 2. Any other
         * pair leaves the bluetooth connection as it is.
         */
        var activityRequestCode = 1
            private set // 外部不能修改
        var activityResultOk = 2
            private set // 外部不能修改

        /** What BindVehicleActivity returns once the vehicle is bound and the user's vehicles are loaded again. */
        val BIND_RESULT_CODE get() = activityResultOk
    }

    /**
     * Copied from appPrivacyPolicyStatus inside initData2's UI block. It decides whether initViews
     * loads config and version, and whether onAppConfigLoaded shows the update popup before
     * storing a new agreement version.
     */
    private var isPrivacyAccepted = false // 用于标记用户是否同意隐私政策
    /**
     * Set by the drawer listener and flipped by toggleSettingsLayout, so a toggle opens or closes
     * the drawer based on this flag rather than by asking the drawer.
     */
    private var isDrawerOpen = false
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Zero means there has
     * been no press yet.
     */
    private var lastBackPressTime: Long = 0

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Storage read and write permissions are requested for downLoadApp. If they are denied,
     * denied() below sends the user to the system permission dialog.
     */
    @Permission(
        value = [
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ]
    )
    private fun downLoadApp(popup: BasePopupWindow) {
        // When no current activity exists, nothing is downloaded and the popup stays open.
        currentActivity?.let { downLoad(it, popup) }
    }

    @PermissionCanceled
    private fun cancecl() {

    }

    @PermissionDenied
    private fun denied() {
        showToSystemPerssionDialog(this)
    }

    /**
     * Implemented once by carListener and handed to both fragments, so clicks in either fragment
     * arrive at this activity.
     */
    interface MyCarCallback {
        fun onMyClicked()
        fun onSettingsClicked()
        fun onCarChanged(carInfo: CarInfoBean?)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_home
    }

    override fun showWaitDialog(message: String?, cancelable: Boolean, extra: String?) {}

    override fun hideWaitDialog() {}

    override fun showMessage(message: String?) {}

    override fun showToast(msg: String) {}

    override fun baseResultOnClick(v: View) {}

    override fun showError(msg: String) {}

    override fun createPresenter(): VersionPresenter {
        return VersionPresenter()
    }

    /**
     * The update check runs only when state is non-null and equals CODE_OK. A null bean or any
     * other state does nothing.
     */
    override fun onAppVersionLoaded(bean: BsAppVersionInfoBean?) {
        bean?.let {
            if (it.state != null && it.state == CODE_OK) {
                // 检测最新版本
                try {
                    appVersionUpdate(this, it, object :DialogHelper.DialogCallbacks{
                        override fun onClickListener(isBtn1: Boolean, v: BasePopupWindow) {
                            // The second button (isBtn1 false) starts the permission-guarded
                            // download and passes the popup along. The first button only dismisses
                            // it.
                            if (!isBtn1) {
                                downLoadApp(popup = v)
                            } else v.dismiss()
                        }

                    })
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The agreement version is the text after a single '=' in useragreement: "v=3" gives "3". Text
     * with no '=', or with two of them such as "a=b=c", yields no version, so nothing is stored or
     * shown.
     */
    override fun onAppConfigLoaded(bean: BsAppConfigBean?) {
        bean?.let {
            if (it.data == null) {
                return
            }
            var agreementVersion: String? =null
            it.data!!.useragreement?.let { ag->
                val sp: List<String?> = ag.split("=")
                if (sp.size == 2) {
                    agreementVersion = sp[1]
                }
                if (!agreementVersion.isNullOrEmpty()) {
                    val nowAg: String? = appConfig.appAgreementVersion
                    // If privacy was already accepted and the stored version differs, the update
                    // popup is shown, and the new version is stored only when its click listener
                    // fires. Otherwise, such as before acceptance or when the version is
                    // unchanged, it is stored at once.
                    if (isPrivacyAccepted && nowAg != agreementVersion) {
                        runOnUiThread {
                            gPPopup.showAgreementUpdate(currentActivity,object :DialogHelper.DialogCallbacks.PopupClickListener{
                                override fun onClickListener(v: BasePopupWindow) {
                                    appConfig.appAgreementVersion = agreementVersion
                                }
                            })
                        }
                    } else {
                        appConfig.appAgreementVersion = agreementVersion
                    }
                }
            }

        }
    }

    /**
     * The window is set to lay out fullscreen behind a transparent status bar before
     * super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        StatusBarHelper.getInstance(context).init(this)
        super.onCreate(savedInstanceState)
    }

    private fun unlockDrawerLayout() {
        findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    private fun lockDrawerLayout() {
        findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Called from both initViews and onNewIntent. It turns bluetooth reconnection on and passes
     * MAIN_HOME_INTENT_FLAG (false when absent) to the car fragment if one exists. It then
     * refreshes the user id in the view model and checks login again.
     */
    fun handleIntent(intent: Intent?) {
        //蓝牙自动连接
        bleSetIsReConnection(true)
        intent?.let {
            fragmentMyCar?.onMainIntent(it.getBooleanExtra(BsConstants.MAIN_HOME_INTENT_FLAG, false))
        }
        initJetpack()
        checkUserLogin()
    }

    /**
     * Setting NEED_SERVER_LOGIN first lets the checkUserLogin call below connect a logged-in user
     * with their token once.
     */
    override fun initData2(bundle: Bundle?) {
        BsConstants.NEED_SERVER_LOGIN = true
        BsConstants.MAIN_HOME_IS_RUNNING = true
        bleSetIsReConnection(true)  //开始自动连接蓝牙
        checkUserLogin()

        runOnUiThread {
            isPrivacyAccepted = appPrivacyPolicyStatus
            if (!isPrivacyAccepted){
                // Third-party setup waits until the privacy policy is accepted in the popup; if it
                // was accepted earlier, setup runs at once. The agreement's version is stored once
                // accepted (onAppConfigLoaded).
                alerTool.showPrivacyPolicy {
                    presenterOrNull?.loadConfig()
                    val app = BsApplication.getInstance()
                    if (app != null) {
                        InitThirdParty.getOrCreate(app).initDeferred()
                    }
                }
            }else{
                val app = BsApplication.getInstance()
                if (app != null) {
                    InitThirdParty.getOrCreate(app).initDeferred()
                }
            }
        }
        // Runs off the main thread after a one-second wait, and only on the first launch. It
        // records the flags and then runs the notification check unconditionally;
        // checkNotificationPermission posts its work back to the UI thread.
        thread {
            Thread.sleep(1000)
            val config = appConfig
            if (config.getIsDevFirstInit()) {
                setShowPermission()
                config.setDevFirstInit()
                checkNotificationPermission(true)
            }
        }

        // Every notice received through this registration opens or closes the drawer. It is
        // registered with tag, the same tag that onBeforeFinish passes to unregister.
        registerMainOnControllDrawLayout(object : DataAnalysis.DataCallback {
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {}
            override fun onNoticeCallBack(msg: String?) {
                toggleSettingsLayout()
            }
        },tag)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                isDrawerOpen = true
            }

            override fun onDrawerClosed(drawerView: View) {
                isDrawerOpen = false
            }
        })

        registerAppIsDemo(object : DataAnalysis.DataCallback {
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {}
            override fun onNoticeCallBack(msg: String?) {
                msg?.let {
                    // toBoolean treats only "true", in any letter case, as true, which locks the
                    // drawer closed. Any other text, such as "1", unlocks it, and a null message
                    // is ignored.
                    if (it.toBoolean()) {
                        lockDrawerLayout()
                    } else {
                        unlockDrawerLayout()
                    }
                }
            }

        },tag)

        val view = findViewById<NavigationView>(R.id.navigation_view)

        // The drawer is closed at start only when the navigation view exists and already has
        // layout params.
        if (view != null) {
            if (view.layoutParams != null) {
                findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(view)
            }
        }

    }

    /**
     * Clears and drops the cached id list, removes the three data-centre registrations for this
     * tag, and then clears MAIN_HOME_IS_RUNNING, undoing what initData2 set.
     */
    override fun onBeforeFinish() {
        BsConstants.CACHED_ID_LIST?.let {
            it.clear()
            BsConstants.CACHED_ID_LIST = null
        }
        dataAnalyCenter().unregister(BsConstants.APP_UPDATE_DRAWLAYOUT,tag)
        dataAnalyCenter().unregister(BsConstants.APP_IS_DEMO,tag)
        dataAnalyCenter().unregister(BsConstants.APP_MAIN_HOME_UPDATE,tag)
        BsConstants.MAIN_HOME_IS_RUNNING = false
    }

    override fun onBackPressed() {
        // A second press within 500 ms disconnects bluetooth and closes all activities. For
        // example, presses at 1000 and 1400 ms exit (a gap of 400), while presses at 1000 and 1600
        // ms show the toast again and restart the window from 1600.
        if (System.currentTimeMillis() - lastBackPressTime < 500) {
            bleDisConnection()  //断开蓝牙连接
            finishAllActivities()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            showBsToast(getString(R.string.is_ext_tx))
        }
    }

    override fun initViews() {
        // Both presenter calls run here only if privacy was accepted. Otherwise loadConfig runs
        // from the privacy popup callback in initData2, and the version check does not run on that
        // path.
        if (isPrivacyAccepted) {
            presenterOrNull?.loadConfig()
            presenterOrNull?.checkVersion(BsConfigFacade.createHelper().getConfigKey()) //请求最新的app版本 当前的配置
        }
        val t = TrustTools<Any>()
        // When the countdown finishes, an alert JSON carried by the activity's intent, if present,
        // is handed to AlertManager.
        t.setCountdown(3,object : TrustTools.CountdownCallback{
            override fun onFinish() {
                val json: String? = intent.getStringExtra(ALERT_NOTIFICATIION_KEY)
                json?.let {
                    AlertManager.getInstance().showAlert(it,true)
                }
            }
        })
        // Both fragments receive the same carListener, so their clicks share one handler.
        val indexFragement =
            FragmentMyCar().also {
                it.setMyCarCallback(carListener)
            }
        supportFragmentManager
            .beginTransaction().replace(R.id.framgent_my_car_layout, indexFragement)
            .commit()

        val myFragement = FragmentMy().also {
            it.setMyCarCallback(carListener)
        }
        supportFragmentManager
            .beginTransaction().replace(R.id.framgent_my_layout, myFragement)
            .commit()
        handleIntent(intent)
    }

    /**
     * NEED_SERVER_LOGIN is set before handleIntent so that checkUserLogin reconnects with the
     * current user's token. A userId of 0 or -1 skips fetching user data.
     */
    override fun onNewIntent(intent: Intent?) {
        BsConstants.NEED_SERVER_LOGIN = true
        super.onNewIntent(intent)
        val view = findViewById<NavigationView>(R.id.navigation_view)
        if (view != null) {
            findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(view)
        }
        if (BsConstants.userId != 0 && BsConstants.userId != -1) {
            getUserData(BsConstants.userId)
        }
        // a rider who has just logged in: their push channel is registered under their token
        if (!isDemoStatus()) BsApplication.getInstance()?.let { InitThirdParty.getOrCreate(it).registerPushChannel() }
        handleIntent(intent)
    }

    private fun initJetpack() {
        ViewModelHolder.mUserViewModel.setUserId()
    }


    /**
     * A guest, meaning no stored user or a failed login, connects with GUEST_TOKEN only while
     * SERVER_STATE is idle. A logged-in user connects only while NEED_SERVER_LOGIN is set; the
     * flag is cleared before connecting, so repeated calls do not reconnect. A null userToken
     * throws at the !! operator.
     */
    private fun checkUserLogin() {
        val luser = BsApplication.getAuthentication().user
        //本地保存的用户信息是否为空且 用户登录是否成功
        if (luser == null || !BsApplication.getAuthentication().userLoginStatus) {
            if (BsConstants.SERVER_STATE == BsConstants.SERVER_STATE_IDLE) {
                BsApplication.getServerController()?.let {
                    it.connect(BsConstants.GUEST_TOKEN)
                }
            }
        } else {
            if (BsConstants.NEED_SERVER_LOGIN) {
                BsConstants.NEED_SERVER_LOGIN = false
                BsApplication.getServerController()?.let {
                    it.connect(luser.userToken!!)
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        FileLogger.logDebugTagged(tag, "requestCode:$requestCode  ||| resultCode:$resultCode")
        if ((activityRequestCode == requestCode) && (resultCode == activityResultOk)) {
            Log.d(TAG_SS, "onActivityResult")
            bleSetIsReConnection(true)
            // The car fragment is looked up in BaseFragment's map by its canonical class name. If
            // it is not there, only reconnection is switched on.
            val fragementMyCar = BaseFragment.getFragmentMap().get(FragmentMyCar::class.java.canonicalName) as FragmentMyCar?
            if (fragementMyCar != null) {
                fragementMyCar.bleStartConnection()
                Log.d(TAG_SS, "bleStartConnection")
            }
        }
    }

    /**
     * Chooses between open and close from isDrawerOpen and then flips the flag. The drawer
     * listener also sets the flag when the drawer moves by itself.
     */
    private fun toggleSettingsLayout() {
        Log.d("showSettingsLayout:", "misDrawerLayoutisOpen:$isDrawerOpen")
        if (isDrawerOpen) {
            findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(findViewById<NavigationView>(R.id.navigation_view))
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(findViewById<NavigationView>(R.id.navigation_view))
        }
        isDrawerOpen = !isDrawerOpen
    }

    override fun onResume() {
        super.onResume()
        checkNotificationPermission(false)
    }

    /**
     * With isFirstStart set, the notification check always runs. Otherwise it runs only when the
     * show-permission flag is set and a user is logged in. setHidePermission afterwards stops it
     * from repeating on later resumes until the flag is set again.
     */
    private fun checkNotificationPermission(isFirstStart: Boolean) {
        runOnUiThread {
            if (isFirstStart) {
                isOpennotification(this@MainHomeActivity)
                setHidePermission()
            } else {
                if (getIsShowPermission() && authentication.user != null) {
                    isOpennotification(this@MainHomeActivity)
                    setHidePermission()
                }
            }
        }
    }

    // 回调接口
    private val carListener = object : MyCarCallback {
        override fun onMyClicked() {
            initJetpack()
        }

        override fun onSettingsClicked() {
            toggleSettingsLayout()
        }

        override fun onCarChanged(carInfo: CarInfoBean?) {
        }
    }

}
