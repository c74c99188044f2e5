/*
 * A home-screen card fragment that registers its root view with setOnClick in initView and sends
 * every tap through baseResultOnClick to a fixed ArouterManager route. The title text is thickened
 * through its Paint. createPresenter returns an empty nested ProxyHolder subclass, so the card
 * keeps no state.
 */
package com.zalsator.blueshark.ui.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * Card fragment with no data or presenter logic: a tap opens the send-position screen. Every view
 * callback below is left empty, so messages, errors and loading states sent to it are ignored.
 */
class FragmentHomeSendPositionCard : BaseFragment<BaseView, ProxyHolder<BaseView>>(),
    BaseView {

    /**
     * The clicked view's id is never checked, so every click delivered here opens the same route.
     */
    override fun baseResultOnClick(v: View) {
        ArouterManager.navigate("/activity/SendPositionActivity")
    }

    override fun initView(view: View?, bundle: Bundle?) {
        // Uses requireView() rather than the view parameter, and requireView() throws
        // IllegalStateException if the fragment's view does not exist yet.
        setOnClick(requireView())

        // Fake bold on the Paint thickens the glyphs without needing a bold typeface.
        requireView().findViewById<TextView>(R.id.tvSendPositionTitle).paint.apply {
            isFakeBoldText = true
        }
    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        return FragmentHomeSendPositionCardPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_send_position_card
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
     * Has no members and only gives createPresenter a concrete type to return.
     */
    class FragmentHomeSendPositionCardPresenter : ProxyHolder<BaseView>() {


    }
}
