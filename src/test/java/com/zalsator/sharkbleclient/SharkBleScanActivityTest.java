/*
 * Runs SharkBleScanActivity under Robolectric with a faked BLE scan, then checks the list it shows
 * and the result it returns. With the shadow adapter switched on before setup(), the activity is
 * expected to have left a ScanCallback on the shadow scanner. The test feeds that callback two
 * results, advances the main looper, builds the rows, clicks the first one and reads the result
 * the activity set.
 */
package com.zalsator.sharkbleclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SharkBleScanActivityTest {

    @Test
    public void listsScannedVehiclesStrongestFirstAndReturnsThePickedOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ActivityController<SharkBleScanActivity> controller =
                Robolectric.buildActivity(SharkBleScanActivity.class).setup();
        SharkBleScanActivity activity = controller.get();

        // Takes the first registered callback; if setup() registered none, next() throws
        // NoSuchElementException.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Both devices send this same advertising record, so they differ only in address and
        // signal strength.
        byte[] ff00 = {3, 0x03, 0x00, (byte) 0xFF};
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ff00), -80, 0));
        // The stronger device (-45 against -80) arrives second, so the row-0 assertions below show
        // the list is sorted by signal strength, not by arrival order.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:66"), ScanRecord.parseFromBytes(ff00), -45, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = activity.findViewById(R.id.listViewDevices);
        // Makes the ListView create its rows without a layout pass, so the child count and the
        // item click below have views to work on.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        shadowOf(list).performItemClick(0);

        assertEquals(10000, shadowOf(activity).getResultCode());
        assertEquals("00:11:22:33:44:66", shadowOf(activity).getResultIntent().getStringExtra("address"));
        assertEquals("00:11:22:33:44:66", shadowOf(activity).getResultIntent().getStringExtra("id"));
        controller.destroy();
    }
}
