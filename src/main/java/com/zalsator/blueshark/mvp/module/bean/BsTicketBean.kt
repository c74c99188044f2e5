/*
 * Server reply on the shared base bean, with data typed Any.
 */
package com.zalsator.blueshark.mvp.module.bean

import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

class BsTicketBean : HttpBsBaseBean<Any>()
