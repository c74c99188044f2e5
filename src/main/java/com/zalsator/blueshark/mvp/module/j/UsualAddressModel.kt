/*
 * Declares UsualAddressModel, a BsHttpModel subclass with no body that also implements
 * AddressObserver.
 */
package com.zalsator.blueshark.mvp.module.j

import com.zalsator.blueshark.mvp.module.BsHttpModel

class UsualAddressModel : BsHttpModel(), AddressObserver
