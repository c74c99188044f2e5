/*
 * Lets the user switch riding history and positioning on or off for one bike, clear its driving
 * data, and open the privacy policy. The bike id comes from the starting intent, and both switch
 * states are read from and written back to authentication. A switch tap goes through a listener
 * into sendBikeInfo, which sets requestPending and sends the request; onToggleOff clears the flag,
 * updates the cached flags and redraws both switches through applyPrivacySwitches. Any taps made
 * while a request is pending are undone at once, so only one privacy request is in flight at a
 * time.
 */
package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.ItemLayoutListener
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_BIKE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.changePrivacy1ItemLayout
import com.zalsator.blueshark.bsconfig.tool.config.changeSettingItem2Layout
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.gPPopup
import com.zalsator.blueshark.bsconfig.tool.config.intentProtocol
import com.zalsator.blueshark.bsconfig.tool.config.privacyLayout
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler.ClickListener
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.mvp.navigation.NotifyToggleView
import com.zalsator.blueshark.mvp.presenter.account2.VerifyCodePresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

@Route(path = "/activiy/PrivacyCarActivity")
class PrivacyCarActivity : TrustMVPActivtiy<NotifyToggleView, ProxyHolder<NotifyToggleView>>(), NotifyToggleView {
    /**
     * Cached switch states for bikeId; they are replaced from authentication in initViews and
     * written back there on every redraw.
     */
    private var bikeRideEnabled = true
    private var bikePositionEnabled = true

    companion object {}

    /**
     * Records which switch sent the pending request, so onToggleOff knows which flag to change.
     */
    private val TYPE_PRIVACY_HISTORY = 1
    private val TYPE_PRIVACY_POSITION = 2
    private var currentType = TYPE_PRIVACY_HISTORY
    // True while a privacy request is waiting for its callback
    private var requestPending = false

    /**
     * -1 means the intent had no bike id; sendBikeInfo sends nothing while it is -1.
     */
    private var bikeId = -1

    fun getPresenterHelper(): VerifyCodePresenter = PrivacyCarPresenter()
    override fun createPresenter(): ProxyHolder<NotifyToggleView> = getPresenterHelper()
    override fun getLayoutId(): Int = R.layout.activity_privacy_car

    override fun initViews() {
        bikeId = intent.getIntExtra(TYPE_BIKE_KEY, -1)
        bikeRideEnabled = authentication.getBikeRide(bikeId = bikeId)
        bikePositionEnabled = authentication.getBikeposition(bikeId = bikeId)

        // Draws both switches from the loaded values and also writes those same values back to
        // authentication.
        applyPrivacySwitches(
                positionEnabled = bikePositionEnabled,
                rideEnabled = bikeRideEnabled
        )


        val privacyCarClearAllLayout = findViewById<View>(R.id.privacy_car_clear_all_layout)
        changeSettingItem2Layout(
                privacyCarClearAllLayout,
                R.string.clear_all_driving_data,
                R.string.clear_all_driving_data_msg,
                null,
                false,
                R.dimen.qb_px_42
        )
        val bikePrivacyTv = findViewById<TextView>(R.id.bike_privacy_tv)
        // Makes the bike_protocol text a link in color_2E68F6 that opens the privacy policy
        // through protocolListener.
        privacyLayout(bikePrivacyTv, R.string.bike_protocol, R.color.color_2E68F6, protocolListener)

    }

    override fun initData2(savedInstanceState: Bundle?) {

        val titleTx = findViewById<TextView>(R.id.title_tx)
        titleTx.text = getBsString(R.string.privacy_car_title_tx)

        // Taps on the back button and the clear-all row both reach baseResultOnClick.
        setOnClickListeners(
                findViewById<ImageView>(R.id.title_back_btn),
                findViewById<View>(R.id.privacy_car_clear_all_layout)
        )
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            // Any other registered view, which here is only the back button, falls through to
            // finish().
            R.id.privacy_car_clear_all_layout -> {
                confirmClearDrivingData()
            }
            else -> {
                finish()
            }
        }
    }


    override fun showWaitDialog(message: String?, cancelable: Boolean, tag: String?) {

    }

    override fun hideWaitDialog() {

    }

    override fun showToast(message: String) {

    }

    override fun showMessage(message: String?) {
        showBsToast(message)
    }

    override fun showError(errorMsg: String) {
        showMessage(errorMsg)
    }

    private val TAG = "PrivacyActivity"


    /**
     * Only a successful result shows a message; a failure shows nothing here.
     */
    override fun onToggleOn(isSuccess: Boolean) {
        if (isSuccess) {
            showMessage(getBsString(R.string.amc))
        }
    }

    /**
     * Asks for confirmation before clearing. The buttons are cancel then clear_all, so a callback
     * with isBtn1 false means clear_all was chosen. The request is sent only when the user's car
     * list holds at least one bike, and nothing is sent if no VerifyCodePresenter is attached.
     */
    private fun confirmClearDrivingData() {
        gPPopup.showDialog(
                getBsString(R.string.tips),
                getBsString(R.string.ycrydditad_ppwc),
                getBsString(R.string.cancel),
                getBsString(R.string.clear_all),
                object : DialogHelper.DialogCallbacks.DialogClickListener {
                    override fun onClickListener(isBtn1: Boolean) {
                        if (!isBtn1) {
                            val bList = authentication.getUserCarList()?.bikes
                            if (bList != null && !bList.isEmpty()) {
                                (getPresenterOrNull() as? VerifyCodePresenter)
                                        ?.verifyPhoneCode(
                                                BsConfigFacade.createHelper()
                                                        .buildClearBikeDataRequest(bikeId)
                                        )
                            }
                        }
                    }
                },
                this
        )
    }

    private val protocolListener = object : ClickListener {
        override fun OnClickListener(tx: String) {
            intentProtocol(this@PrivacyCarActivity, TrustAppConfig.URL_PRIVACY_POLICY)

        }
    }
    private val historyListener = object : ItemLayoutListener.Privacy1ItemListener {
        override fun privacyListener(tagView: Switch, isOpen: Boolean) {

            // While a request is pending, the switch is set back to where it was before the tap
            // and nothing is sent.
            if (requestPending) { tagView.isChecked = !isOpen; return }
            currentType = TYPE_PRIVACY_HISTORY
            // The history switch changes only the riding flag; the positioning flag is sent
            // unchanged.
            sendBikeInfo(
                    rideEnabled = isOpen,
                    positionEnabled = bikePositionEnabled
            )
        }
    }
    private val positionListener = object : ItemLayoutListener.Privacy1ItemListener {
        override fun privacyListener(tagView: Switch, isOpen: Boolean) {

            if (requestPending) { tagView.isChecked = !isOpen; return }
            currentType = TYPE_PRIVACY_POSITION

            // The positioning switch sends the same value for both flags, so turning positioning
            // off also asks to turn riding history off.
            sendBikeInfo(
                    rideEnabled = isOpen,
                    positionEnabled = isOpen
            )
        }
    }

    private fun sendBikeInfo(
            rideEnabled: Boolean?,
            positionEnabled: Boolean?
    ) {
        // Returns before setting requestPending, so when there is no bike id or no presenter,
        // later taps are not blocked.
        if (bikeId == -1) return
        val presenter = getPresenterOrNull() as? VerifyCodePresenter ?: return
        requestPending = true
        presenter.verifyEmailCode(
                        BsConfigFacade.createHelper()
                                .buildPrivacyBody(bikeId, rideEnabled, positionEnabled)
                )

    }

    /**
     * Clears the pending flag whether the request worked or not. On success the cached flags are
     * inverted rather than read from the tap. Example: with both on, turning positioning off makes
     * bikeRideEnabled = !true = false and then bikePositionEnabled = false. With positioning on
     * and history on, a history tap makes bikeRideEnabled false and leaves positioning on. On
     * failure nothing changes, and the redraw puts both switches back to the cached states.
     */
    override fun onToggleOff(isSuccess: Boolean) {
        requestPending = false
        if (isSuccess) {
            // Turning positioning off or on also sets the riding history switch to the same state
            if (currentType == TYPE_PRIVACY_POSITION) {
                bikeRideEnabled = !bikePositionEnabled
                bikePositionEnabled = bikeRideEnabled
            } else {
                bikeRideEnabled = !bikeRideEnabled
            }
            showMessage(getBsString(R.string.success))
        }
        applyPrivacySwitches(
                positionEnabled = bikePositionEnabled,
                rideEnabled = bikeRideEnabled
        )
    }

    private val settingsListener = object : ItemLayoutListener.SettingsItemListener {
        override fun settingsListener(sView: Int, isIcTextBtnTv: Boolean) {
            confirmClearDrivingData()
        }
    }


    /**
     * Each non-null value is stored for bikeId and its row is redrawn. The history row needs
     * positionEnabled to be non-null because of the !! check. Both callers here pass two non-null
     * values.
     */
    private fun applyPrivacySwitches(positionEnabled: Boolean?, rideEnabled: Boolean?) {
        if (positionEnabled != null) {
            authentication.setBikePosition(bikeId, positionEnabled)
            changePrivacy1ItemLayout(
                    findViewById(R.id.privacy_car_positioning_layout),
                    R.string.car_positioning1_tx,
                    R.string.positioning_info_msg,
                    positionEnabled,
                    positionListener
            )
        }
        if (rideEnabled != null) {
            authentication.setBikeRide(bikeId, rideEnabled)
            changePrivacy1ItemLayout(
                    findViewById(R.id.privacy_car_info_layout),
                    R.string.car_hirstory1_tx,
                    R.string.car_hirstory2_tx,
                    positionEnabled!! && rideEnabled,
                    historyListener,
                    positionEnabled
            )
        }
    }

}
