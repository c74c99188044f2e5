/*
 * Turns backend response codes into success checks or result numbers, and ends the user's session
 * when a code marks the token as no longer valid. Both companion methods create the shared
 * SessionManager on first use, classify the code through isOk, and on failure may show isOk's
 * message on an optional BaseView. They call logout on that shared instance for token failures.
 * The code constants are readable from outside but can only be changed inside the companion.
 */
package com.zalsator.blueshark.bsconfig.tool

import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager.navigateToLogin
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.extUser
import com.zalsator.blueshark.bsconfig.tool.config.isOk
import com.zalsator.blueshark.bsconfig.tool.config.tokenError
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsUserExtBean
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.view.BaseView

/**
 * Token 业务处理
 */
class SessionManager {
    companion object ResponseHandler {
        var codeRelogin = "00"
            private set
        /**
         * String codes that mapResultCode matches in its when branch, once isOk has already
         * reported failure.
         */
        var codeTokenExpired = "1000"
            private set
        var codeKicked = "1001"
            private set
        var codeOther = "1103"
            private set

        /**
         * Int results from mapResultCode, one per branch there.
         */
        var resultSuccess = -1
            private set
        val resultRelogin = 0
        var resultTokenExpired = 1
            private set
        var resultKicked = 2
            private set
        var resultOther = 3
            private set

        /**
         * Created on first use by either method; logout is the only method called on it.
         */
        private var instance: SessionManager? = null

        /**
         * Returns isOk's success flag. On failure, a code that tokenError accepts triggers logout
         * with no message shown; any other failure shows msgStr on baseView, if one is given.
         */
        fun checkResponse(code: String?, info: String?, baseView: BaseView?): Boolean{
            if(instance == null){
                instance = SessionManager()
            }

            val httpCode = isOk(code)
            if(!httpCode.isSuccess){

                if(tokenError(code)) {// token失效
                    instance?.logout()
                }else {
                    baseView?.showError(httpCode.msgStr)
                }
            }
            return httpCode.isSuccess
        }

        /**
         * A code that isOk accepts gives resultRelogin (0). A failing "1000" or "1001" shows the
         * message, logs out and gives 1 or 2. A failing "1103" shows the message without logging
         * out and gives 3. Any other failing code shows the message and gives resultSuccess (-1).
         */
        fun mapResultCode(code: String, info: String, baseView: BaseView?): Int {
            var resultStr: Int

            if(instance == null){
                instance = SessionManager()
            }

            val httpCode = isOk(code)

            if (httpCode.isSuccess) {
                resultStr = resultRelogin
            } else {
                // Only reached after isOk fails, so a code in this list that isOk accepts still
                // returns resultRelogin.
                when (code) {
                    codeTokenExpired -> {
                        baseView?.showError(httpCode.msgStr)
                        instance?.logout()
                        resultStr = resultTokenExpired
                    }
                    codeKicked -> {
                        baseView?.showError(httpCode.msgStr)
                        instance?.logout()
                        resultStr = resultKicked
                    }
                    codeOther -> {
                        baseView?.showError(httpCode.msgStr)
                        resultStr = resultOther
                    }
                    else -> {
                        baseView?.showError(httpCode.msgStr)
                        resultStr = resultSuccess
                    }
                }
            }
            return resultStr
        }
    }



    /**
     * Ends the session on the backend (/user/logout, sent with the token still set; its reply is not
     * waited for), ends the link to the rider's vehicle (as the home's exit does), then clears the user state through
     * extUser, has the home show the guest again and routes to the login screen.
     */
    fun logout() {
        // Sends an empty parameter map. Both callbacks are empty, so the request's success or
        // error changes nothing here, and the following steps run straight away.
        BsHttpModel().queryUserExt(HashMap(), object : ResultCallback<BsUserExtBean> {
            override fun resultData(bean: BsUserExtBean?, code: Int?) {}
            override fun resultError(msg: String) {}
        })
        bleDisConnection()
        extUser()
        ViewModelHolder.mUserViewModel.setUserId()
        navigateToLogin()
    }


}
