/*
 * Declares a builder tied to a FragmentManager and a container id, holding a fragment list and a
 * hide-other-fragments flag that defaults to true; setHideOtherFragments returns the builder so
 * calls can be chained.
 */
package com.zalsator.blueshark.bsconfig.tool

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * 快速管理Fragment工具类
 */
internal class FragmentHelper private constructor(){
    class Builder(private var fragmentManger: FragmentManager, private var containerId: Int) {
        private var fragments = ArrayList<Fragment>()
        private var hideOtherFragments = true

        fun setHideOtherFragments(hide: Boolean) = apply { this.hideOtherFragments = hide }

    }
}
