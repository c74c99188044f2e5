/*
 * Fixes SocketBean's type parameter to CarInfoBean and adds no members of its own.
 */
package com.zalsator.blueshark.mvp.module.bean.socketbean

class CarInfoNullBean :SocketBean<CarInfoBean>(){

}
