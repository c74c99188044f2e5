/*
 * Scans for nearby devices, lists them and returns the tapped one to the caller. The scanner fills
 * a DeviceRegistry, and each discovery schedules a refresh that copies the registry's sorted
 * devices into the array the adapter reads. A tap puts the device address and key into the result
 * intent and finishes the activity. Scanning starts in onCreate and stops in onDestroy.
 */
package com.zalsator.sharkbleclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

public class SharkBleScanActivity extends AppCompatActivity {

    /**
     * Snapshot taken by refreshTask; it stays null until the first refresh, which keeps the list
     * empty.
     */
    private DeviceEntry[] devices;
    /**
     * Points to the most recently created instance until onDestroy clears it.
     */
    private static AppCompatActivity currentActivity;

    private DeviceRegistry scanCallback = new DeviceRegistry() {
        @Override
        protected void onEntryUpdated(DeviceEntry entry) {
            super.onEntryUpdated(entry);

        }
    };
    private Handler handler = new Handler();

    /**
     * removeCallbacks drops other queued copies of this task, so a burst of discoveries yields one
     * refresh: finds at 0, 0.2 and 0.5 seconds schedule runs at 1.0, 1.2 and 1.5, and the run at
     * 1.0 removes the other two.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            devices = scanCallback.getSortedDevices();
            adapter.notifyDataSetChanged();
        }
    };

    private BleScanner scanner = new BleScanner() {
        @Override
        @RequiresApi(api = 21)
        protected void onDeviceFound(DeviceRegistry registry) {
            super.onDeviceFound(registry);
            // Each discovery schedules the refresh one second later.
            handler.postDelayed(refreshTask, 1000L);
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return devices == null ? 0 : devices.length;
        }

        @Override
        public Object getItem(int position) {
            // ListView asks only for positions below getCount, so devices is non-null here.
            return devices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceView v;
            if (convertView != null) {
                // Every view this adapter creates is a DeviceView, so a recycled one can be cast
                // and rebound.
                v = (DeviceView) convertView;
            } else {
                v = new DeviceView(SharkBleScanActivity.this);
                v.setTextColor(Color.BLACK);
                v.setPadding(0,50,0,50);
            }
            v.setDeviceInfo(devices[position]);
            return v;
        }
    };
    private ListView listView;


    @RequiresApi(api = 21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shark_ble_scan);

        currentActivity = this;
        listView = findViewById(R.id.listViewDevices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is a DeviceView from getView, which holds the entry it shows.
                DeviceEntry d = ((DeviceView) view).getDeviceInfo();
                Intent i = new Intent();
                i.putExtra("address", d.getDevice().getAddress());
                i.putExtra("id", d.getKey());
                // The caller receives result code 10000 with the extras "address" and "id".
                setResult(10000, i);
                finish();
            }
        });
        scanner.startScan(this, scanCallback);
    }

    @RequiresApi(api = 21)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanner.stopScan();
        // Cleared only if it still points to this instance, so a newer instance's reference
        // survives an older one being destroyed.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @SuppressLint("AppCompatCustomView")
    public class DeviceView extends TextView {
        private DeviceEntry deviceEntry;

        public DeviceView(Context context) {
            super(context);
        }

        public void setDeviceInfo(DeviceEntry device) {
            // The text comes from the entry's toString, and the entry is kept for the click
            // handler.
            setText(device.toString());
            deviceEntry = device;
        }

        public DeviceEntry getDeviceInfo() {
            return deviceEntry;
        }
    }
}
