/*
 * Declares one call that takes a parameter map and a callback receiving a BsHttpBean result.
 */
package com.zalsator.blueshark.mvp.module.user

import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

interface ProfileUpdater {
    fun updateProfile(map: HashMap<String, Any>, listener: ResultCallback<BsHttpBean>)
}
