package com.zalsator.sharkbleclient;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.zalsator.ble.BleUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Scans until a registry entry keyed by targetAddress appears, then hands its device to threads
 * blocked in waitForDevice.
 */
public class DeviceFinder  extends BleScanner {
    private String targetAddress;
    private ReentrantLock lock = new ReentrantLock();
    private Condition deviceFound = lock.newCondition();

    private BluetoothDevice device;

    public String getTargetAddress() {
        return targetAddress;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        BluetoothDevice old = this.device;
        this.device = device;
        // Fires only when a non-null device replaces none, or replaces one with a different
        // address. Clearing to null or repeating the same address is silent.
        if (device != null && (old == null || !old.getAddress().equals(device.getAddress()))) {
            onDeviceUpdated(device);
        }
    }

    /**
     * @param mac Target device MAC address
     * @return false if mac is non-null and equal to the current target;
     * true otherwise.
     */
    public boolean setTargetAddress(String mac) {
        if (mac != null && mac.equals(targetAddress)) {
            return false;
        }
        targetAddress = mac;
        return true;
    }

    protected void onDeviceFound(DeviceEntry entry) {
        BleUtil.log("onDeviceFound: " + entry);
        // Setting the device and signalling under the lock pairs with waitForDevice. That method
        // holds the lock from its check until await releases it, so the signal cannot be lost.
        lock.lock();
        setDevice(entry.getDevice());
        deviceFound.signalAll();
        lock.unlock();
    }

    protected void onDeviceUpdated(BluetoothDevice device) {
        BleUtil.log("onDeviceUpdated: " + device);
    }

    private DeviceRegistry registryListener = new DeviceRegistry(){
        @Override
        protected void onEntryUpdated(DeviceEntry entry) {
            // targetAddress is read at callback time, so a new target applies from the next
            // advertisement. A null target never matches.
            if (entry.getKey().equals(targetAddress)) {
                onDeviceFound(entry);
            }
        }
    };


    /**
     * Wait for the specified MAC address to be discovered, or for
     * the scanning timeout.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BluetoothDevice waitForDevice(Context context, long timeoutMillis) {
        // startScan runs without the lock: it takes the registry's monitor, which a scan callback
        // holds while it waits for the lock. A device found meanwhile is seen before await.
        // Returns at once if a device is already known, or null on timeout. An interrupt is
        // logged and swallowed. The scan keeps running; callers stop it.
        lock.lock();
        BluetoothDevice device = getDevice();
        if (device == null) {
            lock.unlock();
            startScan(context, registryListener);
            lock.lock();
            try {
                if (getDevice() == null) deviceFound.await(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            device = getDevice();
        }
        lock.unlock();
        return device;
    }
}
