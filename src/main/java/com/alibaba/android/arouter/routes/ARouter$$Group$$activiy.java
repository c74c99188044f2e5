/*
 * Registers PrivacyCarActivity as an ACTIVITY route under the group spelled "activiy", so callers
 * must use "/activiy/PrivacyCarActivity" exactly; the "activity" group has no key for this screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zalsator.blueshark.ui.settings.PrivacyCarActivity;

import java.util.Map;

public class ARouter$$Group$$activiy implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/activiy/PrivacyCarActivity", RouteMeta.build(RouteType.ACTIVITY, PrivacyCarActivity.class, "/activiy/privacycaractivity", "activiy", null, -1, Integer.MIN_VALUE));
  }
}
