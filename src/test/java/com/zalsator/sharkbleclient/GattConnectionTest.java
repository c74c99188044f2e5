/*
 * Tests GattConnection's mapping of discovered GATT services to numbered characteristic handles,
 * and BleClient's full link cycle on Robolectric's ShadowBluetoothGatt. The helpers build services
 * whose first characteristic carries a client configuration descriptor, register them as
 * discoverable with notification allowed, and run discovery. The second test plays the remote side
 * by calling the shadow's gatt callback by hand in link order: connected, services discovered,
 * descriptor written, characteristic written, characteristic changed, and disconnected. The last
 * test connects to a VehicleStandIn and checks the value the client reads.
 */
package com.zalsator.sharkbleclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.zalsator.ble.BleUuids;
import com.zalsator.ble.BleUuids2;
import com.zalsator.ble.DescriptorUuids;
import com.zalsator.standin.VehicleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GattConnectionTest {
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Every characteristic can be written and can notify; only one built with withConfig gets the
     * client configuration descriptor through which notifications are switched on.
     */
    private static BluetoothGattCharacteristic characteristic(UUID uuid, boolean withConfig) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (withConfig) {
            ch.addDescriptor(new BluetoothGattDescriptor(DescriptorUuids.clientConfigDescriptorUuid,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return ch;
    }

    /**
     * The first UUID becomes the notifying characteristic with the descriptor, and the rest are
     * added without one.
     */
    private static BluetoothGattService service(UUID uuid, UUID notify, UUID... others) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(notify, true));
        for (UUID other : others) {
            service.addCharacteristic(characteristic(other, false));
        }
        return service;
    }

    private static BluetoothGatt gatt(BluetoothGattService... services) {
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        for (BluetoothGattService service : services) {
            // The shadow refuses notification on characteristics it was not told to allow, so each
            // one is allowed before discovery runs.
            shadowOf(gatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(ch);
            }
        }
        gatt.discoverServices();
        return gatt;
    }

    @Test
    public void bindsTheFf00LayoutOrFallsBackToFee9AndRejectsIncompleteOnes() {
        GattConnection ff00 = new GattConnection(RuntimeEnvironment.getApplication());
        // In the FF00 layout, handle 0 is the write characteristic and handle 1 the notifying one.
        assertTrue(ff00.configureServices(gatt(service(BleUuids.serviceUuid, BleUuids.notifyCharUuid,
                BleUuids.writeCharUuid))));
        assertEquals(BleUuids.writeCharUuid, ff00.getCharacteristic(0).getUuid());
        assertEquals(BleUuids.notifyCharUuid, ff00.getCharacteristic(1).getUuid());

        GattConnection fee9 = new GattConnection(RuntimeEnvironment.getApplication());
        assertTrue(fee9.configureServices(gatt(service(BleUuids2.serviceUuid, BleUuids2.characteristicUuid2,
                BleUuids2.characteristicUuid1, BleUuids2.characteristicUuid4, BleUuids2.characteristicUuid5))));
        // In the FEE9 layout, characteristicUuid1 lands in handle 0 and characteristicUuid5 in
        // handle 4.
        assertEquals(BleUuids2.characteristicUuid1, fee9.getCharacteristic(0).getUuid());
        assertEquals(BleUuids2.characteristicUuid5, fee9.getCharacteristic(4).getUuid());
        // handle 2 is optional
        assertNull(fee9.getCharacteristic(2));

        GattConnection broken = new GattConnection(RuntimeEnvironment.getApplication());
        // no event characteristic in FEE9; FF00 lacks its write characteristic
        assertFalse(broken.configureServices(gatt(
                service(BleUuids.serviceUuid, BleUuids.notifyCharUuid),
                service(BleUuids2.serviceUuid, BleUuids2.characteristicUuid2,
                        BleUuids2.characteristicUuid1, BleUuids2.characteristicUuid4))));

        // The first retry waits 9000; by the seventh retry the delay has reached 15000, and it
        // stays there, as the thirtieth shows.
        assertEquals(9000, broken.getRetryDelay(1));
        assertEquals(15000, broken.getRetryDelay(7));
        assertEquals(15000, broken.getRetryDelay(30));
    }

    /**
     * The condition is polled every 10 ms up to 2000 times, about 20 s, and the final assertTrue
     * makes a timeout fail with a clear message.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test(timeout = 60000)
    public void clientConnectsEnablesNotificationsAndMatchesTheVehiclesAnswer() throws Exception {
        // Connecting needs an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleClient client = new BleClient(RuntimeEnvironment.getApplication());
        assertTrue(client.connectToDevice(MAC, MAC));

        // The client opens the gatt on its own thread, so the test waits until the gatt exists and
        // the shadow reports it connected.
        await(() -> client.getGatt() != null && shadowOf(client.getGatt()).isConnected());
        BluetoothGatt gatt = client.getGatt();
        // let the client's thread start its wait for the link (a wake-up before it is lost until its retry delay)
        Thread.sleep(200);
        // The service is added only now, so the discovery that the callbacks trigger finds the
        // FF00 layout.
        BluetoothGattService service = service(BleUuids.serviceUuid, BleUuids.notifyCharUuid, BleUuids.writeCharUuid);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(service.getCharacteristic(BleUuids.notifyCharUuid));
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        // Discovery with the FF00 layout marks the client connected.
        assertTrue(client.isConnected());

        BluetoothGattDescriptor config = client.getDescriptor(0);
        await(() -> config.getValue() != null);
        // The client switches notifications on by writing ENABLE_NOTIFICATION_VALUE to the
        // descriptor of handle 0.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
        // This confirms the descriptor write as the remote side would.
        callback.onDescriptorWrite(gatt, config, BluetoothGatt.GATT_SUCCESS);

        ExecutorService phone = Executors.newSingleThreadExecutor();
        // sendAndAwait blocks until an answer arrives, so it runs on its own thread while the test
        // plays the vehicle.
        Future<Boolean> unlocked = phone.submit(() -> new BleCommands.LockRequest(false).sendAndAwait(client));
        BluetoothGattCharacteristic write = client.getCharacteristic(0);
        await(() -> write.getValue() != null);
        // The unlock frame appears on the write characteristic, handle 0.
        assertArrayEquals(new byte[] {(byte) 0xFF, 0}, write.getValue());
        callback.onCharacteristicWrite(gatt, write, BluetoothGatt.GATT_SUCCESS);

        BluetoothGattCharacteristic notify = client.getCharacteristic(1);
        notify.setValue(new byte[] {(byte) 0xFF, 0});
        // The notification carries the same first byte as the pending request, which matches it
        // and completes it with success.
        callback.onCharacteristicChanged(gatt, notify);
        assertTrue(unlocked.get(5, TimeUnit.SECONDS));

        // a request still waiting when the link drops fails
        Future<Boolean> found = phone.submit(() -> new BleCommands.InfoRequest().sendAndAwait(client));
        // The InfoRequest's frame, first byte 53, has been written, so that request is now
        // waiting.
        await(() -> write.getValue()[0] == 53);
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(found.get(5, TimeUnit.SECONDS));
        assertFalse(client.isConnected());
        // release ends the client's work and the executor is shut down so no thread outlives the
        // test.
        client.release();
        phone.shutdown();
    }

    @Test(timeout = 60000)
    public void withoutAStatusCharacteristicTheValueReadIsTheVersionAnswerAndNullWhileDisconnected() throws Exception {
        BleClient client = new BleClient(RuntimeEnvironment.getApplication());
        // Before any connection, readValue gives null.
        assertNull(client.readValue());

        VehicleStandIn vehicle = new VehicleStandIn(RuntimeEnvironment.getApplication(), null);
        try {
            // Only an address is given here; the first argument is null.
            client.connectToDevice(null, VehicleStandIn.MAC);
            await(client::isConnected);
            // the FF00 layout has no handle 3: the vehicle's bind status comes as the version request's answer
            assertNull(client.getCharacteristic(3));
            // With the FF00 layout, readValue returns the one-byte answer {2}.
            assertArrayEquals(new byte[] {2}, client.readValue());
        } finally {
            client.release();
            vehicle.close();
        }
    }
}
