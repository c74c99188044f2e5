/*
 * Models one GATT read or write that a caller can block on until it finishes. Subclasses find
 * their target by handle through the connection, register themselves as the connection's pending
 * operation and start the request on BluetoothGatt. complete later stores the resulting value and
 * wakes the waiter, while setTimedOut ends the wait as a failure. result holds 0 while running, 1
 * on completion and 2 on timeout, and only the handle and value travel through a Parcel.
 */
package com.zalsator.sharkbleclient;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import com.zalsator.ble.BleUtil;

/**
 * A Bluetooth GATT operation.
 */
@RequiresApi(api = 21)
public class SharkBleOperation implements Parcelable {
    /**
     * Index passed to GattConnection to look up the characteristic or descriptor.
     */
    private int handle;
    /**
     * Bytes to write; for reads it is null until complete stores what was read.
     */
    private byte[] value;

    private int result = 0;
    public SharkBleOperation next;

    public SharkBleOperation(int handle, byte[] value) {
        this.handle = handle;
        this.value = value;
    }

    public int getHandle() {
        return handle;
    }

    public byte[] getValue() {
        return value;
    }

    public synchronized void setResult(int result) {
        this.result = result;
        // Wakes the thread in awaitResult; setting 0 sends it back to waiting because the loop
        // checks again.
        this.notify();
    }

    /**
     * Blocks the calling thread until a nonzero result is set. An interrupt is logged, the
     * interrupt status is restored and the wait ends returning false. Returns true only for 1.
     */
    public synchronized boolean awaitResult() {
        while (result == 0) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return result == 1;
    }

    public BluetoothGattCharacteristic getCharacteristic(GattConnection connection) {
        return connection.getCharacteristic(handle);
    }

    public BluetoothGattDescriptor getDescriptor(GattConnection connection) {
        return connection.getDescriptor(handle);
    }

    protected void setTimedOut() {
        // Sets 2, so awaitResult returns false.
        setResult(2);
    }

    protected void complete(byte[] value) {
        // The value is stored before setResult, so a woken waiter reads the new bytes through
        // getValue.
        this.value = value;
        setResult(1);
    }

    protected boolean execute(GattConnection connection, BluetoothGatt gatt) {
        // The base operation starts nothing and reports false.
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // result and next are not written, so an operation read back from a Parcel starts with
        // result 0 and no link.
        dest.writeInt(handle);
        dest.writeByteArray(value);
    }

    protected SharkBleOperation(Parcel in) {
        // Reads fields in the same order writeToParcel wrote them.
        handle = in.readInt();
        value = in.createByteArray();
    }

    public static final Creator<SharkBleOperation> CREATOR = new Creator<SharkBleOperation>() {
        @Override
        public SharkBleOperation createFromParcel(Parcel in) {
            return new SharkBleOperation(in);
        }

        @Override
        public SharkBleOperation[] newArray(int size) {
            return new SharkBleOperation[size];
        }
    };

    /**
     * A Bluetooth Low Energy characteristic operation.
     */
    public static class CharacteristicOperation extends SharkBleOperation {
        public CharacteristicOperation(int handle, byte[] value) {
            super(handle, value);
        }

        @Override
        protected boolean execute(GattConnection connection, BluetoothGatt gatt) {
            BluetoothGattCharacteristic c = getCharacteristic(connection);
            // A missing characteristic returns false before anything is registered with the
            // connection.
            return c != null && executeCharacteristic(connection, gatt, c);
        }

        protected boolean executeCharacteristic(GattConnection connection, BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
            return false;
        }
    }

    /**
     * A Bluetooth Low Energy characteristic write operation.
     */
    public static class WriteCharacteristic extends CharacteristicOperation {
        public WriteCharacteristic(int handle, byte[] value) {
            super(handle, value);
        }

        @Override
        protected boolean executeCharacteristic(GattConnection connection, BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
            BleUtil.log("WriteCharacteristic: " + characteristic.getUuid() + " <= " +
                    BleUtil.bytesToHex(getValue()));
            // Registered before the write is issued, so the slot is already filled when the
            // asynchronous GATT callback for it can arrive.
            connection.setPendingCharacteristicWrite(this);
            return characteristic.setValue(getValue()) && gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * A Bluetooth Low Energy characteristic read operation.
     */
    public static class ReadCharacteristic extends CharacteristicOperation {
        public ReadCharacteristic(int handle) {
            // A read has nothing to send, so its value starts null.
            super(handle, null);
        }

        @Override
        protected boolean executeCharacteristic(GattConnection connection, BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
            BleUtil.log("ReadCharacteristic: " + characteristic.getUuid());
            // As with the write, the pending read is set before readCharacteristic starts it.
            connection.setPendingCharacteristicRead(this);
            return gatt.readCharacteristic(characteristic);
        }
    }

    /**
     * A Bluetooth Low Energy descriptor operation.
     */
    public static class DescriptorOperation extends SharkBleOperation {
        public DescriptorOperation(int handle, byte[] value) {
            super(handle, value);
        }

        @Override
        protected boolean execute(GattConnection connection, BluetoothGatt gatt) {
            BluetoothGattDescriptor d = getDescriptor(connection);
            // A missing descriptor returns false without calling executeDescriptor.
            return d != null && executeDescriptor(connection, gatt, d);
        }

        protected boolean executeDescriptor(GattConnection connection, BluetoothGatt gatt,
                                            BluetoothGattDescriptor descriptor) {
            return false;
        }
    }

    /**
     * A Bluetooth Low Energy descriptor write operation.
     */
    public static class WriteDescriptor extends DescriptorOperation {
        public WriteDescriptor(int handle, byte[] value) {
            super(handle, value);
        }

        @Override
        protected boolean executeDescriptor(GattConnection connection, BluetoothGatt gatt,
                                            BluetoothGattDescriptor descriptor) {
            BleUtil.log("WriteDescriptor: " + descriptor.getUuid() + " <= " +
                    BleUtil.bytesToHex(getValue()));
            connection.setPendingDescriptorWrite(this);
            // Both steps must succeed; a false setValue skips writeDescriptor and reports false.
            return descriptor.setValue(getValue()) &&
                    gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * A Bluetooth Low Energy descriptor read operation.
     */
    public static class ReadDescriptor extends DescriptorOperation {
        protected ReadDescriptor() {
            // Always uses handle 0, so it reads whichever descriptor the connection holds under
            // that handle.
            super(0, null);
        }

        @Override
        protected boolean executeDescriptor(GattConnection connection, BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            BleUtil.log("ReadDescriptor: " + descriptor.getUuid());
            // The pending read is set before readDescriptor, matching the characteristic
            // operations.
            connection.setPendingDescriptorRead(this);
            return gatt.readDescriptor(descriptor);
        }
    }
}
