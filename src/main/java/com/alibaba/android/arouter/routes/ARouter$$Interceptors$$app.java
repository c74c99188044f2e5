/*
 * Registers UserStatusInterceptor under the Integer key 8, which is its priority and orders it
 * against interceptors registered by other modules.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.zalsator.blueshark.bsconfig.tool.command.UserStatusInterceptor;

import java.util.Map;

public class ARouter$$Interceptors$$app implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(8, UserStatusInterceptor.class);
  }
}
