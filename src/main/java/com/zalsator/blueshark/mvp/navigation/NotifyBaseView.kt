/*
 * Marker interface that adds no members to BaseView, so implementers need only BaseView's members.
 */
package com.zalsator.blueshark.mvp.navigation

import com.veltanix.demo.basis.base.view.BaseView

interface NotifyBaseView : BaseView
