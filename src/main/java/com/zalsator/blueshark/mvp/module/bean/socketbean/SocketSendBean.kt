/*
 * Holds a single bike_id integer that starts at zero until assigned.
 */
package com.zalsator.blueshark.mvp.module.bean.socketbean

class SocketSendBean {
   var bike_id:Int=0
}
