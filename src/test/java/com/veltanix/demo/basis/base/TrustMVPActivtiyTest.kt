package com.veltanix.demo.basis.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class TrustMVPActivtiyTest {
    interface PageView : BaseView

    class PagePresenter : ProxyHolder<PageView>()

    class PageActivity : TrustMVPActivtiy<PageView, PagePresenter>(), PageView {
        val messages = mutableListOf<String?>()
        override fun createPresenter() = PagePresenter()
        override fun initData2(savedInstanceState: Bundle?) {}
        override fun initViews() {}
        override fun getLayoutId() = R.layout.activity_toast
        override fun baseResultOnClick(v: View) {}
        override fun showMessage(message: String?) { messages.add(message) }
        override fun showToast(message: String) {}
        override fun showError(message: String) {}
        override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}
        override fun hideWaitDialog() {}
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    @Test
    fun presenterReachesItsViewUntilTheViewIsDestroyed() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putBoolean("appIsInternational", true) }
        val controller = Robolectric.buildActivity(PageActivity::class.java).setup()
        val activity = controller.get()
        val presenter = activity.presenterOrNull!!
        assertTrue(TrustMVPActivtiy.getActivityStack().contains(activity))

        presenter.proxy.showMessage("battery low")
        assertEquals(listOf("battery low"), activity.messages)

        controller.pause().stop().destroy()
        assertTrue(presenter.isSourceNull)
        presenter.proxy.showMessage("late answer")
        assertEquals(listOf("battery low"), activity.messages)
        assertFalse(TrustMVPActivtiy.getActivityStack().contains(activity))
    }
}
