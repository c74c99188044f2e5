/*
 * Declares AddressObserver, an interface with no members; UsualAddressModel implements it.
 */
package com.zalsator.blueshark.mvp.module.j

interface AddressObserver
