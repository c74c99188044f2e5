package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/**
 * The user's saved addresses (home t=1, company t=2, others).
 */
class BsUsualBean : HttpBsBaseBean<MutableList<UsualAddressBean>>()
