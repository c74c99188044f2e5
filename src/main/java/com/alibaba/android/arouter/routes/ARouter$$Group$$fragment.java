/*
 * Registers LoginVerificationCodeFragment as a FRAGMENT route in the "fragment" group. Unlike an
 * ACTIVITY route, navigating to it through ARouter returns a fragment instance instead of starting
 * a screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zalsator.blueshark.ui.loging.verificationcode.LoginVerificationCodeFragment;

import java.util.Map;

public class ARouter$$Group$$fragment implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/fragment/LoginVerificationCodeFragment", RouteMeta.build(RouteType.FRAGMENT, LoginVerificationCodeFragment.class, "/fragment/loginverificationcodefragment", "fragment", null, -1, Integer.MIN_VALUE));
  }
}
