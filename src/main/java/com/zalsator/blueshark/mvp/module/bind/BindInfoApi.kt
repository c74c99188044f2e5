/*
 * Declares the four bind-related requests, each taking a nullable parameter map and a callback
 * typed to its own response bean.
 */
package com.zalsator.blueshark.mvp.module.bind

import com.zalsator.blueshark.mvp.module.bean.BsBleSignBean
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateBindStatusBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean
import com.veltanix.demo.basis.base.ResultCallback

interface BindInfoApi {

    /**
     * The map is nullable only in the signature; BindInfoModule's implementation throws on null.
     */
    fun getBindInfo(map:HashMap<String,Any>?,resultInterface:ResultCallback<BsGetBindInfoBean>)

    fun getBleSign(map:HashMap<String,Any>?,resultInterface:ResultCallback<BsBleSignBean>)

    fun updateBindStatus(map:HashMap<String,Any>?,resultInterface:ResultCallback<BsUpdateBindStatusBean>)

    fun updateCarInfo(map:HashMap<String,Any>?,resultInterface:ResultCallback<BsUpdateCarInfoBean>)
}
