/*
 * Lets the user pick kilometres or miles, either for the account or for the vehicle, depending on
 * a boolean extra read in initViews. In account mode the current unit arrives through a shared
 * LiveData and is saved through the presenter's saveUserUnit. In vehicle mode both reading and
 * writing go through requestBikeConfig with a get or set key, and the reply comes back in
 * onUnitResult. Tapping a row only changes unitType and the ticks; nothing is sent until the
 * submit button calls submitUnit. A successful save closes the screen, from either showToast or
 * onSetupResult.
 */
package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.bikeUnitIsKm
import com.zalsator.blueshark.bsconfig.tool.config.changeSettingItemLayout
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.contract.car.ControllCarView
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.presenter.car.ChangeBikeConfigPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import kotlin.properties.Delegates

/**
 * 单位设置界面
 * 通过Intent参数区分用户单位和车辆单位两种模式
 */
@Route(path = "/activity/EnUnitActivity")
class EnUnitActivity : TrustMVPActivtiy<ControllCarView, ProxyHolder<ControllCarView>>(), ControllCarView {
    /**
     * Every call site casts presenterOrNull back to ChangeBikeConfigPresenter and skips the
     * request when it is null.
     */
    override fun createPresenter(): ChangeBikeConfigPresenter = ChangeBikeConfigPresenter()
    private var waitDialog: DialogFragment? = null
    /**
     * Set from the intent in initViews; as a notNull delegate, reading it before that throws
     * IllegalStateException.
     */
    private var isUserModel: Boolean by Delegates.notNull()
    private val tag = "EnUnitActivity"
    /**
     * Unit code sent on submit: 1 for kilometres, 2 for miles, kept in step with the ticked row by
     * updateUnitViews and the click handler.
     */
    private var unitType: Int = 1

    override fun initData2(savedInstanceState: Bundle?) {
        setOnClick(R.id.km_layout.findCachedView())
        setOnClick(R.id.mi_layout.findCachedView())
        setOnClick(R.id.title_back_btn.findCachedView<ImageView>())
        setOnClick(R.id.submint_unit.findCachedView<TextView>())
        
        // Shows kilometres as selected and sets unitType to 1 until a stored unit is loaded.
        updateUnitViews(true)
    }

    override fun initViews() {
        // True selects account mode and false selects vehicle mode; the same flag decides which
        // save path submitUnit takes.
        isUserModel = ArouterManager.getBooleanExtra(intent)
        if (isUserModel) {
            R.id.title_tx.findCachedView<TextView>().text = getBsString(R.string.mileage_unit_setting)
            // Observing with this activity as owner ties updates to its lifecycle; each emitted
            // unit code redraws the ticks and resets unitType.
            ViewModelHolder.getInstance().unitLiveData.observe(this, Observer<Int> {
                updateUnitViews(bikeUnitIsKm(it))
            })
            ViewModelHolder.getInstance().fetchUnit(BsConstants.userUnitKey)
            R.id.unit_layout_tv.findCachedView<TextView>().text = getBsString(R.string.user_unit_msg)
        } else {
            val p = presenterOrNull as ChangeBikeConfigPresenter?
            p?.requestBikeConfig(1, BsConstants.bikeUnitGetKey)
            R.id.title_tx.findCachedView<TextView>().text = getBsString(R.string.vehicle_mileage_unit)
            R.id.unit_layout_tv.findCachedView<TextView>().text = getBsString(R.string.bike_unit_msg)
        }
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.km_layout -> {
                // unitType is assigned after the redraw, so it matches the tapped row whatever
                // bikeUnitIsKm returns for the code.
                updateUnitViews(bikeUnitIsKm(1))
                unitType = 1
            }
            R.id.mi_layout -> {
                updateUnitViews(bikeUnitIsKm(2))
                unitType = 2
            }
            R.id.submint_unit -> submitUnit()
            else -> finish()
        }
    }

    override fun showWaitDialog(tips: String?, cancelable: Boolean, tag: String?) {
        // The tips and tag arguments are unused; the dialog is shown under this activity's own tag
        // and kept so hideWaitDialog can dismiss it.
        waitDialog = showViewWaitDialog(cancelable, this.supportFragmentManager, this.tag)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showMessage(tips: String?) {
        showBsToast(tips)
    }

    override fun showToast(tips: String) {
        showMessage(tips)
        // The screen closes only when the message equals the localized success text, so any other
        // message leaves it open.
        if (tips == getBsString(R.string.setup_successful)) {
            finish()
        }
    }

    override fun showError(tips: String) {
        showMessage(tips)
    }

    /**
     * Exactly one row gets the tick and the colour blue8ed, and the other gets icon 0 and a
     * transparent text colour; for example, isKm false sets unitType to 2 and ticks the mile row.
     */
    private fun updateUnitViews(isKm: Boolean) {
        var kmIcon = R.drawable.tick
        var miIcon = 0
        var kmTextColor = R.color.blue8ed
        var miTextColor = R.color.transparent
        
        if (isKm) {
            unitType = 1
        } else {
            unitType = 2
            kmIcon = 0
            miIcon = R.drawable.tick
            kmTextColor = R.color.transparent
            miTextColor = R.color.blue8ed
        }
        
        changeSettingItemLayout(
            R.id.km_layout.findCachedView(),
            R.string.kilometer_km,
            src_right = kmIcon,
            txColor = kmTextColor
        )
        changeSettingItemLayout(
            R.id.mi_layout.findCachedView(),
            R.string.mile_mi,
            src_right = miIcon,
            txColor = miTextColor
        )
    }

    override fun onUnitResult(isSuccess: Boolean, data: Int?) {
        // Moves onto the UI thread before touching views; a failure or null data leaves the
        // current selection unchanged.
        runOnUiThread {
            when (isSuccess) {
                true -> data?.let { updateUnitViews(bikeUnitIsKm(it)) }
                else -> {
                    return@runOnUiThread
                }
            }
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        return
    }

    private fun submitUnit() {
        if (isUserModel) {
            // Throws NullPointerException when authentication.user is null; the unit is written
            // into the user bean before the save parameters are built from that user.
            val user = authentication.user!!
            user.userBean?.mile_type = unitType
            val p = presenterOrNull as ChangeBikeConfigPresenter?
            p?.saveUserUnit(BsConfigFacade.createHelper().createUserParams(user, unitType))
        } else {
            val p = presenterOrNull as ChangeBikeConfigPresenter?
            p?.requestBikeConfig(1, BsConstants.bikeUnitSetKey, unitType)
        }
    }

    override fun onSetupResult(isSuccess: Boolean, message: String?) {
        // The message argument is ignored; the toast text depends only on isSuccess, and the
        // screen closes only on success.
        showMessage(if (isSuccess) getBsString(R.string.setup_successful) else getBsString(R.string.setup_failed))
        when (isSuccess) {
            false -> return
            else -> finish()
        }
    }

    /**
     * This and the following ControllCarView callbacks have no effect on this screen.
     */
    override fun onControlResult(type: Int, state: Int?, msg: String?, result: Boolean?) {
    }

    override fun onBattInfo(
        isSuccess: Boolean,
        firstBatt: BattInfoBean.BodyBean.BattBean?,
        secondBatt: BattInfoBean.BodyBean.BattBean?,
        emerBatt: BattInfoBean.BodyBean.EmerBattBean?
    ) {
    }

    override fun onCommandResult(type: Int, state: Int?, msg: String?, result: Boolean?) {
    }

    override fun onConfigResult(isSuccess: Boolean, message: String?) {
    }

    override fun onSwitchResult(type: Int, state: Int?, msg: String?, result: Boolean?) {
    }

    override fun onQueryResult(type: Int, state: Int?, msg: String?, result: Boolean?) {
    }

    override fun onStatusResult(type: Int, state: Int?, msg: String?, result: Boolean?) {
    }

    override fun getLayoutId(): Int = R.layout.activity_bike_unit

    private val viewCache = HashMap<Int, View>()

    // 按 id 缓存已查找的 View
    @Suppress("UNCHECKED_CAST")
    @JvmName("findCachedViewById")
    private fun <T : View> Int.findCachedView(): T {
        // Caches each lookup by id, so later calls for the same id reuse the first view found; the
        // cast is unchecked, so asking for the wrong view type fails only where the result is
        // used.
        return viewCache.getOrPut(this) {
            findViewById(this)
        } as T
    }
}
