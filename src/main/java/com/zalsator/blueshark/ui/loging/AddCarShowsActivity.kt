/*
 * Puts the activity_add_car_shows layout on screen on top of the TrustMVPActivtiy base, with the
 * activity itself as the BaseView. Every view, dialog, result and lifecycle callback here is an
 * empty override, so none of these overrides adds any behaviour of its own.
 */
package com.zalsator.blueshark.ui.loging

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalsator.blueshark.R
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

class AddCarShowsActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(),BaseView{

    /**
     * Each call builds a new AddCarShowsPresenter.
     */
    override fun createPresenter(): ProxyHolder<BaseView> = AddCarShowsPresenter()

    /**
     * Any click that reaches this handler is ignored.
     */
    override fun baseResultOnClick(v: View) {
    }


    override fun initViews() {
    }

    override fun getLayoutId(): Int = R.layout.activity_add_car_shows

    override fun initData2(bundle: Bundle?) {
    }

    override fun showError(msg: String) {
    }

    override fun showMessage(message: String?) {
        }

    override fun showToast(msg: String) {
        }

    override fun showWaitDialog(message: String?, show: Boolean, tag: String?) {
        }

    override fun hideWaitDialog() {
        }


    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
