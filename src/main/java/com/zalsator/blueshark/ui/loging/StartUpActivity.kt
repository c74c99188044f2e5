package com.zalsator.blueshark.ui.loging

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.initAppIp
import com.zalsator.blueshark.ui.main.MainHomeActivity

/**
 * The launcher (also started by the actions <package>.StartUpActivity and <package>.action_bs_main_activity
 * to rebuild the app's state): on a new install the region choice in its first-run mode; once a region is
 * stored its hosts and the stored session are restored and the home screen opens. Both are started by
 * class, as ChooseCountryActivity starts the home.
 */
@Route(path = "/activity/StartUpActivity")
class StartUpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!appConfig.isChooseCountry) {
            startActivity(Intent(this, ChooseCountryActivity::class.java))
        } else {
            initAppIp()
            authentication.initUserInfo { bid, _ -> bid?.let { BsConstants.currentBikeId = it } }
            startActivity(Intent(this, MainHomeActivity::class.java).putExtra(BsConstants.MAIN_HOME_BOOLEAN_KEY, true))
        }
        finish()
    }
}
