/*
 * Maintains one BLE GATT client connection to a target device and runs queued read and write
 * operations over it one at a time. Callers pick a target with connectToDevice; the OperationQueue
 * thread then scans with DeviceFinder and connects. Once gattCallback sees the link up and
 * services discovered, configureServices binds characteristics and a descriptor into numbered
 * handle slots, and setConnected(true) lets queued operations run. Each operation is executed by
 * the queue thread and completed when the matching callback finds the pending op registered for
 * its handle. Losing the link, changing target or a failed setup sends the queue thread back into
 * its teardown, wait and reconnect loop.
 */
package com.zalsator.sharkbleclient;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.zalsator.ble.BleUtil;
import com.zalsator.ble.BleUuids;
import com.zalsator.ble.BleUuids2;
import com.zalsator.ble.DescriptorUuids;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class GattConnection {
    private Context context;
    /**
     * The current GATT client; callbacks for any other GATT object are ignored.
     */
    private BluetoothGatt gatt;

    private boolean connected;
    /**
     * Counts connect() calls since the last successful link or new target, and sets the retry
     * delay.
     */
    private int connectAttempt;

    /**
     * Handle slots: 0 is written to; 1 carries notifications passed to onResponseReceived; 2 to 4
     * are bound only by the second service, and slot 4 notifications go to onEventReceived.
     */
    private BluetoothGattCharacteristic[] characteristics = new BluetoothGattCharacteristic[5];

    /**
     * One pending op per handle and direction; a callback takes and clears the slot for its
     * characteristic's handle, so a second op on the same handle before that callback replaces the
     * first.
     */
    private SharkBleOperation[] characteristicWriteOps = new SharkBleOperation[5];
    private SharkBleOperation[] characteristicReadOps = new SharkBleOperation[5];

    /**
     * Slot 0 holds the client configuration descriptor of characteristic slot 1, written on
     * connect to turn on notifications.
     */
    private BluetoothGattDescriptor[] descriptors = new BluetoothGattDescriptor[1];

    private SharkBleOperation[] descriptorWriteOps = new SharkBleOperation[1];
    private SharkBleOperation[] descriptorReadOps = new SharkBleOperation[1];

    private OperationQueue queue = new OperationQueue();

    /**
     * Wakes the queue thread when the found device changes, so a wait in its reconnect loop ends
     * early.
     */
    private DeviceFinder scanner = new DeviceFinder() {
        @Override
        protected void onDeviceUpdated(BluetoothDevice device) {
            super.onDeviceUpdated(device);
            queue.wakeUp();
        }
    };

    public GattConnection(Context context) {
        this.context = context;
        // The queue thread starts here and runs for the object's lifetime; it parks until a target
        // address is set.
        queue.start();
    }


    public static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    // Check if there is bluetooth adapter and bluetooth is enable.
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    public synchronized BluetoothGattCharacteristic getCharacteristic(int handle) {
        return characteristics[handle];
    }
  // Index of the given bound characteristic, or -1 if it is not bound.
    public synchronized int indexOfCharacteristic(BluetoothGattCharacteristic ch) {
        // Compares by identity, so only the exact object bound to a slot matches; anything else
        // gives -1, and its callbacks are ignored.
        for (int i = 0; i < characteristics.length; i++) {
            if (characteristics[i] == ch) {
                return i;
            }
        }
        return -1;
    }


    public synchronized BluetoothGattCharacteristic bindCharacteristic(int handle,
                                                                       BluetoothGattService service,
                                                                       UUID uuid) {
        // Stores null when the service lacks the UUID, clearing whatever was bound to that slot.
        BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
        characteristics[handle] = ch;
        return ch;
    }


    public synchronized BluetoothGattDescriptor getDescriptor(int handle) {
        return descriptors[handle];
    }


    public synchronized int indexOfDescriptor(BluetoothGattDescriptor de) {
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i] == de) {
                return i;
            }
        }
        return -1;
    }


    public synchronized BluetoothGattDescriptor bindDescriptor(int handle,
                                                               BluetoothGattCharacteristic ch,
                                                               UUID uuid) {
        // A missing descriptor likewise stores null in the slot.
        BluetoothGattDescriptor de = ch.getDescriptor(uuid);
        descriptors[handle] = de;
        return de;
    }


    public synchronized void setPendingCharacteristicWrite(SharkBleOperation op) {
        // Indexed by the op's handle, which must be a valid slot index; the matching gattCallback
        // method takes it out again.
        characteristicWriteOps[op.getHandle()] = op;
    }

    public synchronized void setPendingCharacteristicRead(SharkBleOperation op) {
        characteristicReadOps[op.getHandle()] = op;
    }

    public synchronized void setPendingDescriptorRead(SharkBleOperation op) {
        descriptorReadOps[op.getHandle()] = op;
    }

    public synchronized void setPendingDescriptorWrite(SharkBleOperation op) {
        descriptorWriteOps[op.getHandle()] = op;
    }


    public synchronized boolean setConnected(boolean connected) {
        // Repeating the current state does nothing and returns false, so the queue is not cleared
        // twice.
        if (this.connected == connected) {
            return false;
        }
        this.connected = connected;
        // Every state change times out all queued ops, so work queued for an old link never runs
        // on a new one.
        queue.clearQueue();
        if (connected) {
            // Stops scanning and resets the retry counter, so the next reconnect starts at the
            // shortest delay; connected is already true, so the notification-enable write below
            // passes addOperation's check.
            scanner.stopScan();
            connectAttempt = 0;
            // Enable notification on the data characteristic.
            // 连上device后，启用特征值通知和描述符通知
            writeDescriptor(0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        onConnStateChanged(connected);
        // Signals the queue thread to switch between running ops and reconnecting; notifyAll wakes
        // any thread in wait() on this object.
        queue.wakeUp();
        notifyAll();
        return true;
    }

    public synchronized boolean isConnected() {
        // A link without a target counts as disconnected, so release and abandonTarget stop queued
        // work even before the link drops.
        return connected && scanner.getTargetAddress() != null;
    }

    public synchronized BluetoothGatt getGatt() {
        return gatt;
    }

    public int connect() {

        // The counter is pre-incremented, so the first attempt after a reset uses attempt 1.
        int delay = getRetryDelay(++connectAttempt);
        if (0 > delay) {
            BleUtil.log("delay =" + delay);
            return delay;
        }

        // Blocks up to 10 s for the target to be found; a device already set by connectToDevice is
        // returned without waiting. On timeout the positive delay is returned, so the queue thread
        // waits and tries again.
        BluetoothDevice device = scanner.waitForDevice(context, 10000);
        scanner.stopScan();
        if (device == null) {
            BleUtil.log("device =" + device);
            return delay;
        }

        // autoConnect false requests a direct connection; the outcome arrives through
        // gattCallback.
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            BleUtil.log("device.connectGatt error");
            return -1;
        }

        // The new GATT becomes current before the old one is closed, so late callbacks from the
        // old one fail the gatt != getGatt() check.
        BluetoothGatt oldGatt = swapGatt(gatt);
        if (oldGatt != null) {
            oldGatt.disconnect();
            oldGatt.close();
        }
        // A failed connect() on the new GATT returns -1, which makes the queue thread abandon the
        // target.
        if (gatt.connect()) {
            BleUtil.log("gatt.connect ok, delay = " + delay);
            return delay;
        }
        BleUtil.log("return -1");
        return -1;
    }

    public synchronized boolean disconnect() {
        // Detaching the GATT first makes its late callbacks ignored; the result tells the queue
        // thread whether a link was torn down and a pause is due.
        BluetoothGatt gatt = swapGatt(null);
        setConnected(false);
        if (gatt == null) {
            return false;
        }
        BleUtil.log("disconnectGatt");
        gatt.disconnect();
        gatt.close();
        return true;
    }

    public synchronized BluetoothGatt getConnectedGatt() {
        if (connected) {
            return gatt;
        }
        return null;
    }

    public synchronized BluetoothGatt swapGatt(BluetoothGatt newGatt) {
        BluetoothGatt oldGatt = gatt;
        gatt = newGatt;
        return oldGatt;
    }

    /**
     * address names a known device to connect to without waiting for the scan, or null to scan;
     * targetAddress is the key the scan looks for. An address the adapter rejects is logged, and
     * the previous device stays in place.
     */
    public synchronized boolean connectToDevice(String address, String targetAddress) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            if (address != null) {
                scanner.setDevice(adapter.getRemoteDevice(address));
            } else {
                scanner.setDevice(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        connectAttempt = 0;
        // Only a new or null target forces the disconnected state so the queue thread tears down
        // and reconnects; repeating the same target keeps an existing link.
        if (scanner.setTargetAddress(targetAddress)) {
            setConnected(false);
        }
        queue.wakeUp();
        return true;
    }

    public synchronized void release() {
        // Clearing the target parks the queue thread after it closes the GATT on its next pass.
        scanner.setTargetAddress(null);
        setConnected(false);
    }

    public synchronized void abandonTarget() {
        // Called by the queue thread when connect() returns a delay that is not positive; the
        // connection state is left as it is.
        scanner.setTargetAddress(null);
        onConnFailed();
    }

    public void enqueue(SharkBleOperation op) {
        // Ops added while not connected are timed out at once instead of queued.
        queue.addOperation(op);
    }

    public SharkBleOperation writeCharacteristic(int handle, byte[] value) {
        SharkBleOperation op = new SharkBleOperation.WriteCharacteristic(handle, value);
        enqueue(op);
        return op;
    }

    public SharkBleOperation readCharacteristic(int handle) {
        SharkBleOperation op = new SharkBleOperation.ReadCharacteristic(handle);
        enqueue(op);
        return op;
    }

    public byte[] readCharacteristicValue(int handle) {
        SharkBleOperation op = readCharacteristic(handle);
        // Blocks until the op finishes; a failed or timed-out read yields null.
        if (op.awaitResult()) {
            return op.getValue();
        }
        return null;
    }

    public SharkBleOperation writeDescriptor(int handle, byte[] value) {
        SharkBleOperation op = new SharkBleOperation.WriteDescriptor(handle, value);
        enqueue(op);
        return op;
    }

    public boolean configureFirstService(BluetoothGatt gatt) {
        // Binds write slot 0, notify slot 1 and its client configuration descriptor, then enables
        // local notifications; any missing piece returns false.
        BluetoothGattService service = gatt.getService(BleUuids.serviceUuid);
        if (service == null) {
            return false;
        }
        if (bindCharacteristic(0, service, BleUuids.writeCharUuid) == null) {
            return false;
        }
        BluetoothGattCharacteristic ch = bindCharacteristic(1, service, BleUuids.notifyCharUuid);
        if (ch == null) {
            return false;
        }
        if (bindDescriptor(0, ch, DescriptorUuids.clientConfigDescriptorUuid) == null) {
            return false;
        }
        if (!gatt.setCharacteristicNotification(ch, true)) {
            return false;
        }
        return true;
    }

    public boolean configureServices(BluetoothGatt gatt) {
        // Falls back to the second service when the first is absent or incomplete; slots it binds
        // replace any bound by the failed first attempt.
        if (configureFirstService(gatt)) {
            return true;
        }
        BluetoothGattService service = gatt.getService(BleUuids2.serviceUuid);
        if (service == null) {
            return false;
        }

        if (bindCharacteristic(0, service, BleUuids2.characteristicUuid1) == null) {
            return false;
        }
        BluetoothGattCharacteristic ch = bindCharacteristic(1, service, BleUuids2.characteristicUuid2);
        if (ch == null) {
            return false;
        }
        if (bindDescriptor(0, ch, DescriptorUuids.clientConfigDescriptorUuid) == null) {
            return false;
        }
        if (!gatt.setCharacteristicNotification(ch, true)) {
            return false;
        }

        // Slots 3 and 4 are required here, while slot 2 is bound if present and its absence is
        // ignored.
        if (bindCharacteristic(3, service, BleUuids2.characteristicUuid4) == null) {
            return false;
        }
        if (bindCharacteristic(4, service, BleUuids2.characteristicUuid5) == null) {
            return false;
        }
        bindCharacteristic(2, service, BleUuids2.characteristicUuid3);

        return true;
    }

    /**
     * Hook for slot 1 notifications, called from onCharacteristicChanged; subclasses override it,
     * and the base only logs.
     */
    public void onResponseReceived(byte[] data) {
        BleUtil.log("onResponseReceived: " + BleUtil.bytesToHex(data));
    }

    public void onEventReceived(byte[] data) {
        BleUtil.log("onEventReceived: " + BleUtil.bytesToHex(data));
    }

    public void onConnStateChanged(boolean connected) {
        BleUtil.log("onConnStateChanged: " + connected);
    }

    private int baseRetryDelay = 8000;
    private int maxRetryDelay = 15000;

    public int getRetryDelay(int attempt) {
        BleUtil.log("onConnecting: " + attempt);
        // Attempt 1 gives 9000 ms, attempt 7 reaches the 15000 cap, and later attempts stay there;
        // with these fields the result is never negative.
        int delay = baseRetryDelay + attempt * 1000;
        if (delay > maxRetryDelay) {
            delay = maxRetryDelay;
        }
        return delay;
    }

    public void onConnFailed() {
        BleUtil.log("onConnFailed");
    }




/**
 * Receives the platform's GATT events; connection and service events drive setConnected, and
 * operation results finish pending ops.
 */
private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

    /**
     * Callback indicating the result of a PHY Update operation.
     *
     * @param gatt        GATT client involved
     * @param txPhy       The transmitter PHY in use. One of
     *                    {@link BluetoothDevice#PHY_LE_1M_MASK},{@link BluetoothDevice#PHY_LE_2M_MASK}, and
     *                    {@link BluetoothDevice#PHY_LE_CODED_MASK}
     * @param rxPhy       the receiver PHY in use. One of
     *                    {@link BluetoothDevice#PHY_LE_1M_MASK},{@link BluetoothDevice#PHY_LE_2M_MASK}, and
     *                    {@link BluetoothDevice#PHY_LE_CODED_MASK}
     * @param status      Status of the PHY update operation.
     *                    {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
     */
    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        BleUtil.log("onPhyUpdate: " + status);
    }

    /**
     * Callback reporting the result of a request to read the PHY
     *
     * @param gatt        GATT client involved
     * @param txPhy       the transmitter PHY in use. One of
     *                    {@link BluetoothDevice#PHY_LE_1M_MASK},{@link BluetoothDevice#PHY_LE_2M_MASK}, and
     *                    {@link BluetoothDevice#PHY_LE_CODED_MASK}
     * @param rxPhy       the receiver PHY in use.
     * @param status      Status of the PHY read operation
     *                    {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
     */
    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyRead(gatt, txPhy, rxPhy, status);
        BleUtil.log("onPhyRead: " + status);
    }

    /**
     * Callback indication when device has connected to GATT server or disconnected from it.
     *
     * @param gatt
     * @param status   BluetoothGatt#GATT_SUCCESS if the operation succeeded. 表示连接成功
     * @param newState Connection state. Should be either {@link BluetoothProfile#STATE_CONNECTED}
     *                 or {@link BluetoothProfile#STATE_DISCONNECTED}
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        BleUtil.log("onConnectionStateChange: " + newState + "    status= " + status  + "   isConnected=" + isConnected());

        // Events from a GATT that is no longer current, such as one replaced in connect() or
        // dropped by disconnect(), are ignored.
        if (gatt != getGatt()) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS &&
                newState == BluetoothProfile.STATE_CONNECTED) {
            // Services are discovered only while not yet marked connected; any failure status or
            // disconnected state moves to disconnected so the queue thread reconnects.
            if (!isConnected()) {
                gatt.discoverServices();
            }
        } else {
            setConnected(false);
        }
    }

    /**
     * Callback invoked when the list of remote services, characteristics and descriptors
     * for the remote device have been updated, ie new services have been discovered.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        BleUtil.log("onServicesDiscovered: " + status);
        for (BluetoothGattService service : gatt.getServices()) {
            BleUtil.log("service: " + service.getUuid());
            for (BluetoothGattCharacteristic chara : service.getCharacteristics()) {
                BleUtil.log("    characteristic: " + chara.getUuid());
                for (BluetoothGattDescriptor desc : chara.getDescriptors()) {
                    BleUtil.log("        descriptor: " + desc.getUuid());
                }
            }
        }

        // On failure the queue thread is woken while still disconnected, so it closes this GATT,
        // pauses 4 s and connects again.
        if (status != BluetoothGatt.GATT_SUCCESS ||
                !configureServices(gatt)) {
            queue.wakeUp();
            return;
        }
        setConnected(true);
    }




    /**
     * Callback reporting the result of a characteristic read operation
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Unbound characteristics are ignored, and a read with no pending op leaves nothing to
        // complete.
        int handle = indexOfCharacteristic(characteristic);
        if (handle < 0) {
            return;
        }

        SharkBleOperation op;
        op = characteristicReadOps[handle];
        // Clearing the slot before completing means a later callback for the same handle cannot
        // complete this op twice.
        characteristicReadOps[handle] = null;
        if (op != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                queue.completeOperation(op, characteristic.getValue());
            } else {
                queue.failOperation(op);
            }
        }
    }

    /**
     * Callback indicating the result of a characteristic write operation
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        int handle = indexOfCharacteristic(characteristic);
        if (handle < 0) {
            return;
        }
        SharkBleOperation op;
        op = characteristicWriteOps[handle];
        characteristicWriteOps[handle] = null;
        if (op != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                queue.completeOperation(op, null);
            } else {
                queue.failOperation(op);
            }
        }
    }

    /**
     * Callback triggered as a result of a remote characteristic notification.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // Slot 1 notifications go to onResponseReceived and slot 4 notifications to
        // onEventReceived; other characteristics and null values are dropped.
        final byte[] data = characteristic.getValue();
        if (data == null) {
            return;
        }

        // Dispatch event received from notifications.
        if (characteristic == characteristics[1]) {
            onResponseReceived(data);
        } else if (characteristic == characteristics[4]) {
            onEventReceived(data);
        }
    }

    /**
     * Callback reporting the result of a descriptor read operation
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);

        int handle = indexOfDescriptor(descriptor);
        if (handle < 0) {
            return;
        }
        SharkBleOperation op = descriptorReadOps[handle];
        descriptorReadOps[handle] = null;
        if (op != null) {
            queue.completeOperation(op, descriptor.getValue());
        }
    }

    /**
     * Callback indicating the result of a descriptor write operation
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        int handle = indexOfDescriptor(descriptor);
        if (handle < 0) {
            return;
        }
        // Completing this op, such as the notification-enable write queued by setConnected, opens
        // the queue gate for the next op.
        SharkBleOperation op = descriptorWriteOps[handle];
        descriptorWriteOps[handle] = null;
        if (op != null) {
            queue.completeOperation(op, null);
        }
    }

    /**
     * Callback invoked when a reliable write transaction has been completed.
     */
    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        BleUtil.log("onReliableWriteCompleted: " + gatt);
    }

    /**
     * Callback reporting the RSSI for a remote device connection.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        BleUtil.log("onReadRemoteRssi: " + rssi);
    }

    /**
     * Callback indicating the MTU for a given device connection has changed.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        BleUtil.log("onMtuChanged: " + mtu);
    }
};



    /**
     * Worker thread and FIFO queue linked through each op's next field; inFlight is a gate that
     * lets one GATT op run at a time and reopens when its callback completes or fails it. Its own
     * lock and condition are separate from the GattConnection monitor.
     */
    public class OperationQueue extends Thread {

        private SharkBleOperation head;
        private SharkBleOperation tail;
        private SharkBleOperation inFlight;

        private Lock lock = new ReentrantLock();
        private Condition notEmpty = lock.newCondition();

        // Add new operation to the tail.
        public void addOperation(SharkBleOperation op) {
            if (isConnected()) {
                lock.lock();
                // The thread waits for a new op only when the list is empty, so a signal is needed
                // just for the first op; tail may still point at a drained op, but an empty head
                // always takes this branch, so tail is not followed.
                if (head == null) {
                    head = op;
                    notEmpty.signal();
                } else {
                    tail.next = op;
                }
                tail = op;
                lock.unlock();
            } else {
                // Timing out at once lets a waiting caller return instead of blocking on an op
                // that will never run.
                op.setTimedOut();
            }
        }

        // Wake up the queue thread.
        public void wakeUp() {
            lock.lock();
            notEmpty.signal();
            lock.unlock();
        }

        // Clean the operation queue.
        public void clearQueue() {
            lock.lock();

            // Every queued op is timed out; the in-flight op has already left this list, and
            // inFlight is only cleared so the thread is not held at the gate.
            SharkBleOperation op = head;

            while (op != null) {
                op.setTimedOut();
                op = op.next;
            }

            head = null;
            inFlight = null;
            notEmpty.signal();
            lock.unlock();
        }


        // Set operation complete with result data.
        public void completeOperation(SharkBleOperation op, byte[] result) {
            lock.lock();
            op.complete(result);

            // Only the in-flight op opens the gate; a late completion for an op that was already
            // cleared still sets its result.
            if (op == inFlight) {
                inFlight = null;
                notEmpty.signal();
            }

            lock.unlock();
        }

        // Time out a failed operation; only the in-flight one opens the gate.
        private void failOperation(SharkBleOperation op) {
            lock.lock();
            op.setTimedOut();
            if (op == inFlight) {
                inFlight = null;
                notEmpty.signal();
            }
            lock.unlock();
        }

        // Clear the in-flight operation to proceed with the next.
        public void clearInFlight() {
            lock.lock();
            // Used when execute reports failure, because no callback will come to open the gate.
            if (inFlight != null) {
                inFlight = null;
                notEmpty.signal();
            }
            lock.unlock();
        }

        @Override
        public synchronized void start() {
            // A daemon thread does not keep the process alive.
            setDaemon(true);
            super.start();
        }

        @Override
        public void run() {

            while (true) {
                // Connected: run the queue; otherwise fall through to teardown and reconnect.
                if (isConnected()) {

                    lock.lock();
                    SharkBleOperation op = head;
                    // 如果head为空，wait进队列
                    if (op == null) {
                        // Empty queue: wait for addOperation, wakeUp or a state change; an
                        // interrupt is logged and the loop checks the state again.
                        try {
                            notEmpty.await();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                        continue;
                    }


                    // The op leaves the list before the thread waits for the previous op to
                    // finish, and the finally marks it in flight even when the wait throws.
                    head = op.next;
                    try {
                        while (inFlight != null) {
                            notEmpty.await();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        inFlight = op;
                        lock.unlock();
                    }


                    BluetoothGatt gatt = getConnectedGatt();
                    if (gatt != null) {
                        // A false return from execute times the op out and reopens the gate here,
                        // since otherwise the next op would wait for a callback.
                        if (!op.execute(GattConnection.this, gatt)) {

                            op.setTimedOut();
                            clearInFlight();
                        }
                        continue;
                    }

                    // The link dropped between the checks: the op is timed out and the thread goes
                    // on to reconnect.
                    op.setTimedOut();
                }
                // Not connected (or no GATT): drop pending operations and reconnect.
                clearQueue();
                // 断开连接
                if (disconnect()) {
                    // 断开后，休眠4s
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                while (scanner.getTargetAddress() == null) {

                    // With no target, scanning stops and the thread parks until a signal, such as
                    // the wakeUp in connectToDevice, lets it check again.
                    scanner.stopScan();
                    lock.lock();
                    try {
                        notEmpty.await();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                }

                // connect blocks during its scan wait of up to 10 s; a positive delay then waits
                // that long or until a wakeUp, such as from setConnected(true) or a failed service
                // setup.
                int delay = connect();

                if (delay > 0) {

                    lock.lock();
                    try {
                        notEmpty.await(delay, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } finally {
                        lock.unlock();
                    }
                } else {

                    // A delay that is not positive drops the target, so the next pass parks
                    // instead of retrying.
                    abandonTarget();
                }
            }
        }
    }
}
