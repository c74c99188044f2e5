package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/** The newest app version: its number, download url, release notes (content) and whether it is forced. */
class BsAppVersionInfoBean : HttpBsBaseBean<BsAppVersionInfoBean.DataBean>() {

    class DataBean {
        var version: String? = null
        var url: String? = null
        var content: String? = null
        var force: Int = 0
    }
}
