package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/**
 * The salt of the account's password.
 */
class BsGetUserKeyBean : HttpBsBaseBean<BsGetUserKeyBean.DataBean>() {

    class DataBean {
        var salt: String? = null
    }
}
