package com.example.modelsbasislibrary.threelogin

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Extends IProvider so ARouter can supply an implementation; login results come back through
 * LoginCallback.
 */
interface ThreeLoginInterface : IProvider {

    /**
     * 登录回调
     */
    interface LoginCallback {
        /**
         * 成功
         * @param loginType 登录方式
         * @param map 第三方返回的登录数据
         */
        fun onSuccess(loginType: String, map: MutableMap<String, String>)

        /**
         * 失败
         * @param loginType 登录方式
         */
        fun onFailure(loginType: String)
    }


}
