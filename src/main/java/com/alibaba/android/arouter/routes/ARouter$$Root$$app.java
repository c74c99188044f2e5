package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Maps each route group (a path's first segment, as written in the path) to its group class; registered
 * through LogisticsCenter's register hook before ARouter.init (InitThirdParty). The group fragment stays out
 * of the build: the one class it names does not exist and nothing opens it.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("GaoDeMapLibrary", ARouter$$Group$$GaoDeMapLibrary.class);
    routes.put("UmLogin", ARouter$$Group$$UmLogin.class);
    routes.put("activiy", ARouter$$Group$$activiy.class);
    routes.put("cn", ARouter$$Group$$cn.class);
    routes.put("activtiy", ARouter$$Group$$activtiy.class);
    routes.put("activity", ARouter$$Group$$activity.class);
  }
}
