/*
 * Lets the user pick a country from a list built from DeviceInfo's country codes, and offers the
 * entry that matches the device's country at the top as a recommendation. The intent's
 * CHOOSE_COUNTRY_TYPE sets the mode. In the initial area-setup mode, a confirmed choice is saved
 * to appConfig and sent through ChooseCountryPresenter, and a true register status followed by a
 * true initAppIp opens MainHomeActivity. In any other mode the choice goes back to the caller as a
 * result. Row clicks and the recommend row both lead to showConfirmDialog, while back and the
 * title button go through handleClose.
 */
package com.zalsator.blueshark.ui.loging

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.CHOOSE_COUNTRY_TYPE
import com.zalsator.blueshark.bsconfig.tool.config.COUNTRY_CODE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.COUNTRY_COUNTRY_KEY
import com.zalsator.blueshark.bsconfig.tool.config.COUNTRY_NAME_KEY
import com.zalsator.blueshark.bsconfig.tool.config.INIT_APP_AREA_CONFIG
import com.zalsator.blueshark.bsconfig.tool.config.RESULT_OK_CODE
import com.zalsator.blueshark.bsconfig.tool.config.GPPopup
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getChannel
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp
import com.zalsator.blueshark.bsconfig.tool.config.isAppTest
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.dialog.WaitDialogManager
import com.zalsator.blueshark.mvp.presenter.account.ChooseCountryPresenter
import com.zalsator.blueshark.mvp.register.RegisterStatusView
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.veltanix.choosecountrylibrary.ChooseCountryView
import com.veltanix.choosecountrylibrary.CountryAdapter
import com.veltanix.choosecountrylibrary.PinyinUtil
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.demo.basis.trust.utils.appcrash.DeviceInfo
import razerdp.basepopup.BasePopupWindow

@Route(path = "/activity/ChooseCountryActivity")
class ChooseCountryActivity : TrustMVPActivtiy<RegisterStatusView, ProxyHolder<RegisterStatusView>>(), RegisterStatusView {
    /**
     * Each call builds a fresh ChooseCountryPresenter through getPresenterHelper.
     */
    override fun createPresenter(): ProxyHolder<RegisterStatusView> = getPresenterHelper()


    /**
     * Log tag, also passed to WaitDialogManager by showWaitDialog in place of that method's own
     * tag argument.
     */
    private val tag="ChooseCountryActivity"
    /**
     * Mode of the screen: it stays INIT_APP_AREA_CONFIG until initViews reads the intent extra,
     * and it decides the back button, how closing works and what a confirmed choice does.
     */
    private var countryType = INIT_APP_AREA_CONFIG
    override fun getLayoutId(): Int = R.layout.activity_choose_country

    override fun initData2(bundle: Bundle?) {
        findViewById<TextView>(R.id.title_tx).setText(getBsString(R.string.syc))
        findViewById<ChooseCountryView>(R.id.choose_country_layout)?.setIsLoweCase(false)
        // Device country, compared below with each entry's country3 to find the recommended entry.
        val countryNumber = DeviceInfo.getCountry2()
        var countryList = DeviceInfo.loadCountryCodes()

        findViewById<ChooseCountryView>(R.id.choose_country_layout)?.setViewIds(recyclerParentViewId = R.layout.recycler_parent_view, itemLayoutId = R.layout.litem_recycelrview)

        val list = ArrayList<CountryAdapter.Country>()

        // International release builds drop the "86" entry
        if (isInternational && !isAppTest){
            // Only the first entry whose code equals "86" is removed, because the loop breaks on
            // the first match; any later duplicate stays.
            var code:DeviceInfo.CountryCode?=null
            for (e in countryList){
                if (e.code == "86"){
                    code = e
                    break
                }
            }
            if (code != null){
                countryList.remove(code)
            }
        }

        // If several entries share the device's country3, the last one wins, since the loop keeps
        // overwriting selectedCountry.
        for (s in countryList) {
            FileLogger.logDebugTagged(tag,"countryNumber:"+countryNumber+" |"+s.country3)
            if (countryNumber == s.country3) {
                selectedCountry = s
            }
            // substring(0, 1) needs a non-empty countryName; an empty name throws
            // StringIndexOutOfBoundsException.
            val firstLetter = s.countryName.substring(0, 1)
            val firstSpell = PinyinUtil.toPinyinInitials(firstLetter)


            val pinYin = PinyinUtil.toPinyin(s.countryName)
            // Each row stores the uppercased initial and full pinyin next to the name, code and
            // country3; the click listener later passes name, code and country to
            // showConfirmDialog.
            list.add(CountryAdapter.Country(s.countryName, s.code, firstSpell.uppercase(), pinYin.uppercase(), s.country3))
        }

        findViewById<ChooseCountryView>(R.id.choose_country_layout)?.setListener(countryClickListener)

        findViewById<ChooseCountryView>(R.id.choose_country_layout)?.setList(list)

        // With no device match, the header shows the error text with an empty code and the
        // recommend row gets no click handler. With a match, the row becomes clickable and, for
        // example, code "44" is shown as "+44".
        if (selectedCountry == null) {
            findViewById<TextView>(R.id.top_country_name_tv).setText(getBsString(R.string.error_country_code))
            findViewById<TextView>(R.id.top_country_code_tv).text =""
        } else {
            findViewById<ConstraintLayout>(R.id.recommend_layout).setOnClick()
        }
        selectedCountry?.let {
            findViewById<TextView>(R.id.top_country_name_tv).setText(it.countryName)
            findViewById<TextView>(R.id.top_country_code_tv).text = "+" + it.code
        }


    }


    override fun initViews() {
        // A missing extra falls back to INIT_APP_AREA_CONFIG, so a plain launch behaves as the
        // initial area setup, where the back button is hidden.
        countryType = intent.getIntExtra(CHOOSE_COUNTRY_TYPE, INIT_APP_AREA_CONFIG)

        if (countryType == INIT_APP_AREA_CONFIG){
            findViewById<ImageView>(R.id.title_back_btn).visibility = View.INVISIBLE
        }else{
            findViewById<ImageView>(R.id.title_back_btn).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.title_back_btn).setOnClick()

        // Pick the environment by the build channel
        if (getChannel("UMENG_CHANNEL") != "BS_DEV"){
            BsConstants.currentEnv = BsConstants.releaseEnv
        }else{
            BsConstants.currentEnv = BsConstants.devEnv
        }
    }

    override fun onBeforeFinish() {
        // Empties the ChooseCountryView's list before the activity finishes.
        findViewById<ChooseCountryView>(R.id.choose_country_layout)?.clearList()
    }


    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Back goes through handleClose, so in setup mode it asks for confirmation instead of closing
     * at once.
     */
    override fun onBackPressed() {
        handleClose()
    }

    private fun handleClose(){
        // In setup mode, closing needs confirmation through closeListener; in other modes the
        // screen finishes without setting a result.
        if (countryType == INIT_APP_AREA_CONFIG){
            GPPopup.showTipDialog(getBsString(R.string.clo_title), getBsString(R.string.clo_msg),getBsString(R.string.cancel),getBsString(R.string.confirm),closeListener, activity = this)
        }else{
            finish()
        }
    }

     override fun baseResultOnClick(v: View) {
         // Only the recommend row and the title back button get setOnClick in this class, so any
         // id other than recommend_layout is treated as a close request.
         if (v.id == R.id.recommend_layout){
             selectedCountry?.let {
                 showConfirmDialog(it.countryName,it.code,it.country3)
             }
        }else{
             handleClose()
        }
    }

    override fun onRegisterStatus(status: Boolean) {
        // Both outcomes hide the wait dialog first. On success, the home opens only when initAppIp
        // also returns true; otherwise the screen stays as it is.
        hideWaitDialog()
        if (status) {
            if (initAppIp()) {
                hideWaitDialog()
                startActivity(Intent(this, MainHomeActivity::class.java))
                // the home takes its place: back from the screens opened over the home returns to the home
                finish()
            }
        } else {
            showBsToast(getBsString(R.string.error))
        }
    }

    /**
     * Row clicks that deliver a null Country are ignored.
     */
    private val countryClickListener = object : CountryAdapter.OnItemClickListener2 {
        override fun onItemClick(position: Int, country: CountryAdapter.Country?) {
            if (country != null) {
                showConfirmDialog(country.name, country.code,country.country)
            }
        }

    }

    private fun showConfirmDialog(name: String, code: String,country:String) {
        GPPopup.showChooseDialog(getBsString(R.string.confirm_country,name),getBsString(R.string.confirm),getBsString(R.string.cancel),object : DialogHelper.DialogCallbacks.ThreeOptionCallback{
            override fun onOptionClick(which: Int, dialog: BasePopupWindow?) {
                // Option 1 confirms and option 2 only dismisses; any other value does nothing.
                when (which) {
                    1 -> {
                        dialog?.dismiss()
                        if (countryType == INIT_APP_AREA_CONFIG){
                            // The code and country3 are stored in appConfig before the request, so
                            // they stay set whatever register status comes back. The chooseCountry
                            // call is skipped when no presenter is attached.
                            appConfig.setCountryCode(code, country)
                            (getPresenterOrNull() as ChooseCountryPresenter?)?.chooseCountry(hashMapOf("country" to country))
                        }else{
                            // The caller receives code, name and country3 under their keys,
                            // together with RESULT_OK_CODE.
                            val data = Intent()
                            data.putExtra(COUNTRY_CODE_KEY,code)
                            data.putExtra(COUNTRY_NAME_KEY,name)
                            data.putExtra(COUNTRY_COUNTRY_KEY,country)
                            setResult(RESULT_OK_CODE,data)
                            finish()
                        }
                    }
                    2 -> dialog?.dismiss()
                }
            }

        })
    }

            private val closeListener = object : DialogHelper.DialogCallbacks.DialogClickListener{
                override fun onClickListener(btnType: Boolean) {
                    // Finishes only when called with false; a true value leaves the screen open.
                    if (!btnType) {
                        finish()
                    }
                }
            }

    override fun showWaitDialog(message: String?, show: Boolean, tag: String?) {
        // Any earlier wait dialog is hidden first. The message argument is not shown, and nothing
        // more happens when show is false.
        hideWaitDialog()
        if (show) {
            WaitDialogManager.getInstance().showWait(supportFragmentManager, this.tag)
        }
    }

    override fun hideWaitDialog() {
        // Posted to the UI thread so it can be called from any thread; HideLoadingRunnable
        // dismisses the shared WaitDialogManager dialog.
        runOnUiThread(HideLoadingRunnable)
    }

    override fun showError(msg: String) {
        // Errors are shown the same way as messages, as a toast.
        showMessage(msg)
    }

    override fun showMessage(message: String?) {
        showBsToast(message)
    }

    override fun showToast(msg: String) {
    }


    /**
     * Set by initData2 from the device country match, and null when nothing matches; the header,
     * the recommend click and its confirm dialog read it.
     */
    private var selectedCountry: DeviceInfo.CountryCode? = null

    /**
     * showConfirmDialog casts the attached presenter back to this type to call chooseCountry.
     */
    fun getPresenterHelper(): ChooseCountryPresenter{
        return ChooseCountryPresenter()
    }

}
