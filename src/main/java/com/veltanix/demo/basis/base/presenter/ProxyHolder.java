/*
 * Wraps a view behind a dynamic proxy whose handler forwards each call to the source view until
 * clear() runs, after which proxied calls return null instead of reaching the view. getProxy
 * returns null until setSource has been called, and clear leaves the proxy object in place so
 * callers can keep holding it.
 */
package com.veltanix.demo.basis.base.presenter;

import com.veltanix.demo.basis.base.view.BaseView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 代理持有者，针对 View 的调用经由代理转发
 * 源对象被清除后，通过代理的方法调用直接返回 null，不会报错
 */

public abstract class ProxyHolder<V extends BaseView> {
    private V source = null;
    private V proxy = null;
    private ProxyHandler handler = null;

    public boolean isSourceNull() {
        return source == null;
    }

    public V getProxy() {
        return proxy;
    }

    public void setSource(V source) {
        this.source = source;
        // Each setSource builds a fresh handler, so a proxy handed out earlier keeps its old
        // handler and, after a later setSource, still forwards to the old target.
        handler = new ProxyHandler(this.source);
        // Only interfaces declared directly by the source's class are implemented, so the cast to
        // V needs V to be among them.
        proxy = (V) Proxy.newProxyInstance(source.getClass().getClassLoader(), source.getClass().getInterfaces(),
            handler);
    }

    public void clear() {
        source = null;
        if (handler != null) handler.target = null;
    }

    class ProxyHandler implements InvocationHandler {

        private V target;

        public ProxyHandler(V target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Checking both flags means calls stop after clear() even through a proxy whose
            // handler belongs to an earlier source.
            if (isSourceNull() || target == null) return null;
            return method.invoke(target, args);
        }
    }
}
