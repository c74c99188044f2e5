/*
 * Declares an interface with no members; RideWeights implements it.
 */
package com.zalsator.blueshark.mvp.module.g

interface WeightProvider {
}
