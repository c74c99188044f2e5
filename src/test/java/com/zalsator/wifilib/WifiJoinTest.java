/*
 * Tests WiFiBroadcast's handling of Wi-Fi broadcasts and WifiConnector's network-request flow
 * under Robolectric. Every listener call is recorded as a plain string in one events list, and
 * each test compares that list with the exact sequence it expects. receiver() builds a fresh
 * WiFiBroadcast that writes to the list. network() fakes a network-state broadcast carrying a
 * Wi-Fi NetworkInfo with a given state and SSID. The connector test finds WifiConnector's
 * callbacks by comparing the shadow ConnectivityManager's callback list before and after connect.
 */
package com.zalsator.wifilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiJoinTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    private WiFiBroadcast receiver() {
        WiFiBroadcast receiver = new WiFiBroadcast();
        receiver.setListener(new WiFiBroadcast.Listener() {
            public void onConnectionChanged(Boolean isConnected) { events.add("connected " + isConnected); }
            public void onWifiStateChanged(boolean isEnabled) { events.add("wifi " + isEnabled); }
            public void onScanResultsUpdated(boolean update) { events.add("scan " + update); }
        });
        return receiver;
    }

    private void network(WiFiBroadcast receiver, NetworkInfo.State state, String ssid) {
        // DetailedState is looked up by the State's name, which works for CONNECTED, DISCONNECTED
        // and DISCONNECTING; State.UNKNOWN has no DetailedState of that name, so valueOf would
        // throw IllegalArgumentException.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The SSID goes into the extra info wrapped in double quotes; a null SSID leaves the extra
        // info null.
        shadowOf(info).setExtraInfo(ssid == null ? null : "\"" + ssid + "\"");
        receiver.onReceive(context, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void joiningTheTargetCountsOnlyAfterALinkDropAndIsReportedOnce() {
        WiFiBroadcast receiver = receiver();
        receiver.setTargetSsid("BS_1234");
        // already up when registered: ignored
        network(receiver, NetworkInfo.State.CONNECTED, "BS_1234");
        // This drop gives no "connected false", because the target has not yet been reported as
        // joined.
        network(receiver, NetworkInfo.State.DISCONNECTED, null);
        network(receiver, NetworkInfo.State.CONNECTED, "Home");
        // DISCONNECTING is expected to count as a drop too, since the next CONNECTED to the target
        // is the one reported.
        network(receiver, NetworkInfo.State.DISCONNECTING, null);
        network(receiver, NetworkInfo.State.CONNECTED, "BS_1234");
        // A repeated CONNECTED to the target adds no second event.
        network(receiver, NetworkInfo.State.CONNECTED, "BS_1234");
        // Losing the target after a reported join gives the only "connected false".
        network(receiver, NetworkInfo.State.DISCONNECTED, null);
        // the target is cleared once it is lost
        network(receiver, NetworkInfo.State.CONNECTED, "BS_1234");
        assertEquals(Arrays.asList("connected true", "connected false"), events);
    }

    @Test
    public void wifiStateAndScanResultsReachTheListener() {
        WiFiBroadcast receiver = receiver();
        receiver.onReceive(context, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Only WIFI_STATE_ENABLED reports true; ENABLING is expected to give "wifi false".
        receiver.onReceive(context, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        receiver.onReceive(context, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        // An intent with no action is expected to reach no listener method.
        receiver.onReceive(context, new Intent());
        assertEquals(Arrays.asList("wifi true", "wifi false", "scan true"), events);
    }

    @Test
    public void connectorRoutesTheProcessOverTheVehicleNetworkAndReportsItsLoss() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        Network vehicle = ShadowNetwork.newInstance(7);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(vehicle, wifi);

        // the app's own network listener (TrustHttpUtils) is registered once a process, in whichever test comes first
        List<ConnectivityManager.NetworkCallback> others = new ArrayList<>(shadowOf(cm).getNetworkCallbacks());
        WifiConnector connector = WifiConnector.Companion.getInstance();
        connector.init(context);
        // A Java lambda for a Kotlin function type that returns Unit must return Unit.INSTANCE
        // itself.
        connector.connect("BS_1234", "12345678", (ok, network) -> {
            events.add(ok + " " + network);
            return kotlin.Unit.INSTANCE;
        });
        List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>(shadowOf(cm).getNetworkCallbacks());
        callbacks.removeAll(others);
        assertEquals(2, callbacks.size());

        // The test cannot tell the two callbacks apart, so each event goes to both, yet the
        // expected list holds each report only once.
        for (ConnectivityManager.NetworkCallback callback : callbacks) {
            callback.onAvailable(vehicle);
        }
        assertEquals(vehicle, cm.getBoundNetworkForProcess());
        for (ConnectivityManager.NetworkCallback callback : callbacks) {
            callback.onLost(vehicle);
        }
        // After the loss, one of the connector's two callbacks is expected to stay registered.
        assertEquals(others.size() + 1, shadowOf(cm).getNetworkCallbacks().size());
        assertEquals(Arrays.asList("true " + vehicle, "false " + vehicle), events);

        connector.disconnect(ok -> {
            events.add("disconnected " + ok);
            return kotlin.Unit.INSTANCE;
        });
        // disconnect is expected to unregister that last callback, clear the process binding and
        // report true.
        assertEquals(others.size(), shadowOf(cm).getNetworkCallbacks().size());
        assertNull(cm.getBoundNetworkForProcess());
        assertEquals("disconnected true", events.get(2));
    }
}
