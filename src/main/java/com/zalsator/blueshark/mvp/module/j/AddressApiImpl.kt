/*
 * Implements AddressContract with an empty class that adds no members.
 */
package com.zalsator.blueshark.mvp.module.j

class AddressApiImpl : AddressContract
