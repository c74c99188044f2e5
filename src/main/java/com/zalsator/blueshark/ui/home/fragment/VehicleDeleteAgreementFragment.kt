/*
 * Shows a vehicle-deletion agreement with a scrollable text, a checkbox, a next button and a
 * cancel button. The host hands in a VehicleDeleteActivity.FragmentCallback through
 * setFragmentCallBack. A tap on next with the box ticked calls onAgreed on that callback. Cancel
 * finishes the hosting activity. The checkbox listener dims and disables next whenever the box is
 * unticked. The presenter is an empty ProxyHolder subclass, and every view callback does nothing.
 */
package com.zalsator.blueshark.ui.home.fragment

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.view.TextDrawable
import com.zalsator.blueshark.ui.home.user.cars.VehicleDeleteActivity
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

class VehicleDeleteAgreementFragment : BaseFragment<BaseView, ProxyHolder<BaseView>>(), BaseView {

    /**
     * Stays null until setFragmentCallBack runs, and the safe call below then skips the agreement
     * step.
     */
    private var mFragmentCallBack: VehicleDeleteActivity.FragmentCallback? = null

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.tvVehicleDeleterNext -> {
                // The box is checked again here because the listener only reacts to changes, so
                // next's starting enabled state comes from the layout rather than from the
                // checkbox.
                if (requireView().findViewById<CheckBox>(R.id.checkVehicleDelete).isChecked) {
                    mFragmentCallBack?.onAgreed()
                }
            }
            R.id.tvVehicleDeleterCancel -> {
                // The activity is null once the fragment is detached, and the tap is then ignored.
                activity?.finish()
            }
            else -> {}
        }
    }

    override fun initView(view: View?, bundle: Bundle?) {
        setOnClickListeners(
            requireView().findViewById<TextView>(R.id.tvVehicleDeleterNext),
            requireView().findViewById<TextView>(R.id.tvVehicleDeleterCancel)
        )
        // Lets the agreement text be scrolled by touch inside its own view.
        requireView().findViewById<TextDrawable>(R.id.tvVehicleDeleteAgreement).movementMethod =
            ScrollingMovementMethod.getInstance()
        // The next button is only usable while the agreement is checked
        requireView().findViewById<CheckBox>(R.id.checkVehicleDelete)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // 1.0 is full opacity for the usable state, and the 0.5 below gives the dimmed
                    // look.
                    requireView().findViewById<TextView>(R.id.tvVehicleDeleterNext).alpha =
                        1.toFloat()
                    requireView().findViewById<TextView>(R.id.tvVehicleDeleterNext).isEnabled =
                        true
                } else {
                    requireView().findViewById<TextView>(R.id.tvVehicleDeleterNext).alpha =
                        0.5.toFloat()
                    // A disabled view does not perform clicks, so next stops reaching
                    // baseResultOnClick until the box is ticked again.
                    requireView().findViewById<TextView>(R.id.tvVehicleDeleterNext).isEnabled =
                        false
                }
            }
    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        return VehicleDeleteAgreementPresenter()
    }

    /**
     * Call this before the user can tap next, or agreement is silently dropped.
     */
    fun setFragmentCallBack(fragmentCallBack: VehicleDeleteActivity.FragmentCallback) {
        this.mFragmentCallBack = fragmentCallBack
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vehicle_delete_agreement
    }

    override fun initData() {

    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun showToast(msg: String) {

    }

    override fun showMessage(message: String?) {

    }

    override fun showError(msg: String) {

    }

    override fun showWaitDialog(msg: String?, show: Boolean, tag: String?) {

    }

    fun showLoading() {

    }

    override fun hideWaitDialog() {

    }

    fun onLoadingChanged(isLoading: Boolean) {


    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Has no members and exists only so createPresenter has a concrete ProxyHolder to return.
     */
    class VehicleDeleteAgreementPresenter : ProxyHolder<BaseView>() {


    }
}
