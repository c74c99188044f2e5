package com.zalsator.blueshark.mvp.module.vehicle

/**
 * <功能描述>车辆信息Model层方法集合
 */
interface VehicleContract
