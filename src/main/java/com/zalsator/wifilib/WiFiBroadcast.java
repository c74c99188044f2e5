/*
 * Receives Wi-Fi broadcasts and turns them into Listener callbacks, tracking whether the device
 * has joined the network named by targetSsid. Actions are matched by suffix. Scan results and
 * adapter state are forwarded directly, network state changes drive the connected and idle flags,
 * and connectivity changes are only logged. idle starts true and is cleared by DISCONNECTED or
 * DISCONNECTING, so a CONNECTED event is examined only when a disconnect has been seen since the
 * last one. setListener must be called before any forwarded broadcast arrives.
 */
package com.zalsator.wifilib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class WiFiBroadcast extends BroadcastReceiver {
    private static final String TAG = WiFiBroadcast.class.getSimpleName();

    /**
     * True once a CONNECTED event matched targetSsid; it is cleared on a tracked disconnect or
     * when Wi-Fi is disabled.
     */
    private boolean connected = false;
    private String targetSsid;
    private Listener listener;

    /**
     * Starts true, so a CONNECTED that arrives before any DISCONNECTED or DISCONNECTING is
     * skipped; the CONNECTED branch sets it back to true.
     */
    private Boolean idle = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays false unless the new adapter state is enabled, so every other state is reported to
        // the listener as false.
        boolean wifiConnected = false;//记录WIFI是否已开启
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().endsWith(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            logMessage("WIFI_SCAN_RESULTS");
            boolean update = false;
            if (Build.VERSION.SDK_INT >= 23) {
                // The updated extra is read only from API 23; older releases always report false.
                update = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
            }
            listener.onScanResultsUpdated( update);
        } else if (intent.getAction().endsWith(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            logMessage("WIFI_STATE_CHANGED");
            // A missing extra reads as 0, which matches none of the cases below.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            TextUtils.isEmpty(targetSsid);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    //wifi开启成功
                    wifiConnected = true;
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    //wifi关闭
                    connected = false;
                    break;
                case 6:
                    //密码错误
                    Log.d(TAG, "密码错误");
                    break;
            }
            listener.onWifiStateChanged( wifiConnected);
        } else if (intent.getAction().endsWith(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            logMessage("NETWORK_STATE_CHANGE");
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null == parcelableExtra) {
                return;
            }
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
            NetworkInfo.State state = networkInfo.getState();
            logMessage("network state change info:" + networkInfo);

            switch (state) {
                case CONNECTED://连接成功
                    if (!idle) {
                        if (!TextUtils.isEmpty(targetSsid) && !connected) {
                            // The extra info is compared after stripQuotes drops its first and
                            // last characters.
                            if (targetSsid.equals(stripQuotes(networkInfo.getExtraInfo()))) {
                                connected = true;
                                listener.onConnectionChanged( true);
                            }
                            else if (TextUtils.isEmpty(networkInfo.getExtraInfo())) {
                                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = manager.getConnectionInfo();
                                String ssid = null;
                                if (null != wifiInfo) {
                                    ssid = wifiInfo.getSSID().replace("\"", "");
                                }
                                if (targetSsid.equals(ssid)) {
                                    connected = true;
                                    listener.onConnectionChanged( true);
                                }
                            }
                        }
                        // Set after any CONNECTED event that was examined, matched or not, so
                        // later CONNECTED events are ignored until the next disconnect.
                        idle = true;
                    }
                    break;
                case DISCONNECTED://已断开
                    // Reports a loss only for a tracked connection. It also clears the target, so
                    // a reconnect is not reported until setTargetSsid is called again.
                    if (!TextUtils.isEmpty(targetSsid) && connected) {
                        targetSsid = null;
                        connected = false;
                        listener.onConnectionChanged( false);
                    }
                    idle = false;
                    break;
                case DISCONNECTING://正在断开
                    idle = false;
                    break;
            }
            logMessage("network state change=" + state);
        } else if (intent.getAction().endsWith(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // This branch only logs; it makes no Listener callback.
            String networkInfoName = "";
            logMessage("CONNECTIVITY_CHANGE");
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (manager != null) {
                networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                logMessage("connectivity info:" + networkInfo);
            }

            if (null != networkInfo) {
                NetworkInfo.State state = networkInfo.getState();
                if (NetworkInfo.State.CONNECTED == state && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkInfoName = networkTypeName(networkInfo.getType());
                        Log.i("TAG", networkInfoName + "连上");
                    }
                }
            }
        }
    }

    /**
     * Removes one character at each end; for example "\"Home\"" gives "Home", and an empty or null
     * string gives "".
     */
    public String stripQuotes(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.substring(1, str.length() - 1);
    }

    /**
     * Setting it to null or empty turns off connection tracking, since both the connect and
     * disconnect checks need a non-empty target.
     */
    public void setTargetSsid(String targetSsid) {
        this.targetSsid = targetSsid;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void logMessage(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Maps the mobile and Wi-Fi types to display names; any other type gives an empty string.
     */
    private String networkTypeName(int type) {
        String netType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            netType = "数据网络";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI网络";
        }
        return netType;
    }

    public interface Listener {
        void onConnectionChanged(Boolean isConnected);

        void onWifiStateChanged(boolean isEnabled);

        void onScanResultsUpdated(boolean update);
    }

}
