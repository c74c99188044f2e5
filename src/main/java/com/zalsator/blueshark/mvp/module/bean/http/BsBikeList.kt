/*
 * Wraps a private CarInfoBean list that reads as null until setBikes stores a non-null list.
 */
package com.zalsator.blueshark.mvp.module.bean.http

import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean

class BsBikeList {
     private var bikes: List<CarInfoBean>? = null

     fun getBikes(): List<CarInfoBean>? = bikes

     fun setBikes(bikes: List<CarInfoBean>) {
          this.bikes = bikes
     }
}
