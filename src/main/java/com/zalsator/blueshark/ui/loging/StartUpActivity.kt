package com.zalsator.blueshark.ui.loging

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp

/**
 * The launcher (also started by the actions <package>.StartUpActivity and <package>.action_bs_main_activity
 * to rebuild the app's state): on a new install the region choice in its first-run mode; once a region is
 * stored its hosts and the stored session are restored and the home screen opens, both by their routes.
 */
@Route(path = "/activity/StartUpActivity")
class StartUpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!appConfig.isChooseCountry) {
            ArouterManager.navigate("/activity/ChooseCountryActivity")
        } else {
            initAppIp()
            authentication.initUserInfo { bid, _ -> bid?.let { BsConstants.currentBikeId = it } }
            ArouterManager.navigateToMainHome(true)
        }
        finish()
    }
}
