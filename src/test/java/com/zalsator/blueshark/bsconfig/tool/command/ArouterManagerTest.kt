/*
 * Calls each navigate helper listed in the table in both builds, as a logged-in rider and as a
 * guest, and checks the screen each one opens. The table pairs each helper with its expected
 * activity per build. For each pass the test sets the region, sets up the user and starts a host
 * activity, then runs the rows of that user kind one by one. Each row's call must start an intent
 * whose component is the expected class. The package manager must also resolve that intent, which
 * it does only for an activity the manifest declares.
 */
package com.zalsator.blueshark.bsconfig.tool.command

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.tool.config.CHOOSE_COUNTRY_CODE
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_REGISTER
import com.zalsator.blueshark.bsconfig.tool.config.extUser
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.ui.FindBsActivity
import com.zalsator.blueshark.ui.SosServiceActivity
import com.zalsator.blueshark.ui.bindBike.RelatedActivity
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity
import com.zalsator.blueshark.ui.home.BaWebViewActivity
import com.zalsator.blueshark.ui.home.user.EditPwdActivity
import com.zalsator.blueshark.ui.home.user.WebViewHelpActivity
import com.zalsator.blueshark.ui.home.user.cars.BikeUpdateVersionActivity
import com.zalsator.blueshark.ui.home.user.cars.CarsEditActivity
import com.zalsator.blueshark.ui.home.user.cars.IntelligentServiceActivity
import com.zalsator.blueshark.ui.home.user.cars.IntelligentVehicleSystemActivity
import com.zalsator.blueshark.ui.home.user.cars.TransferFileActivity
import com.zalsator.blueshark.ui.home.user.cars.TransferPrepareActivity
import com.zalsator.blueshark.ui.home.user.cars.VehicleDeleteActivity
import com.zalsator.blueshark.ui.home.user.cn.CNEditPwdActivity
import com.zalsator.blueshark.ui.loging.ChooseCountryActivity
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import com.zalsator.blueshark.ui.loging.LoginVCodeActivity
import com.zalsator.blueshark.ui.loging.ReSetPwdActivity
import com.zalsator.blueshark.ui.loging.RegisterActivity
import com.zalsator.blueshark.ui.loging.SetPwdActivity
import com.zalsator.blueshark.ui.loging.VCodeActivity
import com.zalsator.blueshark.ui.loging.cn.LoginCnActivity
import com.zalsator.blueshark.ui.loging.cn.ReSetPwdPhoneCnActivity
import com.zalsator.blueshark.ui.loging.cn.ThreeBindCnActivity
import com.zalsator.blueshark.ui.loging.en.ReSetPwdPhoneActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.blueshark.ui.map.RbAccountActivity
import com.zalsator.blueshark.ui.map.RbBatteryInfoActivity
import com.zalsator.blueshark.ui.map.RbOrderInfoActivity
import com.zalsator.blueshark.ui.map.RbOrderListActivity
import com.zalsator.blueshark.ui.map.ReplaceBatteryMapActivity
import com.zalsator.blueshark.ui.map.UsualAddressActivity
import com.zalsator.blueshark.ui.securitysettings.AlertActivity
import com.zalsator.blueshark.ui.settings.BikePrivacyActivity
import com.zalsator.blueshark.ui.settings.EnTimeZoneActivity
import com.zalsator.blueshark.ui.settings.EnUnitActivity
import com.zalsator.blueshark.ui.settings.PrivacyCarActivity
import com.zalsator.blueshark.ui.settings.SendVCodeActivity
import com.zalsator.blueshark.ui.settings.account.ChangeAccountPhoneOrEmailActivity
import com.zalsator.blueshark.ui.settings.cn.AccountNumberBindAndAuthorityActivity
import com.zalsator.blueshark.ui.settings.cn.CNChangeAccountPhoneOrEmailActivity
import com.zalsator.blueshark.ui.settings.cn.CnSafetyActivity
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each navigate helper, through the app's route tables, opens its screen (an activity the manifest declares). */
@RunWith(RobolectricTestRunner::class)
class ArouterManagerTest {
    /**
     * Starts in the international region with a local backend; each pass of the test sets the
     * region itself, so this is only the starting state.
     */
    @get:Rule val app = Screens.App(international = true)

    /**
     * A helper and the screen it opens in the international and the CN build (null: a build it does not serve), for
     * the seeded rider, or for a guest where [guest].
     */
    private class Row(val helper: String, val international: Class<*>?, val cn: Class<*>?, val guest: Boolean = false, val call: (Activity) -> Unit)

    /**
     * Each row names its helper for the failure message and holds the call. It gives the expected
     * class per build, or null to skip that build, and marks guest rows. The arguments are plain
     * literals, such as the number 1, an empty Bundle, or "{}" and "[]" text, because only the
     * component of the started intent is compared, not its extras. Some rows skip a build:
     * navigateToRegister and navigateToChooseCountry have no CN screen, while navigateToThreeBind
     * and navigateToAccountNumberBind have no international one. navigateToBindVehicle is listed
     * twice, once per user kind.
     */
    private val table = listOf(
        Row("navigateToLogin", LoginInternationalActivity::class.java, LoginCnActivity::class.java) { ArouterManager.navigateToLogin() },
        Row("navigateToLoginVCode", LoginVCodeActivity::class.java, LoginVCodeActivity::class.java) { ArouterManager.navigateToLoginVCode(1, "13800000000", "86") },
        Row("navigateToRegister", RegisterActivity::class.java, null) { ArouterManager.navigateToRegister(TYPE_REGISTER) },
        Row("navigateToSetPwd", SetPwdActivity::class.java, SetPwdActivity::class.java) { ArouterManager.navigateToSetPwd(Bundle()) },
        Row("navigateToVCodeActivity", VCodeActivity::class.java, VCodeActivity::class.java) { ArouterManager.navigateToVCodeActivity("13800000000", 1, "86") },
        Row("navigateToChooseCountry", ChooseCountryActivity::class.java, null) { ArouterManager.navigateToChooseCountry(it, CHOOSE_COUNTRY_CODE) },
        Row("navigateToChooseCountryWithCode", ChooseCountryActivity::class.java, ChooseCountryActivity::class.java) { ArouterManager.navigateToChooseCountryWithCode(it) },
        Row("navigateToMainHome", MainHomeActivity::class.java, MainHomeActivity::class.java) { ArouterManager.navigateToMainHome(true) },
        Row("navigateToResetPwd", ReSetPwdPhoneActivity::class.java, ReSetPwdPhoneCnActivity::class.java) { ArouterManager.navigateToResetPwd() },
        Row("navigateToResetPwdActivity", ReSetPwdActivity::class.java, ReSetPwdActivity::class.java) { ArouterManager.navigateToResetPwdActivity("13800000000", 1, "86") },
        Row("navigateToThreeBind", null, ThreeBindCnActivity::class.java) { ArouterManager.navigateToThreeBind(hashMapOf("uid" to "u1")) },
        Row("navigateToSafety", EnSafetyActivity::class.java, CnSafetyActivity::class.java) { ArouterManager.navigateToSafety() },
        Row("navigateToChangeAccount", ChangeAccountPhoneOrEmailActivity::class.java, CNChangeAccountPhoneOrEmailActivity::class.java) {
            // Two numbers and a number string: the same call opens
            // ChangeAccountPhoneOrEmailActivity in the international build and
            // CNChangeAccountPhoneOrEmailActivity in the CN build, chosen by the region set for
            // the pass.
            ArouterManager.navigateToChangeAccount(1, 1, "13800000000")
        },
        Row("navigateToEditPwd", EditPwdActivity::class.java, CNEditPwdActivity::class.java) { ArouterManager.navigateToEditPwd(1, "13800000000") },
        Row("navigateToAccountNumberBind", null, AccountNumberBindAndAuthorityActivity::class.java) { ArouterManager.navigateToAccountNumberBind() },
        Row("navigateToSendVCode", SendVCodeActivity::class.java, SendVCodeActivity::class.java) { ArouterManager.navigateToSendVCode() },
        Row("navigateToEnUnit", EnUnitActivity::class.java, EnUnitActivity::class.java) { ArouterManager.navigateToEnUnit(true) },
        Row("navigateToEnTimeZone", EnTimeZoneActivity::class.java, EnTimeZoneActivity::class.java) { ArouterManager.navigateToEnTimeZone() },
        Row("navigateToWebView", BaWebViewActivity::class.java, BaWebViewActivity::class.java) { ArouterManager.navigateToWebView("Help", "http://127.0.0.1/") },
        Row("navigateToBindHelp", BaWebViewActivity::class.java, BaWebViewActivity::class.java) { ArouterManager.navigateToBindHelp() },
        Row("navigateToWebViewHelp", WebViewHelpActivity::class.java, WebViewHelpActivity::class.java) { ArouterManager.navigateToWebViewHelp() },
        Row("navigateToBindVehicle", BindVehicleActivity::class.java, BindVehicleActivity::class.java) { ArouterManager.navigateToBindVehicle() },
        // no phone bound (a guest): the CN build binds a phone first
        Row("navigateToBindVehicle", BindVehicleActivity::class.java, RelatedActivity::class.java, guest = true) { ArouterManager.navigateToBindVehicle() },
        Row("navigateToBikePrivacy", BikePrivacyActivity::class.java, BikePrivacyActivity::class.java) { ArouterManager.navigateToBikePrivacy(1) },
        Row("navigateToCarsEdit", CarsEditActivity::class.java, CarsEditActivity::class.java) { ArouterManager.navigateToCarsEdit(1) },
        Row("navigateToAlert", AlertActivity::class.java, AlertActivity::class.java) { ArouterManager.navigateToAlert(1) },
        Row("navigateToPrivacyCar", PrivacyCarActivity::class.java, PrivacyCarActivity::class.java) { ArouterManager.navigateToPrivacyCar(1) },
        Row("navigateToBikeUpdate", BikeUpdateVersionActivity::class.java, BikeUpdateVersionActivity::class.java) { ArouterManager.navigateToBikeUpdate(1) },
        Row("navigateToIntelligentVehicleSystem", IntelligentVehicleSystemActivity::class.java, IntelligentVehicleSystemActivity::class.java) {
            // The same class is expected in both builds, so the region set for the pass must not
            // change where this helper goes.
            ArouterManager.navigateToIntelligentVehicleSystem(1)
        },
        Row("navigateToIntelligentService", IntelligentServiceActivity::class.java, IntelligentServiceActivity::class.java) {
            // A default CarInfoBean is enough, as the row checks only which screen the intent
            // names.
            ArouterManager.navigateToIntelligentService(1, CarInfoBean())
        },
        Row("navigateToTransferPrepare", TransferPrepareActivity::class.java, TransferPrepareActivity::class.java) {
            // The two strings and false are passed as given; only the route is checked.
            ArouterManager.navigateToTransferPrepare("[]", "", false)
        },
        Row("navigateToTransferFile", TransferFileActivity::class.java, TransferFileActivity::class.java) {
            // The row expects the helper to start its screen even with null as the first argument;
            // the strings after it are passed through unchecked.
            ArouterManager.navigateToTransferFile(null, "192.168.4.1", "8650", "[]", "")
        },
        Row("navigateToVehicleDelete", VehicleDeleteActivity::class.java, VehicleDeleteActivity::class.java) { ArouterManager.navigateToVehicleDelete(1) },
        Row("navigateToSos", SosServiceActivity::class.java, SosServiceActivity::class.java) { ArouterManager.navigateToSos() },
        Row("navigateToFindBs", FindBsActivity::class.java, FindBsActivity::class.java) { ArouterManager.navigateToFindBs() },
        Row("navigateToReplaceBattery", ReplaceBatteryMapActivity::class.java, ReplaceBatteryMapActivity::class.java) { ArouterManager.navigateToReplaceBattery() },
        Row("navigateToRbAccount", RbAccountActivity::class.java, RbAccountActivity::class.java) { ArouterManager.navigateToRbAccount() },
        Row("navigateToRbOrderList", RbOrderListActivity::class.java, RbOrderListActivity::class.java) { ArouterManager.navigateToRbOrderList() },
        Row("navigateToRbOrderInfo", RbOrderInfoActivity::class.java, RbOrderInfoActivity::class.java) { ArouterManager.navigateToRbOrderInfo("{}") },
        Row("navigateToRbBatteryInfo", RbBatteryInfoActivity::class.java, RbBatteryInfoActivity::class.java) { ArouterManager.navigateToRbBatteryInfo() },
        Row("navigateToUsualAddress", UsualAddressActivity::class.java, UsualAddressActivity::class.java) { ArouterManager.navigateToUsualAddress(it, 1, 1, 1) },
    )

    /**
     * Four passes in all: two builds times two user kinds, each with its own host and user state.
     */
    @Test
    fun eachHelperOpensItsScreenInTheBuildsItServes() {
        // The international pass runs first, and a failed assertion ends the test, so a failure in
        // the CN pass means every international row passed.
        for (international in listOf(true, false)) {
            // Sets the region the helpers use to pick between the two builds' routes.
            Screens.region(international)
            for (guest in listOf(false, true)) {
                // The guest pass calls extUser; the rider pass logs in with the seeded account
                // that the non-guest rows expect.
                if (guest) extUser() else Screens.logIn("13800000000", "rider123")
                // A fresh host for each pass; rows that need an activity, such as the choose
                // country and usual address helpers, receive it.
                val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
                Screens.follow()
                // Only rows whose guest flag matches the pass run, so the guest pass checks just
                // the second navigateToBindVehicle row.
                table.filter { it.guest == guest }.forEach { row ->
                    val expected = (if (international) row.international else row.cn) ?: return@forEach
                    row.call(host)
                    val intent = Screens.next()
                    val build = if (international) "international" else "CN"
                    // The message names helper and build, such as "navigateToLogin (CN)", so a
                    // failing row identifies itself.
                    assertEquals("${row.helper} ($build)", expected.name, intent.component!!.className)
                    // resolveActivity returns null when no declared activity matches the intent's
                    // component, so a class missing from the manifest fails here even though its
                    // name matched above.
                    assertNotNull("${row.helper}: ${expected.simpleName} in the manifest",
                        RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0))
                }
            }
        }
    }
}
