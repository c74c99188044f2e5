/*
 * Lets the user change a car's position-sharing and ride-history privacy settings for the car
 * whose id arrives in the intent. A tap on either switch row sends the new pair of flags through
 * the presenter and records in mode which switch the request was for. The switches are not flipped
 * when tapped; they change only when onToggleOff reports success, and mode decides which one
 * changes. requestPending is raised before each request and cleared by onToggleOff or showError,
 * so only one request is in flight and taps in between are dropped.
 */
package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade.createHelper
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.navigation.NotifyToggleView
import com.zalsator.blueshark.mvp.presenter.account2.VerifyCodePresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

@Route(path = "/activity/BikePrivacyActivity")
class BikePrivacyActivity : TrustMVPActivtiy<NotifyToggleView, ProxyHolder<NotifyToggleView>>(), NotifyToggleView {
    companion object {
        /**
         * Intent extra that holds the car id. A missing extra reads as -1, which initViews treats
         * as no car.
         */
        val BIKE_KEY = "BIKE_KEY"
    }

    /**
     * Values for mode. onToggleOff checks only for MODE_POSITION, so any other value flips the
     * history switch.
     */
    private val MODE_HISTORY = 1
    private val MODE_POSITION = 2
    // Which switch the last privacy request was sent for
    private var mode: Int = MODE_HISTORY
    // True while a privacy request is waiting for its callback
    private var requestPending = false
    /**
     * -1 means no car. sendPrivacySetting returns early on it, so no request is built without an
     * id.
     */
    private var carId: Int = -1

    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<android.widget.TextView>(R.id.title_tx).text = getBsString(R.string.privacy_car_title2_tx)
        findViewById<View>(R.id.title_back_btn).visibility = View.GONE
        setOnClickListeners(findViewById<View>(R.id.bike_privacy_btn), findViewById<View>(R.id.position_sw_layout), findViewById<View>(R.id.history_sw_layout))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bike_privacy
    }

    override fun initViews() {
        carId = intent.getIntExtra(BIKE_KEY, -1)
        if (carId == -1) {
            showBsToast(getBsString(R.string.no_car_tx))
            finish()
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun createPresenter(): VerifyCodePresenter {
        return VerifyCodePresenter()
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.position_sw_layout -> {
                togglePosition()
            }
            R.id.history_sw_layout -> {
                toggleHistory()
            }
            R.id.bike_privacy_btn -> {
                finish()
            }
        }
    }

    private fun sendPrivacySetting(history: Boolean?, position: Boolean?) {
        if (carId==-1){
            return;
        }
        // With no presenter, the method returns before requestPending is set, so nothing is sent
        // and the switches stay tappable.
        val presenter = getPresenterOrNull() as VerifyCodePresenter? ?: return
        requestPending = true
        presenter.verifyEmailCode(createHelper().buildPrivacyBody(carId, history, position))
    }

    override fun showError(msg: String) {
        requestPending = false
        showMessage(msg)
    }

    private fun togglePosition() {
        if (requestPending) return
        mode = MODE_POSITION
        // Position drives both flags. Turning it off also sends history off, and turning it on
        // sends history on. For example, from on, the request carries history=false and
        // position=false.
        val checked = !findViewById<android.widget.CompoundButton>(R.id.position_sw).isChecked
        sendPrivacySetting(checked, checked)
    }

    private fun toggleHistory() {
        if (requestPending) return
        mode = MODE_HISTORY
        // Only history changes here. The position flag is sent again with its current switch
        // state.
        sendPrivacySetting(!findViewById<android.widget.CompoundButton>(R.id.history_sw).isChecked, findViewById<android.widget.CompoundButton>(R.id.position_sw).isChecked)
    }


    override fun onToggleOff(tag: Boolean) {
        requestPending = false
        // A false tag clears the pending flag and leaves both switches as they were.
        if (tag) {
            if (mode == MODE_POSITION) {
                findViewById<android.widget.CompoundButton>(R.id.position_sw).isChecked = !findViewById<android.widget.CompoundButton>(R.id.position_sw).isChecked
                // History follows the new position state, and its row is enabled only while
                // position is on. This matches the pair that togglePosition sent.
                findViewById<android.widget.CompoundButton>(R.id.history_sw).isChecked = findViewById<android.widget.CompoundButton>(R.id.position_sw).isChecked
                findViewById<View>(R.id.history_sw_layout).isEnabled = findViewById<android.widget.CompoundButton>(R.id.position_sw).isChecked
            } else {
                findViewById<android.widget.CompoundButton>(R.id.history_sw).isChecked = !findViewById<android.widget.CompoundButton>(R.id.history_sw).isChecked
            }
        }

    }

    override fun onToggleOn(tag: Boolean) {

    }

    override fun showMessage(message: String?) {
        showBsToast(message)
    }

    override fun showToast(msg: String) {
    }

    override fun showWaitDialog(id: String?, willCanel: Boolean, msg: String?) {
    }

    override fun hideWaitDialog() {
    }

    // Left empty, so system back does nothing. The title back button is also hidden, which leaves
    // findViewById<View>(R.id.bike_privacy_btn) as the only exit.
    override fun onBackPressed() {

    }
}
