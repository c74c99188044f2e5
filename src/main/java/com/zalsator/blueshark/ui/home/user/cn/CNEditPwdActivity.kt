package com.zalsator.blueshark.ui.home.user.cn

import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.ui.home.user.EditPwdActivity
import com.veltanix.demo.basis.base.view.BaseView

/**
 * The CN build's password screen (ArouterManager.navigateToEditPwd): the same job as EditPwdActivity. It names
 * BaseView itself: its presenter's proxy takes the interfaces the screen's own class declares.
 */
@Route(path = "/activtiy/CNEditPwdActivity")
class CNEditPwdActivity : EditPwdActivity(), BaseView
