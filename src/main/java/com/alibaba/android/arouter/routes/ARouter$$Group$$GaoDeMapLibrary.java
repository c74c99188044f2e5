/*
 * Adds one PROVIDER route for GdMapUtilsImpl to the map ARouter passes in, looked up by
 * "/GaoDeMapLibrary/GdMap" while its RouteMeta stores the lowercased path and group
 * "gaodemaplibrary".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.example.gaodemaplibrary.gdmap.GdMapUtilsImpl;

import java.util.Map;

public class ARouter$$Group$$GaoDeMapLibrary implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/GaoDeMapLibrary/GdMap", RouteMeta.build(RouteType.PROVIDER, GdMapUtilsImpl.class, "/gaodemaplibrary/gdmap", "gaodemaplibrary", null, -1, Integer.MIN_VALUE));
  }
}
