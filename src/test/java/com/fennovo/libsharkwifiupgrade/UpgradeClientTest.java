/*
 * Runs UpgradeClient over loopback against a VehicleWifiPeer whose overrides record each proxied
 * command as "command=data", can refuse it (acceptProxy), can answer file reads from another copy
 * (damaged) and collect the vehicle-side progress. Each test starts a fresh peer in a temporary
 * folder and points the client at its port. After disconnects the client before closing the peer.
 * Firmware files are random bytes seeded with their size, so a given size has the same content on
 * every run.
 */
package com.fennovo.libsharkwifiupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalsator.standin.VehicleWifiPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's upgrade client against the stand-in of the vehicle's Wi-Fi upgrade peer on loopback.
 */
public class UpgradeClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> proxied = new CopyOnWriteArrayList<>();
    private final List<Integer> vehicleProgress = new CopyOnWriteArrayList<>();
    private volatile boolean acceptProxy = true;
    private volatile boolean damaged;
    private File vehicleDir;
    private VehicleWifiPeer vehicle;
    private UpgradeClient client;

    @Before
    public void startVehicle() throws Exception {
        vehicleDir = tmp.newFolder("vehicle");
        vehicle = new VehicleWifiPeer(vehicleDir) {
            @Override
            public boolean proxyCommand(int command, byte[] data) {
                // ISO-8859-1 maps each byte to one char, so any payload appears unchanged,
                // including the single zero byte sent with command 100.
                proxied.add(command + "=" + new String(data, StandardCharsets.ISO_8859_1));
                return acceptProxy && super.proxyCommand(command, data);
            }

            @Override
            public File resolveFile(String path) {
                // a damaged vehicle reads back another copy than the one it received
                File file = super.resolveFile(path);
                // The swap applies only to files that exist, so a missing path still resolves to
                // itself.
                return damaged && file.exists() ? new File(file.getPath() + ".damaged") : file;
            }

            @Override
            public void onProgress(String name, String path, int progress) {
                vehicleProgress.add(progress);
            }
        };
        client = new UpgradeClient();
        client.setAddress("127.0.0.1", vehicle.getLocalPort());
    }

    @After
    public void stop() throws Exception {
        client.disconnect();
        vehicle.close();
    }

    private File firmware(int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = tmp.newFile("fw" + size + ".bin");
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void uploadsInChunksVerifiesMd5ThenSendsTheUpgradeCommand() throws Exception {
        // The same three progress steps, 40, 81 and 100, reach both the client's listener and the
        // vehicle. The file on the vehicle matches byte for byte.
        File fw = firmware(10000);
        List<Integer> progress = new CopyOnWriteArrayList<>();

        assertTrue(client.enterUpgradeMode());
        assertTrue(client.upgrade(7, fw, (file, p) -> progress.add(p), "192.168.4.1"));

        assertArrayEquals(Files.readAllBytes(fw.toPath()),
                Files.readAllBytes(new File(vehicleDir, fw.getName()).toPath()));
        assertEquals(Arrays.asList(40, 81, 100), progress);
        assertEquals(Arrays.asList(40, 81, 100), vehicleProgress);
        // enterUpgradeMode proxies command 100 with one zero byte. The upgrade command 7, carrying
        // the address text, goes out only after the upload.
        assertEquals(Arrays.asList("100=\0", "7=192.168.4.1"), proxied);
    }

    @Test
    public void noUpgradeCommandWhenTheVehicleCopyDiffersAndFalseWhenTheCommandIsRefused() throws Exception {
        // The damaged copy is 5000 zero bytes, unlike the random firmware, so the check fails
        // before any command is proxied. Then, with the intact copy but a refused proxy, command 7
        // is sent and upgrade still returns false.
        File fw = firmware(5000);
        Files.write(new File(vehicleDir, fw.getName() + ".damaged").toPath(), new byte[5000]);
        damaged = true;
        assertFalse(client.upgrade(7, fw, (file, p) -> { }, "192.168.4.1"));
        assertTrue(proxied.isEmpty());

        damaged = false;
        acceptProxy = false;
        assertFalse(client.upgrade(7, fw, (file, p) -> { }, "192.168.4.1"));
        assertEquals(Arrays.asList("7=192.168.4.1"), proxied);
    }

    @Test
    public void heartbeatKeepsTheSessionMissingFileIsAnErrorAndPathsStayInTheFolder() throws Exception {
        // A bare 0 written first leaves the session usable for a full upgrade afterwards.
        client.writeInt(0);
        assertTrue(client.upgrade(7, firmware(100), (file, p) -> { }, "10.0.0.1"));

        // Asking for the md5 of a file the vehicle lacks throws with the message "server response
        // error".
        Exception missing = assertThrows(Exception.class, () -> client.getRemoteMd5("/none.bin"));
        assertEquals("server response error", missing.getMessage());

        Files.write(new File(tmp.getRoot(), "outside.bin").toPath(), new byte[] {1});
        // A path that climbs out of the vehicle folder with ".." is rejected, even though the file
        // exists in the temporary root.
        assertThrows(Exception.class, () -> client.getRemoteMd5("/../outside.bin"));
    }
}
