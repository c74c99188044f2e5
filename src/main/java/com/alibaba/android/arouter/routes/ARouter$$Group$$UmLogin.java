/*
 * Fills the map handed to loadInto with a single entry, keyed by the mixed-case path, while the
 * RouteMeta records the lowercased path and the group "umlogin".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zalsator.trustthreeloginlibrary.UmLogin;

import java.util.Map;

/**
 * Registers the "UmLogin" group, whose one PROVIDER route resolves to UmLogin.
 */
public class ARouter$$Group$$UmLogin implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/UmLogin/UmLogin", RouteMeta.build(RouteType.PROVIDER, UmLogin.class, "/umlogin/umlogin", "umlogin", null, -1, Integer.MIN_VALUE));
  }
}
