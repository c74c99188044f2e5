/*
 * Login reply whose data carries the session token and the user's numeric id.
 */
package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

class BsLoginBean : HttpBsBaseBean<BsLoginBean.DataBean>() {

    class DataBean {
        var token: String? = null
        var user_id: Int = 0
    }
}
