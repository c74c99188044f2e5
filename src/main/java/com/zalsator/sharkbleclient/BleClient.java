/*
 * Sends Bluetooth requests one at a time and routes replies back to them. enqueue marks a request
 * pending and puts it on the operation queue, and a daemon worker thread takes requests and writes
 * each payload to characteristic 0 while connected. When a reply arrives, its first byte selects
 * the matching queued request, except for two frame types that go to the response listener
 * instead. Any change in connection state empties the queue.
 */
package com.zalsator.sharkbleclient;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zalsator.sharkbleclient.ota.LockStatus;
import com.zalsator.sharkbleclient.ota.StatusFrame;

/**
 * A high-level Bluetooth client that processes commands one at a time.
 */
@RequiresApi(api = 21)
public class BleClient extends GattConnection {

    private com.zalsator.sharkbleclient.OperationQueue operationQueue = new com.zalsator.sharkbleclient.OperationQueue();

    private ResponseListener responseListener;

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public BleClient(Context context) {
        super(context);
        // Field initializers run before this body, so workerThread and operationQueue already
        // exist here.
        workerThread.start();
    }

    public byte[] readValue() {
        if (getCharacteristic(3) != null) {
            return readCharacteristicValue(3);
        } else {
            BleCommands.VersionRequest r = new BleCommands.VersionRequest();
            // This path blocks the calling thread until the version request ends; a failed,
            // expired or interrupted wait returns null.
            return r.sendAndAwait(this) ?
                    new byte[] {r.getVersion()} : null;
        }
    }


    public void enqueue(BleRequest request) {
        // The request is marked pending before it is queued, so a fast reply sets its final status
        // after the mark and not before it, which would leave the caller waiting.
        request.markPending();
        operationQueue.offer(request);
    }

    @Override
    public void onConnStateChanged(boolean state) {
        super.onConnStateChanged(state);
        operationQueue.clear();
    }
    @Override
    public void onResponseReceived(byte[] data) {
        super.onResponseReceived(data);
        if(data.length > 0) {
            // The match is looked up before the frame type is checked, so a matching request also
            // has incrementRetryCount called for status and OTA frames.
            BleRequest request = operationQueue.takeMatching(data[0]);
            if (0x50 == data[0]) {

                LockStatus status = new LockStatus(data);
                Log.d("SharkBle", status.toString());
                responseListener.onDeviceInfo(status);

            }else if (0xFFFFFFB1 == data[0]) {

                // data[0] is sign-extended to int for the comparison above, so the int literal
                // 0xFFFFFFB1 is what matches the byte 0xB1.
                StatusFrame frame = new StatusFrame(data);
                Log.d("Sharkble", "sharkBleDeviceUpdateOtaInfo:" + frame.toString());
                responseListener.onOtaInfo(frame);

            } else if (request != null) {
                request.setResponse(data);
            }
        }
    }

    private Thread workerThread = new Thread() {
        public synchronized void start() {
            setDaemon(true);
            super.start();
        }

        public void run() {
            while (true) {
                BleRequest request = operationQueue.take();
                // When disconnected, the request just taken is dropped along with everything still
                // queued.
                if (isConnected()) {
                    writeCharacteristic(0, request.getPayload());
                } else {
                    operationQueue.clear();
                }
            }
        }
    };

    public interface ResponseListener {
        void onDeviceInfo(LockStatus response);
        void onOtaInfo(StatusFrame response);
    }
}
