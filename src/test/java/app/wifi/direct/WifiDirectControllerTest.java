/*
 * Drives WifiDirectController against P2pShadow with fine location granted. Each test sets the
 * shadow's peers, failure code or name, triggers the controller by a direct call or a system
 * broadcast, and idles the main looper so the posted callbacks run. It then checks what the peer
 * listener, the connection callback's error list or the shadow recorded. setUp builds a callback
 * that only collects errors and a peer listener that keeps the last list and a discovery-failed
 * flag. tearDown resets discovery after every test.
 */
package app.wifi.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.callback.ConnectionCallback;
import app.connection.SettingsSnapshot;
import app.wifi.direct.listener.PeerListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pShadow.class, application = Application.class)
public class WifiDirectControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callback's onError; the disconnect test counts it to check that two identical
     * disconnects report one error.
     */
    private final List<Exception> errors = new ArrayList<>();
    /**
     * Null until the controller first delivers peers; the listener stores a new list, so later
     * changes to the controller's own list do not show here.
     */
    private ArrayList<WifiP2pDevice> lastPeers;
    private boolean discoveryFailed;
    private WifiDirectController controller;
    private P2pShadow p2p;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = new WifiDirectController(app, new ConnectionCallback() {
            public void onConnected(boolean isNativeCamera, boolean cameraRemote, InetAddress address, SettingsSnapshot settings, boolean reverseMode) { }
            public void onError(Exception error) { errors.add(error); }
            public boolean isBusy() { return false; }
            public SettingsSnapshot getSettings() { return new SettingsSnapshot(); }
            public void reset() { }
        }, enabled -> { });
        controller.setPeerListener(new PeerListener() {
            public void onPeersUpdated(ArrayList<WifiP2pDevice> peers) { lastPeers = new ArrayList<>(peers); }
            public void onDiscoveryFailed() { discoveryFailed = true; }
        });
        // The shadow behind the controller's own manager, so values a test sets on it reach that
        // controller's P2P calls.
        p2p = Shadow.extract(controller.p2pManager);
    }

    @After
    public void tearDown() {
        // also closes the registration server that resume() starts
        controller.resetDiscovery();
    }

    /**
     * Runs what P2pShadow and the broadcast receivers posted to the main looper; the listener
     * fields stay unset until this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WifiP2pDevice phone() {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Camera phone";
        device.deviceAddress = "aa:bb:cc:dd:ee:ff";
        return device;
    }

    @Test
    public void peersChangedBroadcastDeliversTheSystemPeerList() {
        controller.resume(false, true, false);
        WifiP2pDevice phone = phone();
        // Set after resume and before the broadcast, so the peer request that the broadcast leads
        // to returns this one-device list.
        p2p.peers = new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(phone)));

        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        idle();

        assertEquals(Collections.singletonList(phone), lastPeers);
    }

    @Test
    public void failedDiscoveryIsReported() {
        // A non-negative code makes P2pShadow call onFailure, which must reach the peer listener
        // as onDiscoveryFailed.
        p2p.discoveryFailure = WifiP2pManager.BUSY;
        controller.discoverPeers();
        idle();
        assertTrue(discoveryFailed);
    }

    @Test
    public void deviceNameIsMarkedOnceAndUnmarkedOnReset() {
        // The name carries a bracketed prefix; the expected values below show it dropped and "##"
        // appended, "[Phone] Pixel" becoming "Pixel##".
        controller.setDisplayName("[Phone] Pixel");
        controller.markDeviceName();
        // Feeding the marked name back in must leave it "Pixel##" and not add a second mark.
        controller.setDisplayName(controller.deviceName);
        assertEquals("Pixel##", controller.deviceName);
        assertEquals("Pixel##", p2p.systemName);

        // as before the device list has set its listener
        controller.setPeerListener(null);
        // Reset must restore the unmarked name both in the controller and on the system side,
        // which P2pShadow records from setDeviceName.
        controller.resetDiscovery();
        assertEquals("Pixel", controller.deviceName);
        assertEquals("Pixel", p2p.systemName);
    }

    @Test
    public void disconnectWhileConnectingIsAFailedConnection() {
        controller.resume(false, false, false);
        controller.connect(phone(), null);
        Intent lost = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // No peers have been delivered yet, so a non-null lastPeers at the end can only come from
        // discovery after the disconnect.
        assertNull(lastPeers);

        app.sendBroadcast(lost);
        idle();
        // A second identical disconnect; the error count below must still be one.
        app.sendBroadcast(lost);
        idle();

        assertEquals(1, errors.size());
        // discovery starts again after the disconnect
        assertNotNull(lastPeers);
    }
}
