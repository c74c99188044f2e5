/*
 * Models a socket message as a path string, a HeaderBean and a BodyBean, each null until its
 * setter runs. HeaderBean exposes public to, uuid, ts, ack and event fields. BodyBean mixes public
 * numeric fields with private strings reached through getter and setter pairs. Both nested beans
 * implement Serializable, while the outer class does not.
 */
package com.zalsator.blueshark.mvp.module.bean.socketbean

import java.io.Serializable

class RbSocketBean {
    /**
     * These fields are private with non-null setters, so outside code can fill them but can never
     * reset them to null.
     */
    private var header: HeaderBean? = null
    private var body: BodyBean? = null
    private var path:String?=null

    fun getPath():String?{
        return path
    }

    fun setPath(path:String){
        this.path=path
    }

    fun getHeader():HeaderBean?{
        return header
    }

    fun setHeader(header:HeaderBean){
        this.header=header
    }

    fun getBody():BodyBean?{
        return body
    }

    fun setBody(body:BodyBean){
        this.body=body
    }

    /**
     * Java serialization writes the private string fields too, since default serialization reads
     * fields directly rather than through accessors.
     */
    class BodyBean:Serializable{
        var ts:Int=0
        private var state:String?=null
        private var ono:String?=null
        private var cid:String?=null
        private var in_bid:String?=null
        private var pop_bid:String?=null
        var lng:Double=0.toDouble()
        var lat:Double=0.toDouble()
        private var service_num:String?=null

        fun getState():String?{
            return state
        }

        fun setState(state:String){
            this.state=state
        }

        fun getOno():String?{
            return ono
        }

        fun setOno(ono:String){
            this.ono=ono
        }

        fun getCid():String?{
            return cid
        }

        fun setCid(cid:String){
            this.cid=cid
        }

        fun getIn_bid():String?{
            return in_bid
        }

        fun setIn_bid(in_bid:String){
            this.in_bid=in_bid
        }

        fun getPop_bid():String?{
            return pop_bid
        }

        fun setPop_bid(pop_bid:String){
            this.pop_bid=pop_bid
        }

        fun getService_num():String?{
            return service_num
        }

        fun setService_num(service_num:String){
            this.service_num=service_num
        }
    }

    class HeaderBean:Serializable{
        var to:String?=null
        var uuid:String?=null
        var ts:Int=0
        var ack:Int=0
        var event:Int=0
    }

}
