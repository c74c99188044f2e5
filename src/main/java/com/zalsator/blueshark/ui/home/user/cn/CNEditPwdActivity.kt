package com.zalsator.blueshark.ui.home.user.cn

import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.ui.home.user.EditPwdActivity

/** The CN build's password screen (ArouterManager.navigateToEditPwd): the same job as EditPwdActivity. */
@Route(path = "/activtiy/CNEditPwdActivity")
class CNEditPwdActivity : EditPwdActivity()
