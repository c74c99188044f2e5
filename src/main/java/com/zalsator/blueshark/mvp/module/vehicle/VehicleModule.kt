package com.zalsator.blueshark.mvp.module.vehicle

import com.zalsator.blueshark.mvp.module.BsHttpModel

/**
 * <功能描述>车辆信息获取Module 层
 */
class VehicleModule : BsHttpModel(), VehicleContract
