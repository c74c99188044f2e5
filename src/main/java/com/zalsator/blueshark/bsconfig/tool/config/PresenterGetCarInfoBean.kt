/*
 * Holds a bike's car info together with its security mode, both as display text and as the raw
 * value.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean

class PresenterGetCarInfoBean(
        /** 车辆信息*/
        var carInfo: CarInfoBean?,
        /** 警报模式*/
        var str: String,
        /** 警报模式*/
        var mode: Int?

)
