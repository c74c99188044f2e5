/*
 * Declares a daily check-in call whose request map defaults to a new empty map.
 */
package com.zalsator.blueshark.mvp.presenter.user

interface UserContract  {
    fun checkinDaily(map: HashMap<String, Any>? = hashMapOf())
}
