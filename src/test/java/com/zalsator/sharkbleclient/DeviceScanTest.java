/*
 * Tests DeviceRegistry and DeviceFinder on hand-built advertising records parsed by
 * ScanRecord.parseFromBytes. The registry keeps only the results that pass its service and
 * manufacturer-data checks, keys each one by address, by an address in manufacturer data or by
 * name, and sorts the entries by signal strength. The finder holds one target key and waits for a
 * matching scan result, with the scan its wait starts continuing to feed it afterwards.
 */
package com.zalsator.sharkbleclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {
    /**
     * As the sorting test shows, a device advertising FEE9_MAC is keyed 12:34:56:78:9A:BC from its
     * manufacturer data, not by its own address.
     */
    private static final byte[] FF00 = {3, 0x03, 0x00, (byte) 0xFF};
    private static final byte[] FEE9_MAC = {3, 0x03, (byte) 0xE9, (byte) 0xFE,
            7, (byte) 0xFF, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC};

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static ScanResult result(BluetoothDevice device, byte[] record, int rssi) {
        return new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
    }

    @Test
    public void onlyVehicleServicesAreKeptKeyedByAddressManufacturerDataOrName() {
        DeviceRegistry registry = new DeviceRegistry();
        BluetoothDevice d = device("00:11:22:33:44:55", "bike");

        // The first three records are rejected: flags alone, a different service, and FEE9 without
        // manufacturer data.
        assertFalse(registry.onScanResult(result(d, new byte[] {2, 0x01, 0x06}, -50)));
        assertFalse(registry.onScanResult(result(d, new byte[] {3, 0x03, 0x0D, 0x18}, -50)));
        assertFalse(registry.onScanResult(result(d, new byte[] {3, 0x03, (byte) 0xE9, (byte) 0xFE}, -50)));
        // manufacturer data must hold four address bytes
        assertFalse(registry.onScanResult(result(d, new byte[] {3, 0x03, (byte) 0xE9, (byte) 0xFE,
                6, (byte) 0xFF, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A}, -50)));
        assertEquals(0, registry.getSortedDevices().length);

        // A result that passes is reported with true; this named device advertising FF00 is keyed
        // by its address.
        assertTrue(registry.onScanResult(result(d, FF00, -50)));
        assertTrue(registry.onScanResult(result(device("00:11:22:33:44:66", null), FEE9_MAC, -60)));
        // This name gives the key AA:BB:CC:DD:EE:FF, from its last twelve characters taken in
        // pairs, instead of the device address.
        assertTrue(registry.onScanResult(result(device("00:11:22:33:44:77", "R1LAABBCCDDEEFF"), FF00, -70)));

        // The order follows RSSI, strongest first: -50, -60, then -70.
        DeviceEntry[] found = registry.getSortedDevices();
        assertEquals("00:11:22:33:44:55", found[0].getKey());
        assertEquals("12:34:56:78:9A:BC", found[1].getKey());
        assertEquals("AA:BB:CC:DD:EE:FF", found[2].getKey());
    }

    @Test
    public void devicesSortStrongestFirstAndRepeatsUpdateInPlace() {
        DeviceRegistry registry = new DeviceRegistry();
        BluetoothDevice a = device("00:00:00:00:00:01", null);
        registry.onScanResult(result(a, FF00, -70));
        registry.onScanResult(result(device("00:00:00:00:00:02", null), FF00, -40));
        registry.onScanResult(result(device("00:00:00:00:00:03", null), FF00, -55));
        assertEquals(-40, registry.getSortedDevices()[0].getRssi());
        assertEquals(-70, registry.getSortedDevices()[2].getRssi());

        // The same device seen again at -30 updates its entry in place instead of adding a fourth
        // one, and it moves to the top.
        registry.onScanResult(result(a, FF00, -30));
        DeviceEntry[] sorted = registry.getSortedDevices();
        assertEquals(3, sorted.length);
        assertSame(a, sorted[0].getDevice());
        assertEquals(-40, sorted[1].getRssi());
    }

    @Test
    public void finderHandsOverOnlyTheTargetsDeviceAndTimesOutWithoutIt() {
        // The adapter is enabled so that the finder's wait can start a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceFinder finder = new DeviceFinder();
        // Setting a new target returns true, and setting the same one again returns false.
        assertTrue(finder.setTargetAddress("12:34:56:78:9A:BC"));
        assertFalse(finder.setTargetAddress("12:34:56:78:9A:BC"));

        // With no match within 50, the wait returns null.
        assertNull(finder.waitForDevice(RuntimeEnvironment.getApplication(), 50));
        // the scan started by the wait keeps running and feeds the finder
        finder.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(device("00:11:22:33:44:55", null), FF00, -40));
        assertNull(finder.getDevice());
        BluetoothDevice target = device("00:11:22:33:44:66", null);
        // The target is recognized by the key in its manufacturer data, not by its own address
        // 00:11:22:33:44:66.
        finder.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(target, FEE9_MAC, -60));
        // Once the device is held, the wait returns it straight away.
        assertSame(target, finder.waitForDevice(RuntimeEnvironment.getApplication(), 50));
    }
}
