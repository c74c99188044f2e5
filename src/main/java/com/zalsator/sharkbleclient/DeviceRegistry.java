/*
 * Keeps the devices seen while scanning in a map keyed by a resolved address string, and turns
 * scan results into entries. onScanResult picks the advertisement format from the advertised
 * service UUIDs, handleAdvertisement works out the key, and updateDevice stores the entry and
 * calls the onEntryUpdated hook, which subclasses override to react to a device. Every mutating
 * method is synchronized on the registry, so the hook runs while the registry monitor is held.
 */
package com.zalsator.sharkbleclient;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import com.zalsator.ble.BleUtil;
import com.zalsator.ble.BleUuids;
import com.zalsator.ble.BleUuids2;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceRegistry {
    private ConcurrentHashMap<String, DeviceEntry> devices = new ConcurrentHashMap<>();

    public synchronized void clear() {
        devices.clear();
    }

    // Devices sorted by descending RSSI.
    public synchronized DeviceEntry[] getSortedDevices() {
        // Insertion sort into a fresh array: each entry goes after all entries with equal or
        // higher RSSI, so ties keep map iteration order; RSSIs -60, -40, -60 yield -40, -60, -60.
        DeviceEntry[] sorted = new DeviceEntry[devices.size()];
        int count = 0;
        for (DeviceEntry entry : devices.values()) {
            int j = 0;
            while (j < count && sorted[j].getRssi() >= entry.getRssi()) {
                j++;
            }
            for (int i = count; i > j; i--) {
                sorted[i] = sorted[i - 1];
            }
            sorted[j] = entry;
            count++;
        }
        return sorted;
    }

    public synchronized void updateDevice(BluetoothDevice device, String mac, int rssi) {
        // The first sighting creates the entry, and later ones only refresh RSSI and device
        // object, so the hook fires on every advertisement, not just on new devices.
        DeviceEntry entry = devices.get(mac);
        if (entry == null) {
            entry = new DeviceEntry(mac);
            devices.put(mac, entry);
        }
        entry.setRssi(rssi);
        entry.setDevice(device);
        onEntryUpdated(entry);
    }

    protected void onEntryUpdated(DeviceEntry entry) {
        BleUtil.log("onDeviceUpdated: " + entry);
    }

    /**
     * Resolves the key of the advertising device and records it.
     */
    public synchronized boolean handleAdvertisement(BluetoothDevice device, int manufacturerId,
                                                    byte[] mfrBytes, int rssi) {

        if (device == null) {
            return false;
        }

        String mac;
        // Without manufacturer data the platform address is the key; otherwise the key comes from
        // BleUtil.macToString, and a null result rejects the advertisement.
        if (mfrBytes == null) {

            mac = device.getAddress();
        } else {

            mac = BleUtil.macToString(manufacturerId, mfrBytes);
        }
        if (mac == null) {
            return false;
        }
        String name = device.getName();

        // Names starting with "R1L" carry the address in the next 12 characters.
        if (!TextUtils.isEmpty(name) && name.startsWith("R1L") && name.length() >= 15) {
            // The 12 characters after the prefix become six colon-separated pairs, e.g. name
            // R1LAABBCCDDEEFF gives AA:BB:CC:DD:EE:FF; later characters are ignored, and this key
            // overrides the one found above.
            StringBuffer buf = new StringBuffer();
            String data = name.substring(3, name.length());

            for (int i = 1; i <= 11; i++) {
                if (i % 2 == 1) {
                    buf.append(data.charAt(i - 1));
                    buf.append(data.charAt(i));
                    buf.append(":");
                }
            }
            // Drops the colon appended after the last pair.
            buf.deleteCharAt(buf.length() - 1);
            mac = buf.toString();
        }

        updateDevice(device, mac, rssi);
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized boolean onScanResult(ScanResult result) {
        ScanRecord scan = result.getScanRecord();
        if (scan == null) {
            return false;
        }
        List<ParcelUuid> services = scan.getServiceUuids();
        if (services == null) {
            return false;
        }

        // Returns on the first UUID that matches a known service. A second-service match uses only
        // the first manufacturer-data entry; if there is none, the same UUID is still tested
        // against the first service before the loop moves on.
        for (ParcelUuid uuid : services) {

            if (BleUuids2.serviceParcelUuid.equals(uuid)) {

                SparseArray<byte[]> mufSpecData
                        = scan.getManufacturerSpecificData();
                if (mufSpecData != null && mufSpecData.size() > 0) {
                    return handleAdvertisement(result.getDevice(), mufSpecData.keyAt(0),
                            mufSpecData.valueAt(0), result.getRssi());
                }
            }

            if (BleUuids.serviceParcelUuid.equals(uuid)) {
                return handleAdvertisement(result.getDevice(), 0,
                        null, result.getRssi());
            }
        }
        return false;
    }
}
