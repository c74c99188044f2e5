/*
 * Holds one scanned device under the key it was registered with, plus its latest RSSI and platform
 * device object; next and prev make it a node of a circular doubly linked list, starting as a ring
 * of one.
 */
package com.zalsator.sharkbleclient;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public class DeviceEntry {
    private String address;
    private int rssi;
    public DeviceEntry next;
    public DeviceEntry prev;
    private BluetoothDevice device;

    public DeviceEntry(String mac) {
        address = mac;
        linkSelf();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getKey() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void linkSelf() {
        prev = next = this;
    }

    @NonNull
    @Override
    public String toString() {
        // The key is printed only when it differs from the device address, e.g. key K, address A,
        // name N and RSSI -60 give "K A@N -60", and key A gives "A@N -60".
        StringBuilder buf = new StringBuilder();
        String mac = device.getAddress();
        if (!mac.equals(address)) {
            buf.append(address).append(' ');
        }
        buf.append(mac);
        String name = device.getName();
        if (name != null) {
            buf.append('@');
            buf.append(name);
        }
        buf.append(' ').append(rssi);
        return buf.toString();
    }
}
