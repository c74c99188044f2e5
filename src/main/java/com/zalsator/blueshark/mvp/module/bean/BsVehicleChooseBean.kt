/*
 * Holds one vehicle choice: a resource id and its name.
 */
package com.zalsator.blueshark.mvp.module.bean

class BsVehicleChooseBean(val resId: Int, val name: String)
