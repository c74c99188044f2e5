/*
 * Lets the user choose whether navigation prefers distance or time, and saves that choice on the
 * account. The stored value is read from the current user's bean into naviType, shown as a tick on
 * one of two rows, and changed locally by tapping. Pressing the confirm text writes naviType into
 * the user bean and sends the whole bean as JSON through HttpDataPresenter. onNotifyHttp then
 * stores the user locally and closes the screen. Only errors reach the user, since the message and
 * toast callbacks do nothing.
 */
package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.mvp.navigation.NotifyHttpView
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.presenter.account2.HttpDataPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.TrustTools
import org.json.JSONObject

class NavigationPreferencesActivity : TrustMVPActivtiy<NotifyHttpView, ProxyHolder<NotifyHttpView>>(), NotifyHttpView {
    override fun createPresenter(): HttpDataPresenter = HttpDataPresenter()
    private var waitDialog: DialogFragment? = null
    private var tag = "NavigationPreferences"
    /**
     * 1 means prefer distance and 2 means prefer time; 1 is also the fallback for a missing value.
     */
    private var naviType = 1

    override fun initData2(savedInstanceState: Bundle?) {
        R.id.title_tx.findCachedView<TextView>().text = getBsString(R.string.navigation_preferences)
        setOnClickListeners(
            R.id.title_back_btn.findCachedView<ImageView>(),
            R.id.viewPreferDistance.findCachedView(),
            R.id.viewPreferTime.findCachedView(),
            R.id.tvNavigationPreference.findCachedView<TextView>(),
        )
        // Both rows reuse one item layout, so the title and tick are looked up inside each row by
        // the shared ids tvPreferItemTitle and ivPreferItemSelected.
        R.id.viewPreferDistance.findCachedView<View>().findViewById<TextView>(R.id.tvPreferItemTitle).text =
            getBsString(R.string.navigation_preferences_distance)
        R.id.viewPreferTime.findCachedView<View>().findViewById<TextView>(R.id.tvPreferItemTitle).text =
            getBsString(R.string.navigation_preferences_time)
    }

    override fun initViews() {
        val user = authentication.user
        // Falls back to 1 when there is no user, no bean or no stored value.
        naviType = user?.userBean?.navigationSetup ?: 1
        updateSelectionIcons()
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            // Back goes through onBackPressed, so nothing is saved.
            R.id.title_back_btn -> onBackPressed()
            R.id.viewPreferDistance -> {
                naviType = 1
                updateSelectionIcons()
            }
            R.id.viewPreferTime -> {
                naviType = 2
                updateSelectionIcons()
            }
            R.id.tvNavigationPreference -> {
                // A stored 0 is sent as 1, matching how updateSelectionIcons already displays it.
                if (naviType == 0) {
                    naviType = 1
                }
                val userBean = authentication.user?.userBean
                // Without a user bean nothing is sent and the screen stays open.
                if (userBean != null) {
                    userBean.navigationSetup = naviType
                    // The request has a single entry, "user", holding the whole bean serialized by
                    // Gson and reparsed into a JSONObject, so every bean field is sent, not only
                    // navigationSetup.
                    val p = presenterOrNull as HttpDataPresenter?
                    p?.requestData(hashMapOf<String, Any>("user" to JSONObject(Gson().toJson(userBean))))
                }
            }
        }
    }

    override fun showWaitDialog(tips: String?, cancelable: Boolean, tag: String?) {
        // Any dialog still open is dismissed first, so waitDialog tracks only one dialog at a
        // time.
        dismissViewWaitDialog(waitDialog)
        waitDialog = showViewWaitDialog(cancelable, this.supportFragmentManager, this.tag)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    /**
     * Empty, so success and info messages are never shown; only showError produces a toast.
     */
    override fun showMessage(message: String?) {
    }

    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {
        showBsToast(msg)
    }

    override fun onNotifyHttp(data: BsHttpBean?) {
        // The response data is ignored; naviType is written into the user again and stored with
        // setUser, then the screen closes after a countdown of 1.
        runOnUiThread {
            val user = authentication.user
            if (user != null) {
                user.userBean?.navigationSetup = naviType
                authentication.setUser(user)
            }
            TrustTools<Any>().setCountdown(1) { finish() }
        }
    }

    private fun updateSelectionIcons() {
        // Any value other than 1 or 2 shows the distance tick, the same as 1.
        when (naviType) {
            1 -> {
                R.id.viewPreferDistance.findCachedView<View>().findViewById<ImageView>(R.id.ivPreferItemSelected).visibility = View.VISIBLE
                R.id.viewPreferTime.findCachedView<View>().findViewById<ImageView>(R.id.ivPreferItemSelected).visibility = View.GONE
            }
            2 -> {
                R.id.viewPreferDistance.findCachedView<View>().findViewById<ImageView>(R.id.ivPreferItemSelected).visibility = View.GONE
                R.id.viewPreferTime.findCachedView<View>().findViewById<ImageView>(R.id.ivPreferItemSelected).visibility = View.VISIBLE
            }
            else -> {
                R.id.viewPreferDistance.findCachedView<View>().findViewById<ImageView>(R.id.ivPreferItemSelected).visibility = View.VISIBLE
                R.id.viewPreferTime.findCachedView<View>().findViewById<ImageView>(R.id.ivPreferItemSelected).visibility = View.GONE
            }
        }
    }

    private val viewCache = HashMap<Int, View>()

    // 按 id 缓存已查找的 View
    @Suppress("UNCHECKED_CAST")
    @JvmName("findCachedViewById")
    private fun <T : View> Int.findCachedView(): T {
        // Caches each lookup by id so repeated calls reuse the first view found; the unchecked
        // cast means a wrong view type fails only where the result is used.
        return viewCache.getOrPut(this) {
            findViewById(this)
        } as T
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        return
    }

    override fun getLayoutId(): Int = R.layout.navigation_preferences_activity

}
