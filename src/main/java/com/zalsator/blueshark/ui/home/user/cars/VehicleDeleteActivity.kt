/*
 * Runs a two-step vehicle deletion flow inside one container: an agreement fragment first, then a
 * verification fragment once the agreement callback fires. commitFragment switches between the two
 * by removing the other step, setting the title text and, for verification, passing the bike id
 * along. The id is read from the intent in initViews, and an id of -1 closes the activity at once.
 * Back presses and the title back button finish the activity directly instead of returning to the
 * earlier step.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.widget.TextView
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.ui.home.fragment.DeleteVerifyFragment
import com.zalsator.blueshark.ui.home.fragment.VehicleDeleteAgreementFragment
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

@Route(path = "/activity/VehicleDeleteActivity")
class VehicleDeleteActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {
    /**
     * Registers the title back button so that its taps reach baseResultOnClick.
     */
    override fun initData2(bundle: Bundle?) {
        setOnClick(findViewById<View>(R.id.title_back_btn))
    }

    private val TAG = "VehicleDeleteActivity"
    override fun initViews() {
        // The bike id arrives under CAR_KEY and defaults to -1 when absent; with no id the
        // activity closes without showing anything.
        mBikeId = intent.getIntExtra(BsConstants.CAR_KEY, -1)
        // getIntExtra returns a non-null Int, so this block always runs.
        mBikeId?.let {
            if (it == -1) finish() else {
                // Reuses the existing agreement fragment if initViews runs again.
                if (!::mAgreementFragment.isInitialized) {
                    mAgreementFragment = VehicleDeleteAgreementFragment().also {
                        it.setFragmentCallBack(mFragmentCallBack)
                    }
                }
                commitFragment(mAgreementFragment)

            }
        }
    }


    private lateinit var mAgreementFragment: VehicleDeleteAgreementFragment
    private lateinit var mVerifyFragment: DeleteVerifyFragment
    /**
     * Stays -1 until initViews reads the intent and is passed unchanged to the verification
     * fragment.
     */
    private var mBikeId: Int? = -1

    /**
     * Lazy, so a single callback object is created and handed to the agreement fragment.
     */
    private val mFragmentCallBack by lazy {
        object : FragmentCallback {
            override fun onAgreed() {
                // The verification fragment is created on the first agreement and reused after
                // that.
                if (!::mVerifyFragment.isInitialized) {
                    mVerifyFragment = DeleteVerifyFragment()
                }

                commitFragment(mVerifyFragment)
            }

        }
    }

    private lateinit var mCurrentFragment: Fragment

    private fun commitFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        mCurrentFragment = fragment
        when (mCurrentFragment) {
            is VehicleDeleteAgreementFragment -> {
                // Checked first because reading a lateinit property before it is set throws.
                if (::mVerifyFragment.isInitialized) {
                    transaction.remove(mVerifyFragment)
                }

                findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.vehicle_delete_title_agreement)


            }


            is DeleteVerifyFragment -> {
                transaction.remove(mAgreementFragment)
                mVerifyFragment.apply {
                    // Both calls run each time verification is shown, including when the fragment
                    // is reused.
                    clearCode()
                    setBikeId(mBikeId)
                }
                findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.vehicle_delete_title_verify)

            }

        }

        // Adding a fragment that is already added throws, so only a fragment that has not been
        // added yet is attached here; show makes it visible either way.
        if (!mCurrentFragment.isAdded) transaction.add(
            R.id.fragment_delete_container,
            mCurrentFragment
        )
        transaction.show(mCurrentFragment).addToBackStack(TAG).commit()
    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        return VehicleDeletePresenter()
    }

    override fun getLayoutId(): Int = R.layout.activity_vehicle_delete

    /**
     * Finishes right away instead of popping the back stack, so back never returns to the
     * agreement step; the keyboard is hidden first when a verification fragment exists.
     */
    override fun onBackPressed() {
        if (::mVerifyFragment.isInitialized) {
            mVerifyFragment.apply {
                hideKeyboard()
            }
        }
        finish()
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.title_back_btn -> onBackPressed()

        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showWaitDialog(message: String?, cancelable: Boolean, tag: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun showMessage(message: String?) {
    }

    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {
    }


    /**
     * Implemented by mFragmentCallBack, which moves the flow to the verification step.
     */
    interface FragmentCallback {
        fun onAgreed()
    }
}
