/*
 * A queued device request that carries an outgoing payload and lets a caller wait for its outcome.
 * The constructors reduce every kind of parameter to one byte array whose first byte is the
 * command used to match replies. BleClient calls setResponse with a reply, which judges it and
 * moves the status to success or error, while onExpired moves it to timed out. status holds -2
 * while pending, -1 after expiry, 0 on success and 1 on error.
 */
package com.zalsator.sharkbleclient;

import android.annotation.SuppressLint;

import androidx.annotation.RequiresApi;

import com.zalsator.ble.BleUtil;
import com.zalsator.ble.DelayQueue;

public class BleRequest extends DelayQueue.Node {
    private byte command;
    private byte[] payload;
    private byte[] response;
    private int status;

    public BleRequest(byte command) {
        this(new byte[] {command});
    }

    public BleRequest(byte command, byte parameter) {
        this(new byte[] {command, parameter});
    }

    public BleRequest(byte command, boolean flag) {
        // true becomes 1 and false becomes 0.
        this(command, (byte) (flag ? 1 : 0));
    }

    public BleRequest(byte commrnd, byte[] parameter) {
        this(BleUtil.prependByte(commrnd, parameter));
    }

    public BleRequest(byte command, String parameter) {
        // Uses the platform default charset.
        this(command, parameter.getBytes());
    }

    public BleRequest(byte[] payload) {
        // The first payload byte becomes the command, so an empty array throws
        // ArrayIndexOutOfBoundsException here.
        this(payload, payload[0]);
    }

    public BleRequest(byte[] payload, byte command) {
        this.payload = payload;

        this.command = command;

    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
        if (isResponseOk(response)) {
            onSuccess();
        } else {
            onError();
        }
    }

    public boolean matches(byte command) {

        // Besides an equal command byte, getDeadline() must be positive.
        return this.command == command && getDeadline() > 0;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
        // notify wakes the thread blocked in awaitStatus; both methods hold this object's monitor.
        this.notify();
    }

    public synchronized void markPending() {
        // BleClient.enqueue calls this before queueing the request.
        status = -2;
    }

    /**
     * The field starts at 0, so calling this without markPending returns true immediately.
     * An interrupt is logged, the interrupt status is restored and the wait ends returning false.
     */
    public synchronized boolean awaitStatus() {
        while (status == -2) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return status == 0;
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = 18)
    public void send(BleClient client) {
        client.enqueue(this);
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = 18)
    public boolean sendAndAwait(BleClient client) {
        client.enqueue(this);
        // Blocks the calling thread, so a call made on the thread that delivers replies can never
        // receive its own reply.
        return awaitStatus();
    }

    protected boolean isResponseOk(byte[] response) {

        if (isAckResponse(response)) {
            return true;
        }

        // Default rule: at least two bytes and a zero last byte, so {4, 0} succeeds while {4, 1},
        // {4} and an empty reply fail.
        return response.length > 1 && response[response.length - 1] == 0;
    }

    @Override
    public void onExpired() {
        BleUtil.log("onTimeout");
        setStatus(-1);
    }

    protected void onSuccess() {
        BleUtil.log("onSuccess");
        setStatus(0);
    }

    protected void onError() {
        BleUtil.log("onError");
        setStatus(1);
    }

    protected boolean isAckResponse(byte[] value) {
        if (value.length >= 2) {
            byte _byte1 = value[0];
            byte _byte2 = value[1];
            if ((_byte1 == 0x64) && (_byte2 == 0x00)) {
                return true;
            }

            if ((_byte1 == 0x63) && (_byte2 == 0x00)) {
                return true;
            }

            // value[0] is sign-extended for the comparison, so 0xffffffb3 is the int that the byte
            // 0xB3 becomes.
            if ((_byte1 == 0xffffffb3) && (_byte2 == 0x00)) {
                return true;
            }

            if ((_byte1 == 0xffffffb4) && (_byte2 == 0x00)) {
                return true;
            }

            if ((_byte1 == 0x47) && (_byte2 == 0x00)) {
                return true;
            }

            if ((_byte1 == 0x48) && (_byte2 == 0x00)) {
                return true;
            }

            if ((_byte1 == 0xffffffb2) && (_byte2 == 0x00)) {
                return true;
            }
        }
        return false;
    }
}
