/*
 * Runs a vehicle binding flow as numbered steps inside one activity, with each step shown by a
 * fragment in the frame_bind_car_layout container. Fragments move the flow by calling the shared
 * fragmentCallback. That callback records the step, sets the title and the help button, creates
 * the step's fragment on first use, shows it and then hides every other tracked fragment. The back
 * key and the help button both act on the recorded step, so a step change has to go through
 * fragmentCallBack. Callbacks are handed to the fragment classes in initViews and withdrawn in
 * onBeforeFinish, together with all fragment references.
 */
package com.zalsator.blueshark.ui.bindcar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_CODE_BIND_VEHICLE_SEARCH
import com.zalsator.blueshark.bsconfig.tool.config.RESULT_CODE_BIND_VEHICLE_SEARCH
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleStopScanner
import com.zalsator.blueshark.bsconfig.tool.config.getBindHelpURL
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getUserBikdInfo
import com.zalsator.blueshark.bsconfig.tool.config.writeLoge
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleBindFragment
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleChooseFragment
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleGuideFragment
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleSearchFragment
import com.zalsator.blueshark.ui.bindcar.fragment.BindVehicleSetFragment
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * Description : 绑定车辆选择车型的界面
 */
@Route(path = "/activity/BindVehicleActivity")
class BindVehicleActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {
    //标识当前的步骤
    private var step: Int = 0

    /**
     * Set from the mac passed in when fragmentCallBack enters step 3.
     */
    private var bindMac: String? = null
    /**
     * Bind type received at step 3 and handed to the car info fragment when step 4 is entered; it
     * stays -1 until step 3 runs.
     */
    private var bindType: Int = -1
    /**
     * Vehicle type given to the guide fragment; it stays -1 until setMode maps a valid choice.
     */
    private var mode: Int = -1
    private val tag: String = "BindVehicleActivity"
    /**
     * Maps the chooser's selection index to the mode value: 0 gives 1, 1 gives 2, and any other
     * index, for example 5, gives -1. The result is read when the guide fragment is created or
     * refreshed at step 1.
     */
    fun setMode(selectemode: Int) {
        mode = when (selectemode) {
            0 -> 1
            1 -> 2
            else -> -1
        }
    }

    /**
     * Returns the mapped mode value, not the raw selection index passed to setMode.
     */
    fun getMode(): Int {
        return mode
    }

    private var defaultFragment: BindVehicleChooseFragment? = null
    private var guideFragment: BindVehicleGuideFragment? = null
    private var searchFragment: BindVehicleSearchFragment? = null
    private var bindFragment: BindVehicleBindFragment? = null
    private var carInfoFragment: BindVehicleSetFragment? = null
    /**
     * Every fragment added to the container is appended here in first-use order, so
     * hideOtherFragments can hide all but the current one; it is cleared and nulled in
     * onBeforeFinish.
     */
    private var fragments: MutableList<Fragment>? = ArrayList()
    /**
     * Taken when the activity object is constructed; every transaction in this class goes through
     * this one manager.
     */
    private val fragmentManager: FragmentManager = supportFragmentManager

    /**
     * The key under which the support library stores saved fragment state in the instance bundle.
     */
    private val fragmentsStateKey: String = "android:support:fragments"
    override fun onCreate(savedInstanceState: Bundle?) {
        //remove the saved fragment state key
        savedInstanceState?.remove(fragmentsStateKey)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is removed after super because super is what writes the fragment state into the
        // bundle.
        outState.remove(fragmentsStateKey)
    }

    /**
     * Sets the title to the model-choice text and routes clicks on the back button and the help
     * button to baseResultOnClick.
     */
    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.choose_model)
        setOnClickListeners(
                findViewById<ImageView>(R.id.title_back_btn),
                findViewById<TextView>(R.id.title_submint_btn)
        )
    }

    override fun initViews() {
        // Each fragment class receives the same callback object, which acts directly on this
        // activity's fields and views.
        BindVehicleChooseFragment.assignCallback(fragmentCallback)
        BindVehicleGuideFragment.setActivityListener(fragmentCallback)
        BindVehicleSearchFragment.updateBindCallback(fragmentCallback)
        BindVehicleBindFragment.setCallBack(fragmentCallback)
        BindVehicleSetFragment.setVehicleListener(fragmentCallback)

        // The chooser is created only once. If the commit throws, the error is logged and the
        // fragment is not added to fragments, so hideOtherFragments will never hide it.
        if (defaultFragment == null) {
            defaultFragment = BindVehicleChooseFragment()
            defaultFragment?.let {
                try {
                    fragmentManager.beginTransaction()
                            .add(R.id.frame_bind_car_layout, it)
                            .show(it)
                            .commit()
                    fragments?.add(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                    writeLoge(tag, e.message ?: "supportFragmentManager happen " + e.javaClass)
                }
            }
        }
    }

    override fun baseResultOnClick(view: View) {
        when (view.id) {
            R.id.title_back_btn -> onBackPressed()
            // At step 2 the help is shown inside the search fragment. At every other step the bind
            // help page opens, with its title from the string resource and its URL from
            // getBindHelpURL.
            R.id.title_submint_btn -> when (step) {
                2 -> {
                    searchFragment?.showBindHelp(true)
                }
            //点击帮助按钮
                3, 4 -> {
                    ArouterManager.navigateToBindHelp(getBsString(R.string.vehicle_bind_help), getBindHelpURL())

                }
                else -> {
                    ArouterManager.navigateToBindHelp(getBsString(R.string.vehicle_bind_help), getBindHelpURL())

                }
            }
        }
    }

    /**
     * 只显示当前Fragment
     * @param shownFrag :Fragment
     */
    private fun hideOtherFragments(shownFrag: Fragment) {
        // Hides every tracked fragment except shownFrag. Fragments that were never added to
        // `fragments` are left untouched.
        val trans: FragmentTransaction = fragmentManager.beginTransaction()
        fragments?.forEach {
            if (it != shownFrag) {
                trans.hide(it)
            }
        }
        // This is a separate transaction, committed after the one in fragmentCallBack that added
        // and showed shownFrag.
        trans.commit()
    }

    /**
     * The back key goes through handleBack with ignoreMode false, so the earlier step is shown
     * again without being refreshed.
     */
    override fun onBackPressed() {
        handleBack()
    }

    /**
     * 处理返回键事件
     */
    private fun handleBack(ignoreMode: Boolean = false) {
        //用户点击返回键控制
        when (step) {

            // At step 0, the chooser, back closes the activity.
            0 -> {
                finish()
            }
            // Back from the guide returns to step 0, which shows the chooser again and stops
            // scanning.
            1 -> {
                fragmentCallback?.fragmentCallBack(0, isRefresh = ignoreMode)
            }
            // The search is reset before going back. Because isRefresh is false, the guide keeps
            // its current state instead of being reconfigured.
            2 -> {
                //返回按钮
                searchFragment?.apply {
                    resetSearch()
                }
                fragmentCallback?.fragmentCallBack(1, isRefresh = ignoreMode)

            }
            3 -> {
                // Going back from bind shows the search's results again, not a new scan.
                fragmentCallback?.fragmentCallBack(2, BindVehicleSearchFragment.modeRetry, isRefresh = ignoreMode)
            }
            // fragmentCallBack sets isInitCarInfoFragment to true each time it enters step 4, so
            // from there back leaves for the main screen unless the flag has been reset. Otherwise
            // back returns to search, which uses retry mode because isRefresh is false.
            4 -> {
                //用户点击返回键控制
                if (BindVehicleSetFragment.isInitCarInfoFragment) {
                    finishToMain()
                } else {
                    fragmentCallback?.fragmentCallBack(2, isRefresh = ignoreMode)
                }
            }
            else -> {
                // At step 5 or any unlisted step, the user's bind info is fetched again. On
                // success the result is set to BIND_RESULT_CODE and the activity finishes. On
                // failure msg, or errorMessage when msg is null, is passed to showMessage.
                getUserBikdInfo(BsConstants.userId, object : HttpListener {
                    override fun onResultListener(
                            isOk: Boolean,
                            msg: String?,
                            errorMessage: String?,
                            code: Int?
                    ) {
                        hideWaitDialog()
                        if (isOk) {
                            setResult(MainHomeActivity.BIND_RESULT_CODE)
                            finish()
                        } else {
                            showMessage(msg ?: errorMessage)
                        }
                    }
                })
            }
        }
    }

    /**
     * The presenter is an anonymous ProxyHolder with nothing overridden.
     */
    override fun createPresenter(): ProxyHolder<BaseView> {
        return object : ProxyHolder<BaseView>() {}
    }


    /**
     * 退回到主页面
     */
    private fun finishToMain() {
        // Opens the main screen with MAIN_HOME_INTENT_FLAG set to true, then finishes this
        // activity.
        val intent = Intent(this, MainHomeActivity::class.java)
        intent.putExtra(BsConstants.MAIN_HOME_INTENT_FLAG, true)
        startActivity(intent)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_car_new
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the bind search's request and result pair is forwarded to the search fragment. All other
        // results are dropped.
        if (requestCode == REQUEST_CODE_BIND_VEHICLE_SEARCH && resultCode == RESULT_CODE_BIND_VEHICLE_SEARCH) {
            searchFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Runs when the activity finishes. It notifies the application's server object that binding
     * ended, if both the application and the server exist. It then withdraws the callback from
     * every fragment class and drops all fragment references, so no fragment can drive this
     * activity's steps afterward.
     */
    override fun onBeforeFinish() {
        BsApplication.getInstance()?.getServer()?.apply {
            onBindFinished()
        }
        BindVehicleChooseFragment.assignCallback(null)
        BindVehicleGuideFragment.setActivityListener(null)
        BindVehicleSearchFragment.updateBindCallback(null)
        BindVehicleBindFragment.setCallBack(null)
        BindVehicleSetFragment.setVehicleListener(null)
        fragmentCallback = null
        defaultFragment = null
        guideFragment = null
        searchFragment = null
        bindFragment = null
        carInfoFragment = null
        if ((fragments?.size ?: 0) > 0) {
            fragments?.clear()
        }
        fragments = null
    }

    /**
     * These BaseView hooks have empty bodies, so the hideWaitDialog and showMessage calls in
     * handleBack show nothing from this class.
     */
    override fun showWaitDialog(msg: String?, isOutClose: Boolean, tag: String?) {

    }

    override fun showMessage(message: String?) {

    }

    override fun showToast(msg: String) {

    }

    override fun showError(msg: String) {

    }

    override fun hideWaitDialog() {

    }

    /**
     * 回调接口方法
     */
    interface FragmentCallback {
        /**
         * 显示步骤处理
         * @isRefresh 是否刷新当前步骤 如引导页扫描 期间控制
         *
         */
        fun fragmentCallBack(
                step: Int,
                scanMode: Int = -1,
                mac: String = "",
                bindType: Int = 0,
                bindInfo: BsGetBindInfoBean.DataBean.BindInfoBean? = null,
                isRefresh: Boolean = false,
                ignoreMode: Boolean = false
        )

        /**
         * The step as the fragments ask for it: a forward move ([isNext]) refreshes the step it
         * shows; the vehicle's mac and bind info go on to the bind step.
         */
        fun showStep(step: Int, isNext: Boolean = false, bleDevices: String = "", bikeId: Int = 0,
                     bindInfo: BsGetBindInfoBean.DataBean.BindInfoBean? = null, isBindSuccess: Boolean = false) =
                fragmentCallBack(step, mac = bleDevices, bindInfo = bindInfo, isRefresh = isNext)

    }

    /**
     * The single callback shared by all fragments. As an anonymous inner object it reads and
     * writes this activity's fields directly. It is set to null in onBeforeFinish, after which
     * handleBack's safe calls through it do nothing.
     */
    private var fragmentCallback: FragmentCallback? = object : FragmentCallback {

        // A helper on the callback object only; it is not part of FragmentCallback.
        fun setTitle(title: String) {
            findViewById<TextView>(R.id.title_tx).apply {
                text = title
            }
        }

        // The step is stored first so that handleBack and the help button see the new value. Each
        // branch adds its fragment on first use, shows it and commits in one transaction, and the
        // other fragments are then hidden. Example: a forward call with step 2 and isRefresh true
        // creates the search fragment if needed, sets modeSearch, and hides the guide and the
        // chooser.
        override fun fragmentCallBack(step: Int, scanMode: Int, mac: String, bindType: Int, bindInfo: BsGetBindInfoBean.DataBean.BindInfoBean?, isRefresh: Boolean, ignoreMode: Boolean) {
            this@BindVehicleActivity.step = step
            val trans: FragmentTransaction = fragmentManager.beginTransaction()
            var showFragment: Fragment? = null
            when (step) {
                1 -> {
                    setTitle(getBsString(R.string.vehicle_activate_guide))
                    findViewById<TextView>(R.id.title_submint_btn).apply {
                        visibility = View.INVISIBLE
                    }
                    // Scanning is stopped on entering the guide, whether the flow comes forward
                    // from the chooser or back from search.
                    bleStopScanner()
                    // A new guide takes the current mode. An existing guide is reconfigured and
                    // restarted only on refresh, so a plain back from search leaves it as it was.
                    if (guideFragment == null) {
                        guideFragment = BindVehicleGuideFragment().withVehicleType(mode)
                        guideFragment?.let {
                            trans.add(R.id.frame_bind_car_layout, it)
                            fragments?.add(it)
                        }
                    } else if (isRefresh) {
                        guideFragment?.withVehicleType(mode)
                        guideFragment?.initGuide()
                    }
                    guideFragment?.let {
                        trans.show(it)
                                .commit()
                    }
                    showFragment = guideFragment
                }

                2 -> {
                    setTitle(getBsString(R.string.vehicle_search))
                    findViewById<TextView>(R.id.title_submint_btn).apply {
                        visibility = View.VISIBLE
                        text = getBsString(R.string.help)
                    }
                    // The BLE connection is dropped whenever search is shown, including when the
                    // flow comes back from the bind or car info step.
                    bleDisConnection()
                    if (searchFragment == null) {
                        searchFragment = BindVehicleSearchFragment()
                        searchFragment?.let {
                            trans.add(R.id.frame_bind_car_layout, it)
                            fragments?.add(it)
                        }
                    }


                    // A refresh request (the guide's move forward) scans afresh. Any other arrival
                    // (back from a later step) shows the vehicles found before again.
                    if (isRefresh) {
                        searchFragment?.setSearchMode(BindVehicleSearchFragment.modeSearch)
                    } else {
                        searchFragment?.setSearchMode(BindVehicleSearchFragment.modeRetry)
                    }

                    searchFragment?.let {
                        trans.show(it)
                                .commit()
                    }
                    showFragment = searchFragment
                }

                3 -> {
                    setTitle(getBsString(R.string.bind_car_tx))
                    findViewById<TextView>(R.id.title_submint_btn).apply {
                        visibility = View.VISIBLE
                        text = getBsString(R.string.help)
                    }

                    // Mac and bindType are kept on the activity so that step 4 can pass bindType
                    // on without the caller resending it.
                    bindMac = mac
                    this@BindVehicleActivity.bindType = bindType

                    if (bindFragment == null) {
                        bindFragment = BindVehicleBindFragment()
                        bindFragment?.let {
                            trans.add(R.id.frame_bind_car_layout, it)
                            fragments?.add(it)
                        }
                    }
                    // Bind info is passed on every entry to step 3, and it is null when the caller
                    // gives none.
                    bindFragment?.setBindInfo(bindInfo)
                    bindFragment?.let {
                        trans.show(it)
                                .commit()
                    }
                    showFragment = bindFragment
                }

                // No setTitle runs here, so the title stays as the previous step left it.
                4 -> {
                    findViewById<TextView>(R.id.title_submint_btn).apply {
                        visibility = View.VISIBLE
                        text = getBsString(R.string.help)
                    }
                    if (carInfoFragment == null) {
                        carInfoFragment = BindVehicleSetFragment()
                        carInfoFragment?.let {
                            trans.add(R.id.frame_bind_car_layout, it)
                            fragments?.add(it)
                        }
                    }
                    // Marks that car info was reached; handleBack reads this flag at step 4 to go
                    // to the main screen instead of back to search.
                    BindVehicleSetFragment.isInitCarInfoFragment = true
                    carInfoFragment?.apply {
                        setBindInfo(bindInfo)
                        setSelectedBindType(this@BindVehicleActivity.bindType)
                    }
                    carInfoFragment?.let {
                        trans.show(it)
                                .commit()
                    }
                    showFragment = carInfoFragment
                }
                // showFragment stays null here, so entering step 5 opens the main screen and
                // finishes this activity.
                5 -> {
                    findViewById<TextView>(R.id.title_submint_btn).apply {
                        visibility = View.INVISIBLE
                    }
                }
                else -> {
                    // Step 0 and any unlisted value show the chooser again and stop scanning. If
                    // the chooser was never created, showFragment stays null and the flow exits to
                    // the main screen.
                    setTitle(getBsString(R.string.choose_model))
                    findViewById<TextView>(R.id.title_submint_btn).apply {
                        visibility = View.INVISIBLE
                    }
                    bleStopScanner()
                    defaultFragment?.let {
                        trans.show(it)
                                .commit()
                    }
                    showFragment = defaultFragment
                }
            }

            // Hiding runs only when there is a fragment to keep. A null result means the step has
            // no screen, and the activity leaves for the main screen.
            if (showFragment != null) {
                hideOtherFragments(showFragment)
            } else {
                finishToMain()
            }
        }

    }

    companion object
}
