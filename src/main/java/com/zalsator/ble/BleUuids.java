/*
 * Constants for one GATT service and its write and notify characteristics, with the service also
 * wrapped as a ParcelUuid for Android APIs that take that type.
 */
package com.zalsator.ble;

import android.os.ParcelUuid;

import java.util.UUID;

public class BleUuids {

    public static final UUID serviceUuid = UUID.fromString("0000FF00-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid serviceParcelUuid = new ParcelUuid(serviceUuid);
    public static final UUID writeCharUuid = UUID.fromString("0000FF02-0000-1000-8000-00805F9B34FB");
    public static final UUID notifyCharUuid = UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB");
}
