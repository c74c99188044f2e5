/*
 * Holds a user record: a seq integer, state and state_info strings, and a nested DataBean of
 * profile fields such as uid, phone_num, email, nickname and several integer counters. State,
 * state_info and data sit behind explicit getters and setters; the getters may return null, while
 * the setters accept only non-null values.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class RbUserBean{

    var seq:Int=0
    internal var state:String?=null
    internal var state_info:String?=null
    internal var data:DataBean?=null

    fun getState():String?{
        return state
    }

    fun setState(state:String){
        this.state=state
    }

    fun getState_info():String?{
        return state_info
    }

    fun setState_info(state_info:String){
        this.state_info=state_info
    }

    fun getData():DataBean?{
        return data
    }

    fun setData(data:DataBean){
        this.data=data
    }

    class DataBean{
        var uid:Int=0
        var phone_num:String?=null
        var email:String?=null
        var nickname:String?=null
        var name:String?=null
        var gender:Int=0
        var birthday:String?=null
        var id_no:String?=null
        var avatar:String?=null
        var per_sign:String?=null
        var ser_end:Int=0
        var ex_total:Int=0
        var user_ex:Int=0
        var status:Int=0
    }
}
