/*
 * Wraps a Bluetooth LE scanner and is itself the ScanCallback that receives its results. startScan
 * gets the scanner lazily from the adapter in GattConnection, clears the given DeviceRegistry, and
 * starts scanning only when the scanning flag was not already set. Each result goes to the
 * registry, and when the registry returns true, onDeviceFound is called with it. stopScan drops
 * the cached scanner so the next start fetches a fresh one. Subclasses override the onDeviceFound,
 * onScanStarted and onScanStopped hooks.
 */
package com.zalsator.sharkbleclient;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.zalsator.ble.BleUtil;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BleScanner extends ScanCallback {

    private BluetoothLeScanner scanner;
    private boolean scanning;
    private DeviceRegistry listener;

    protected void onDeviceFound(DeviceRegistry registry){

    }


    /**
     * Sets the flag and returns its previous value, acting as a test-and-set. startScan skips
     * starting when it was already true, and stopScan reports a stop only when it was true.
     */
    public boolean setScanning(boolean scanning) {
        boolean old = this.scanning;
        this.scanning = scanning;
        return old;
    }

    /**
     * Queries the adapter only while no scanner is cached, and gets one only if Bluetooth is
     * enabled; otherwise it returns null. Each such query resets the scanning flag.
     */
    public synchronized BluetoothLeScanner getScanner(Context context) {
        if (null == scanner) {
            BluetoothAdapter adapter = GattConnection.getAdapter();
            if (null != adapter && adapter.isEnabled()) {
                scanner = adapter.getBluetoothLeScanner();
            }
            scanning = false;
        }
        return scanner;
    }

    public synchronized BluetoothLeScanner setScanner(BluetoothLeScanner scanner) {
        BluetoothLeScanner old = this.scanner;
        this.scanner = scanner;
        return old;
    }

    public boolean startScan(Context context, DeviceRegistry listener) {
        BluetoothLeScanner scanner = getScanner(context);
        if (null == scanner) {
            return false;
        }

        this.listener = listener;
        this.listener.clear();

        // Returns true without a second startScan call when a scan is already marked as running.
        if (setScanning(true)) return true;
        try {
            BleUtil.log("scanner.startScan");
            scanner.startScan(this);
            onScanStarted();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the flag so a later call can try to start again.
            setScanning(false);
            return false;
        }
    }

    public void stopScan() {
        // Takes the scanner out of the cache first, so the next getScanner call queries the
        // adapter again.
        BluetoothLeScanner scanner = setScanner(null);
        if (null != scanner && GattConnection.isBluetoothEnabled()) {
            try {
                scanner.stopScan(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (setScanning(false)) {
            onScanStopped();
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BleUtil.log(result.toString());

        // The registry decides whether a result counts; the hook runs only when it returns true.
        if (listener.onScanResult(result)) {
            BleScanner.this.onDeviceFound(listener);
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        BleUtil.log("onBatchScanResults: " + results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        BleUtil.log("onScanFailed: " + errorCode);
    }

    /**
     * Called after the scan has been started.
     */
    protected void onScanStarted() {
        BleUtil.log("onScanStarted");
    }

    /**
     * Called after a running scan has been stopped.
     */
    protected void onScanStopped() {
        BleUtil.log("onScanStopped");
    }


}
