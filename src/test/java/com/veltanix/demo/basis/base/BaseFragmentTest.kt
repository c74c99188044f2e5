package com.veltanix.demo.basis.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class BaseFragmentTest {
    interface CardView : BaseView

    class CardFragment : BaseFragment<CardView, ProxyHolder<CardView>>(), CardView {
        val events = mutableListOf<String>()
        override fun getLayoutId() = R.layout.dialog_error
        override fun initView(view: View?, savedInstanceState: Bundle?) { events.add("view") }
        override fun initData() { events.add("data") }
        override fun createPresenter() = object : ProxyHolder<CardView>() {}
        override fun baseResultOnClick(v: View) {}
        override fun onVisibleChange(isVisible: Boolean) { events.add("visible $isVisible") }
        override fun showMessage(message: String?) { events.add("message $message") }
        override fun showToast(message: String) {}
        override fun showError(message: String) {}
        override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}
        override fun hideWaitDialog() {}
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    @Test
    fun fragmentIsRegisteredAndItsPresenterReachesItUntilItsViewGoes() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = CardFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertSame(fragment, BaseFragment.getFragmentMap()[CardFragment::class.java.canonicalName])
        assertEquals(R.id.tv_error_msg, fragment.findView<View>(R.id.tv_error_msg).id)

        fragment.getPresenter()!!.proxy.showMessage("hi")
        controller.get().supportFragmentManager.beginTransaction().hide(fragment).commitNow()
        assertEquals(listOf("view", "data", "message hi", "visible false"), fragment.events)

        val presenter = fragment.getPresenter()!!
        controller.get().supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertTrue(presenter.isSourceNull)
        assertNull(BaseFragment.getFragmentMap()[CardFragment::class.java.canonicalName])
    }
}
