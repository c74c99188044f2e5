/*
 * Specializes the generic state/state_info/data holder so its data is a BsBikeList.
 */
package com.zalsator.blueshark.mvp.module.bean.http

class BikeListBean:HttpBsBaseBean<BsBikeList>()
