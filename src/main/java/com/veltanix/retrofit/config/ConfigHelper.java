/*
 * Static facade over the Config singleton and ApiClient. init stores the application context under
 * the APPLICATION_CONTEXT name, but getContext only works after markReady has also been called,
 * and otherwise throws RuntimeException.
 */
package com.veltanix.retrofit.config;

import android.content.Context;

import com.veltanix.retrofit.net.ApiClient;

public class ConfigHelper {
    public static boolean debugMode = false;
    public static Config init(Context context) {
        // Stores the application context, which lives as long as the process, rather than the
        // passed one.
        getConfig().getValues().put(ConfigKeys.APPLICATION_CONTEXT.name(), context.getApplicationContext());
        return getConfig();
    }

    public static Config getConfig() {
        return Config.getInstance();
    }

    public static <T> T get(Object key) {
        return getConfig().get(key);
    }

    public static Context getContext(){
        // The explicit type argument fixes T to Context for the unchecked cast in Config.get.
        return ConfigHelper.<Context>get(ConfigKeys.APPLICATION_CONTEXT.name());
    }

    public static void addHeader(String k,String v) {
        ApiClient.setHeader(k,v);
    }

    public static void setToken(String token) {
        ApiClient.setAuthToken(token);
    }

    public static void setDebugMode(boolean debugMode) {
        ConfigHelper.debugMode = debugMode;
    }

}
