/*
 * Builds CnSafetyActivity directly and taps its user-privacy row. It then checks that the next
 * activity the application started is PrivacyActivity.
 */
package com.zalsator.blueshark.ui.settings.cn

import android.view.View
import com.zalsator.blueshark.R
import com.zalsator.blueshark.ui.settings.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account and security screen: its user-privacy row opens the privacy screen. */
@RunWith(RobolectricTestRunner::class)
class CnSafetyActivityTest {
    @Test
    fun thePrivacyRowOpensThePrivacyScreen() {
        val page = Robolectric.buildActivity(CnSafetyActivity::class.java).setup().get()
        page.findViewById<View>(R.id.safety_user_place_layout).performClick()
        // No login or backend is involved: Robolectric builds the page, and only the started
        // intent's component is checked.
        assertEquals(PrivacyActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
