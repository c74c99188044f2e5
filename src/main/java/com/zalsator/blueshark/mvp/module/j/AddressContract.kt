/*
 * Declares AddressContract, an interface with no members; AddressApiImpl implements it.
 */
package com.zalsator.blueshark.mvp.module.j

interface AddressContract
