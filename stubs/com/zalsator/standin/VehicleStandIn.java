// Stands in for the vehicle (a device, not rebuilt): a plain BLE peripheral on Robolectric's Bluetooth shadows that
// the app finds and connects to as it would the vehicle. It offers the LE feature and turns Bluetooth on, advertises
// the FF00 service under its MAC (the key DeviceRegistry gives it) from its own thread while no app is connected, and
// gives each GATT connection the app makes the FF00 layout GattConnection binds (FF02 write, FF01 notify with its 0x2902
// configuration descriptor). Every callback to the app runs on its own "radio" thread, a little later, as a radio's
// would. Each request written to FF02 is answered on FF01, once notifications are on, from its own state: its
// validation code, its bind status, locked or not (it starts only unlocked), its mileage unit (configuration item 1),
// its battery, the upgrade it runs (acknowledged, then 0xB1 progress frames a step apart and the closing frame, or a
// failure frame when the charge is or falls below 30 %), its Wi-Fi access point and the Wi-Fi upgrade peer's address.
// While it runs an upgrade peer its access point is up: a Wi-Fi network (Robolectric's connectivity shadows) that a
// request for its name and passphrase joins. It reports its status,
// battery and position to the real-time stand-in as its owners' vehicle (BIKE_ID), every few seconds and on change.
package com.zalsator.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VehicleStandIn {
    /** The vehicle as the backend stand-in knows it: its bike, MAC and BLE key. */
    public static final int BIKE_ID = 1;
    public static final String MAC = "C0:FF:EE:00:00:01";
    public static final String VALIDATION = "5A3C96E1";
    public static final String SIGN = "a7c3e1f05b9d2468";
    public static final String DID = "BSR1000001";
    public static final String SALT = "4f2a";
    /** A second vehicle (unbound()), bound to no one yet: its bike, which the backend knows by this MAC, waits for an owner. */
    public static final int UNBOUND_BIKE_ID = 3;
    public static final String UNBOUND_MAC = "C0:FF:EE:00:00:03";

    private static final int UNBOUND = 0, BOUND = 2, WAITING = 3;
    private static final UUID SERVICE = UUID.fromString("0000FF00-0000-1000-8000-00805F9B34FB");
    private static final UUID WRITE = UUID.fromString("0000FF02-0000-1000-8000-00805F9B34FB");
    private static final UUID NOTIFY = UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /** Flags, then the complete list of 16-bit services: FF00. */
    private static final byte[] ADVERTISEMENT = {2, 0x01, 0x06, 3, 0x03, 0x00, (byte) 0xFF};
    private static final long RADIO_DELAY_MS = 20;
    /** An upgrade's pace: a progress frame (20 % more) each step. */
    private static final long UPGRADE_STEP_MS = 1000;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final Context context;
    private final Network accessPoint = ShadowNetwork.newInstance(0x5B);
    private final RealtimeStandIn realtime;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "vehicle radio"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "vehicle"));

    private final byte[] validation = hex(VALIDATION);
    private int bindStatus;
    private boolean locked = true;
    private byte unit = 1;
    private int battery = 80;
    private double lat = 22.5431, lng = 114.0579;
    private boolean upgrading;
    private final String wifiName = "BS-R1", wifiPassword = "bs-r1-01";
    private int peerPort;
    private volatile Link link;
    private volatile int connections;

    /** realtime: where it reports its status, battery and position (none when null). */
    public VehicleStandIn(Context context, RealtimeStandIn realtime) {
        this(context, realtime, MAC, BOUND);
    }

    /**
     * The vehicle of UNBOUND_BIKE_ID (its key as BIKE_ID's): bound to no one, it reports to no one, takes a bind
     * request and waits for its button.
     */
    public static VehicleStandIn unbound(Context context) {
        return new VehicleStandIn(context, null, UNBOUND_MAC, UNBOUND);
    }

    private VehicleStandIn(Context context, RealtimeStandIn realtime, String mac, int bindStatus) {
        this.realtime = realtime;
        this.bindStatus = bindStatus;
        this.context = context;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        timer.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
        timer.scheduleWithFixedDelay(this::report, 0, 3, TimeUnit.SECONDS);
        timer.scheduleWithFixedDelay(this::offerAccessPoint, 0, 100, TimeUnit.MILLISECONDS);
    }

    public void close() {
        timer.shutdownNow();
        radio.shutdownNow();
    }

    /** Whether an app is connected now, and how many connections apps have made so far. */
    public boolean isConnected() {
        Link l = link;
        return l != null && l.connected;
    }

    public int connections() {
        return connections;
    }

    /** The link drops (the vehicle went out of range): the app hears the disconnection. */
    public void dropLink() {
        Link l = link;
        if (l == null || !l.connected) return;
        l.connected = false;
        radio(() -> l.app.onConnectionStateChange(l.gatt, 8, BluetoothProfile.STATE_DISCONNECTED), 0);
    }

    /** The battery's charge changes to [percent]; it is reported at once. */
    public void setBattery(int percent) {
        synchronized (this) {
            battery = percent;
        }
        reportSoon();
    }

    /** The rider presses the vehicle's button: a bind waiting for it completes. */
    public synchronized void pressButton() {
        if (bindStatus == WAITING) bindStatus = BOUND;
    }

    /** Whether it has an owner: the factory request (the app's unbind) makes it forget them. */
    public synchronized boolean isBound() {
        return bindStatus == BOUND;
    }

    /** The rider starts the vehicle (ACC on) or turns it off; it is reported at once. */
    public void setAccOn(boolean on) {
        synchronized (this) {
            locked = !on;
        }
        reportSoon();
    }

    /** The port of the Wi-Fi upgrade peer the vehicle runs on its access point (0: none). */
    public synchronized void setUpgradePeer(int port) {
        peerPort = port;
    }

    private void advertise() {
        try {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (isConnected() || scanner == null) return;
            List<ScanCallback> callbacks = new ArrayList<>(shadowOf(scanner).getScanCallbacks());
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ADVERTISEMENT), -55, 0);
            for (ScanCallback callback : callbacks) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        } catch (RuntimeException e) {
            // the app started or stopped a scan meanwhile: the next advertisement reaches it
        }
    }

    private void report() {
        if (realtime == null) return;
        String status, batteryData, position;
        synchronized (this) {
            status = "{\"body\":{\"bike_id\":" + BIKE_ID + ",\"isAccOn\":" + !locked + ",\"isRstatus\":false}}";
            batteryData = "{\"body\":{\"bike_id\":" + BIKE_ID + ",\"batt\":[{\"status\":{\"capacity\":" + battery
                    + ",\"charge\":0,\"faults\":[]},\"info\":{\"position\":1}}],\"emer_batt\":{\"vol\":420,\"left_days\":30,\"time_desc\":\"30 d\"}}}";
            position = String.format(Locale.US, "{\"body\":{\"bike_id\":%d,\"gps\":{\"lat\":%.6f,\"lng\":%.6f}}}", BIKE_ID, lat, lng);
        }
        realtime.report("bike/status", status);
        realtime.report("bike/battery", batteryData);
        realtime.report("bike/location", position);
    }

    private void reportSoon() {
        try {
            timer.execute(this::report);
        } catch (RejectedExecutionException closed) {
            // closed: it reports nothing
        }
    }

    /** The app connects (ShadowBluetoothDevice's interceptor): the connection is served through a new Link. */
    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link next = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(next);
        shadow.addDiscoverableService(next.service);
        shadow.allowCharacteristicNotification(next.notify);
        link = next;
    }

    private void radio(Runnable call, long delayMs) {
        try {
            radio.schedule(call, RADIO_DELAY_MS + delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException closed) {
            // the vehicle is gone: nothing reaches the app any more
        }
    }

    /** The answer to [request] and what follows it, from the vehicle's state. */
    private synchronized List<byte[]> answer(Link l, byte[] request) {
        byte command = request[0];
        List<byte[]> frames = new ArrayList<>();
        if (command == 2) {
            l.validated = Arrays.equals(Arrays.copyOfRange(request, 1, request.length), validation);
            frames.add(new byte[] {command, (byte) (l.validated ? 0 : 1)});
        } else if (command == 5) {
            frames.add(new byte[] {command, (byte) bindStatus});
        } else if (command == 6) {
            // bound to no one: it waits for its button to be pressed
            boolean free = bindStatus == UNBOUND;
            if (free) bindStatus = WAITING;
            frames.add(new byte[] {command, (byte) (free ? 0 : 1)});
        } else if (!l.validated) {
            // every other request needs the key checked first
            frames.add(new byte[] {command, 1});
        } else if (command == (byte) 0xFF) {
            locked = request.length > 1 && request[1] == 1;
            frames.add(new byte[] {command, 0});
            frames.add(new byte[] {0x50, (byte) (locked ? 1 : 0), (byte) (locked ? 0 : 1), 0, 0, 0, 0, 0, (byte) battery});
            reportSoon();
        } else if (command == 1) {
            // its configuration: item 1 is its mileage unit (1 km, 2 miles), read as [1, item], set as [1, item, unit]
            boolean unitItem = request.length > 1 && request[1] == 1;
            if (unitItem && request.length == 2) {
                frames.add(new byte[] {command, unit, 0});
            } else if (unitItem && request.length == 3 && (request[2] == 1 || request[2] == 2)) {
                unit = request[2];
                frames.add(new byte[] {command, 0});
            } else {
                frames.add(new byte[] {command, 1});
            }
        } else if (command == 4) {
            // started (or stopped): a locked vehicle does not start
            frames.add(new byte[] {command, (byte) (locked && request.length > 1 && request[1] == 1 ? 1 : 0)});
        } else if (command == 72) {
            bindStatus = UNBOUND;
            frames.add(new byte[] {command, 0});
        } else if (command == (byte) 0xB2) {
            frames.add(new byte[] {command, 0});
            if (battery < 30) {
                // too little charge to upgrade: the failure frame names the segment and the error
                frames.add(new byte[] {(byte) 0xB1, 0, 0, 1, 1});
            } else {
                upgrading = true;
                radio(() -> upgradeStep(l, 20), UPGRADE_STEP_MS);
            }
        } else if (command == (byte) 0xB3) {
            upgrading = false;
            frames.add(new byte[] {command, 0});
        } else if (command == (byte) 0xB5) {
            frames.add(new byte[] {command, (byte) (upgrading ? 1 : 0), 0});
        } else if (command == 53) {
            byte[] name = wifiName.getBytes(StandardCharsets.US_ASCII), password = wifiPassword.getBytes(StandardCharsets.US_ASCII);
            byte[] frame = new byte[name.length + password.length + 3];
            frame[0] = command;
            frame[1] = (byte) name.length;
            System.arraycopy(name, 0, frame, 2, name.length);
            System.arraycopy(password, 0, frame, 2 + name.length, password.length);
            frames.add(frame);
        } else if (command == 100) {
            frames.add(peerPort == 0 ? new byte[] {command, 1}
                    : new byte[] {command, 0, 127, 0, 0, 1, (byte) (peerPort >> 8), (byte) peerPort});
        } else {
            frames.add(new byte[] {command, 0});
        }
        return frames;
    }

    /**
     * A step of the upgrade under way: its progress frame (the closing frame after 100 %), then the next step; when
     * the charge has fallen below 30 % the upgrade stops with a failure frame (segment 2, error 1).
     */
    private void upgradeStep(Link l, int progress) {
        byte[] frame;
        synchronized (this) {
            if (!upgrading) return;
            if (battery < 30) upgrading = false;
            frame = battery < 30 ? new byte[] {(byte) 0xB1, 0, 0, 2, 1}
                    : progress > 100 ? new byte[] {(byte) 0xB1, 0, 0} : new byte[] {(byte) 0xB1, 0, 0, (byte) progress};
        }
        l.send(frame);
        if (frame.length == 4) radio(() -> upgradeStep(l, progress + 20), UPGRADE_STEP_MS);
    }

    /**
     * While an upgrade peer runs, the access point is up: the network carrying its name and passphrase is offered (on
     * the main looper, where the app's network requests are kept), and a request for them is answered with it.
     */
    private void offerAccessPoint() {
        if (peerPort == 0) return;
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        wifi.setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(wifiName).setWpa2Passphrase(wifiPassword).build());
        new Handler(Looper.getMainLooper()).post(() ->
                shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkCapabilities(accessPoint, wifi));
    }

    private synchronized void upgradeFrameSent(byte[] frame) {
        if (frame[0] == (byte) 0xB1 && frame.length == 3) upgrading = false;
    }

    /** One connection of the app: the callbacks the shadow makes reach the app on the radio thread. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        volatile boolean connected, notifying, validated;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(notify);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_CONNECTED && !connected) connections++;
            connected = state == BluetoothProfile.STATE_CONNECTED;
            radio(() -> app.onConnectionStateChange(g, status, state), 0);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio(() -> app.onServicesDiscovered(g, status), 0);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            radio(() -> app.onDescriptorWrite(g, descriptor, status), 0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
            byte[] request = written.getValue().clone();
            radio(() -> app.onCharacteristicWrite(g, written, status), 0);
            List<byte[]> frames = answer(this, request);
            for (int i = 0; i < frames.size(); i++) {
                byte[] frame = frames.get(i);
                radio(() -> send(frame), 10L * i);
            }
        }

        private void send(byte[] frame) {
            if (!connected || !notifying) return;
            upgradeFrameSent(frame);
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
