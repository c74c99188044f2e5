/*
 * Registers JPushProvider as a PROVIDER under the three-part key "/cn/push/jp". The key is already
 * lowercase, so the stored path equals it, and the group "cn" matches its first segment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zalsator.blueshark.jpushlibrary.JPushProvider;

import java.util.Map;

public class ARouter$$Group$$cn implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/cn/push/jp", RouteMeta.build(RouteType.PROVIDER, JPushProvider.class, "/cn/push/jp", "cn", null, -1, Integer.MIN_VALUE));
  }
}
