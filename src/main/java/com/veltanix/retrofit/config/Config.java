/*
 * Holds process-wide settings in a static map behind a lazily created singleton. Reads through get
 * throw until markReady stores true under the CONFIG_READY name. The ready flag is keyed by the
 * enum's name string, while setApiHost keys by the enum constant itself, so a lookup must use the
 * same key form that was stored.
 */
package com.veltanix.retrofit.config;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Interceptor;

public class Config {

    private static final HashMap<Object,Object> values = new HashMap<>();
    private static final ArrayList<Interceptor> interceptors = new ArrayList<>();

    public static Config getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs once, when InstanceHolder is first loaded, and seeds the ready flag so checkReady never
     * unboxes null.
     */
    private Config() {
        values.put(ConfigKeys.CONFIG_READY.name(),false);
    }

    final HashMap<Object, Object> getValues() {
        return values;
    }

    /**
     * The cast is unchecked, so a wrong T surfaces as ClassCastException at the caller's
     * assignment.
     */
    final <T> T get(Object key) {
        checkReady();
        if (values.get(key) == null) {
            throw new NullPointerException(key.toString() + "is Null");
        }
        return (T) values.get(key);
    }

    public final Config setApiHost(String host) {
        values.put(ConfigKeys.API_HOST, host);
        return this;
    }

    private void checkReady(){
        final boolean isReady = (boolean) values.get(ConfigKeys.CONFIG_READY.name());
        if(!isReady){
            throw new RuntimeException("Configguration is not ready,call configure");
        }
    }

    public final void markReady(){
        values.put(ConfigKeys.CONFIG_READY.name(),true);
    }

    /**
     * Class initialization makes creation lazy and happens at most once, even with concurrent
     * first calls.
     */
    private static class InstanceHolder {
        private static final Config instance = new Config();
    }

}
