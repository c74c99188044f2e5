/*
 * Adds a search that walks the queue's ring of nodes from the head sentinel and returns the first
 * request matching a command byte, or null after a full lap.
 */
package com.zalsator.sharkbleclient;

import com.zalsator.ble.DelayQueue;

public class OperationQueue extends DelayQueue<BleRequest> {

    public synchronized BleRequest takeMatching(byte command) {
        Node n = head;
        while (true) {
            n = n.next;
            if (n == head) {
                return null;
            }
            BleRequest r = (BleRequest) n;
            if (r.matches(command)) {
                r.incrementRetryCount();
                return r;
            }
        }
    }
}
