package com.zalsator.blueshark.bsconfig.tool.config

import com.veltanix.demo.basis.base.BaseFragment
import com.zalsator.blueshark.ui.main.FragmentMyCar

/** The home screen's vehicle panel while it is alive, else null. */
val fragmentMyCar: FragmentMyCar?
    get() = BaseFragment.getFragmentMap()[FragmentMyCar::class.java.canonicalName] as FragmentMyCar?
