/*
 * Constants for a second GATT service, given in both UUID and ParcelUuid form, plus five
 * characteristic UUIDs.
 */
package com.zalsator.ble;

import android.os.ParcelUuid;

import java.util.UUID;

public class BleUuids2 {
    public static final UUID serviceUuid = UUID.fromString("0000FEE9-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid serviceParcelUuid = new ParcelUuid(serviceUuid);

    /**
     * The five characteristic UUIDs share one base and differ only in their final digit, 0 to 4.
     */
    public static final UUID characteristicUuid1 = UUID.fromString("D44BC439-ABFD-45A2-B575-925416129600");

    public static final UUID characteristicUuid2 = UUID.fromString("D44BC439-ABFD-45A2-B575-925416129601");
    public static final UUID characteristicUuid3 = UUID.fromString("D44BC439-ABFD-45A2-B575-925416129602");
    public static final UUID characteristicUuid4 = UUID.fromString("D44BC439-ABFD-45A2-B575-925416129603");

    public static final UUID characteristicUuid5 = UUID.fromString("D44BC439-ABFD-45A2-B575-925416129604");
}
