/*
 * A home card fragment with two buttons. Tapping the SOS layout opens the SOS screen, and tapping
 * the find layout opens the find screen, both through ArouterManager. initView registers both
 * taps, which then arrive through the base class's click handler. The presenter holds no logic,
 * and the view callbacks do nothing.
 */
package com.zalsator.blueshark.ui.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.utils.FileLogger

class FragmentHomeMoreCard : BaseFragment<BaseView, ProxyHolder<BaseView>>(), BaseView {

    private val tag = "FragmentHomeMoreCard"

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_security_settings_card
    }

    override fun onVisibleChange(isVisible: Boolean) {
        FileLogger.logDebugTagged(tag, "onTrustFragmentVisibleChange $isVisible")
    }

    override fun onFragmentStart() {
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Registering both layouts sends their taps to baseResultOnClick, which tells them apart
        // by view id.
        setOnClick(findView<ConstraintLayout>(R.id.more_sos_btn))
        setOnClick(findView<ConstraintLayout>(R.id.more_find_bs_btn))
    }

    override fun initData() {
    }

    override fun baseResultOnClick(view: View) {
        when (view.id) {
            R.id.more_sos_btn -> {
                ArouterManager.navigateToSos(
                )
            }
            else -> {
                // Any view other than the SOS button lands here. A newly registered clickable view
                // would therefore also open the find screen unless it gets its own branch.
                ArouterManager.navigateToFindBs(
                )
            }
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showWaitDialog(message: String?, showAnim: Boolean, tag: String?) {
    }

    override fun showMessage(message: String?) {
    }

    override fun showError(msg: String) {
    }

    override fun showToast(msg: String) {
    }

    override fun hideWaitDialog() {
    }

    /**
     * 设置Presenter
     */
    override fun createPresenter(): ProxyHolder<BaseView> {
        return MoreCardPresenter()
    }

    class MoreCardPresenter : ProxyHolder<BaseView>() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
