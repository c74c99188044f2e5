/*
 * Covers the request side of the BLE client: the byte frames that BleCommands build, how a
 * response decides a request's status, how OperationQueue orders, resends and expires requests,
 * and how BleClient routes frames to its listener. A request goes through offer, take,
 * takeMatching by the response's first byte, setResponse and awaitStatus. These tests drive those
 * steps by hand instead of over a link, except the last, which checks that a request fails without
 * a connection.
 */
package com.zalsator.sharkbleclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zalsator.sharkbleclient.ota.LockStatus;
import com.zalsator.sharkbleclient.ota.StatusFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BleRequestTest {

    /**
     * The ints are narrowed to bytes so that values above 127, such as 0xB2, can be written
     * plainly. The helper returns the status that the response gave the request.
     */
    private static boolean answer(BleRequest request, int... response) {
        byte[] data = new byte[response.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) response[i];
        }
        request.setResponse(data);
        return request.awaitStatus();
    }

    @Test
    public void commandsFrameTheirPayloadBehindTheCommandByte() {
        // Each payload is the command byte followed by its argument; a true flag becomes 1.
        assertArrayEquals(new byte[] {(byte) 0xA4, 1}, new BleCommands.SwitchRequest(true).getPayload());
        assertArrayEquals(new byte[] {(byte) 0xFF, 0}, new BleCommands.LockRequest(false).getPayload());
        // A bind string goes out as its text bytes.
        assertArrayEquals(new byte[] {6, 'a', 'b'}, new BleCommands.BindRequest("ab").getPayload());
        // A hex code is parsed pairwise: "01A0" becomes the bytes 1 and 0xA0 after the command
        // byte 1.
        assertArrayEquals(new byte[] {1, 1, (byte) 0xA0}, new BleCommands.ConfigRequest("01A0").getPayload());
        // a code that is not hex goes as its text
        assertArrayEquals(new byte[] {2, 'z', 'z'}, new BleCommands.ValidateRequest("zz").getPayload());
        assertArrayEquals(new byte[] {(byte) 0xB3, 0}, new BleCommands.StopRequest().getPayload());
    }

    @Test
    public void responsesSucceedOnAckPairsTrailingZeroOrTheRequestsOwnRule() {
        // For InfoRequest, [53,1,0] succeeds because it ends in 0. [53] has nothing after the
        // command byte, and [53,0,5] ends in 5, so both fail.
        assertTrue(answer(new BleCommands.InfoRequest(), 53, 1, 0));
        assertFalse(answer(new BleCommands.InfoRequest(), 53));
        assertFalse(answer(new BleCommands.InfoRequest(), 53, 0, 5));
        // 0xB2 0x00 acknowledges whatever follows
        assertTrue(answer(new BleCommands.UpdateRequest(new byte[] {1}), 0xB2, 0, 7));
        // ValidateRequest follows its own rule: [2,0,5] succeeds, while [2,1,0] fails despite its
        // trailing zero.
        assertTrue(answer(new BleCommands.ValidateRequest("00"), 2, 0, 5));
        BleRequest refused = new BleCommands.ValidateRequest("00");
        assertFalse(answer(refused, 2, 1, 0));
        // a refusal keeps the vehicle's answer, which tells it from no answer at all
        assertArrayEquals(new byte[] {2, 1, 0}, refused.getResponse());

        // The byte after the command byte is taken as the version, so a one-byte answer fails.
        BleCommands.VersionRequest version = new BleCommands.VersionRequest();
        assertTrue(answer(version, 5, 9));
        assertEquals(9, version.getVersion());
        assertFalse(answer(new BleCommands.VersionRequest(), 5));
    }

    @Test
    public void dueRequestsLeaveByDeadlineTiesInOrderAndAnsweredOnesLeaveTheQueue() {
        OperationQueue queue = new OperationQueue();
        BleRequest info = new BleCommands.InfoRequest();
        BleRequest ping = new BleCommands.PingRequest(new byte[] {1});
        BleRequest data = new BleCommands.DataRequest(new byte[] {2});
        // The deadlines are far in the past, so take never waits. ping and data tie at 10, and
        // info comes later at 30.
        info.setDeadline(30);
        ping.setDeadline(10);
        data.setDeadline(10);
        queue.offer(info);
        queue.offer(ping);
        queue.offer(data);

        // Requests come out by earliest deadline, and ties come out in the order they were
        // offered.
        assertSame(ping, queue.take());
        assertSame(data, queue.take());
        assertSame(info, queue.take());

        // A taken request is matched by the response's first byte and leaves the queue on its
        // match, so the same byte then finds nothing, and a byte no request uses finds nothing
        // either.
        assertSame(ping, queue.takeMatching((byte) 71));
        assertNull(queue.takeMatching((byte) 71));
        assertNull(queue.takeMatching((byte) 5));

        // clear fails the requests still queued; ping, already removed by its match, reports true.
        queue.clear();
        assertFalse(info.awaitStatus());
        assertFalse(data.awaitStatus());
        assertTrue(ping.awaitStatus());
    }

    @Test
    public void unansweredRequestIsSentThreeTimesFiveSecondsApartThenExpires() {
        OperationQueue queue = new OperationQueue();
        BleRequest info = new BleCommands.InfoRequest();
        info.markPending();
        queue.offer(info);
        // not sent yet: a response cannot belong to it
        assertNull(queue.takeMatching((byte) 53));

        long before = System.currentTimeMillis();
        // The first take sets the deadline to about five seconds from now, which the window check
        // brackets.
        assertSame(info, queue.take());
        assertTrue(info.getDeadline() >= before + 5000 && info.getDeadline() <= System.currentTimeMillis() + 5000);
        // Pulling the deadline back to 1 makes the request due at once, so the second and third
        // takes resend it.
        info.setDeadline(1);
        assertSame(info, queue.take());
        info.setDeadline(1);
        assertSame(info, queue.take());
        // After three sends, the fourth due time expires the request instead of sending it: take
        // hands out next, and info fails with no response.
        info.setDeadline(1);

        BleRequest next = new BleCommands.CheckRequest();
        next.setDeadline(2);
        queue.offer(next);
        assertSame(next, queue.take());
        assertFalse(info.awaitStatus());
        assertNull(info.getResponse());
    }

    @Test(timeout = 10000)
    public void waitingTakeWakesForAnEarlierRequest() throws Exception {
        OperationQueue queue = new OperationQueue();
        BleRequest later = new BleCommands.CheckRequest();
        // later is due a minute from now, so the take on the other thread waits for it.
        later.setDeadline(System.currentTimeMillis() + 60000);
        queue.offer(later);
        Future<BleRequest> taken = Executors.newSingleThreadExecutor().submit(queue::take);
        // The sleep lets take start waiting before sync is offered, so the test checks a wake-up
        // and not an immediate pick.
        Thread.sleep(200);
        BleRequest sync = new BleCommands.SyncRequest();
        queue.offer(sync);
        // The offer wakes the waiting take, and sync comes out within five seconds instead of the
        // minute-long wait for later.
        assertSame(sync, taken.get(5, TimeUnit.SECONDS));
    }

    @Test(timeout = 10000)
    public void clientRoutesLockAndOtaFramesToItsListenerAndFailsRequestsWhileDisconnected() {
        List<LockStatus> locks = new ArrayList<>();
        List<StatusFrame> frames = new ArrayList<>();
        BleClient client = new BleClient(RuntimeEnvironment.getApplication());
        client.setResponseListener(new BleClient.ResponseListener() {
            public void onDeviceInfo(LockStatus response) { locks.add(response); }
            public void onOtaInfo(StatusFrame response) { frames.add(response); }
        });

        // The 0x50 frame goes to onDeviceInfo as one LockStatus, and the 0xB1 frames go to
        // onOtaInfo.
        client.onResponseReceived(new byte[] {0x50, 0, 1, 1, 0, 0, 0, 0, 80});
        client.onResponseReceived(new byte[] {(byte) 0xB1, 0, 0});
        client.onResponseReceived(new byte[] {(byte) 0xB1, 0, 0, 45});
        client.onResponseReceived(new byte[] {(byte) 0xB1, 0, 0, 7, 9});
        assertEquals(1, locks.size());
        assertEquals(3, frames.size());
        // The type of a 0xB1 frame follows its length: three bytes are basic, four bytes carry
        // progress in the fourth byte (45), and five bytes are full with the error code in the
        // fifth (9).
        assertEquals(StatusFrame.TYPE_BASIC, frames.get(0).getType());
        assertEquals(StatusFrame.TYPE_PROGRESS, frames.get(1).getType());
        assertEquals(45, frames.get(1).getProgress());
        assertEquals(StatusFrame.TYPE_FULL, frames.get(2).getType());
        assertEquals(9, frames.get(2).getErrorCode());

        // A client that never connected returns false instead of blocking past the test's timeout.
        assertFalse(new BleCommands.InfoRequest().sendAndAwait(client));
    }
}
