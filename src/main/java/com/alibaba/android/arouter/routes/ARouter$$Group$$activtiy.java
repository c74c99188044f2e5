/*
 * Registers EditPwdActivity and CNEditPwdActivity as ACTIVITY routes under the group spelled
 * "activtiy", so their paths begin with "/activtiy/" rather than "/activity/" and load with this
 * group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zalsator.blueshark.ui.home.user.EditPwdActivity;
import com.zalsator.blueshark.ui.home.user.cn.CNEditPwdActivity;

import java.util.Map;

public class ARouter$$Group$$activtiy implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Both classes are registered with no build check, so nothing here picks the CN or the plain
    // screen, unlike the login route in the "activity" group.
    atlas.put("/activtiy/CNEditPwdActivity", RouteMeta.build(RouteType.ACTIVITY, CNEditPwdActivity.class, "/activtiy/cneditpwdactivity", "activtiy", null, -1, Integer.MIN_VALUE));
    atlas.put("/activtiy/EditPwdActivity", RouteMeta.build(RouteType.ACTIVITY, EditPwdActivity.class, "/activtiy/editpwdactivity", "activtiy", null, -1, Integer.MIN_VALUE));
  }
}
