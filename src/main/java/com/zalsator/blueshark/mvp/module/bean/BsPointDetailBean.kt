/*
 * Reply whose data holds a single points total, which is zero when the reply leaves it out.
 */
package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/**
 * The user's points.
 */
class BsPointDetailBean : HttpBsBaseBean<BsPointDetailBean.DataBean>() {
    class DataBean {
        var points: Int = 0
    }
}
