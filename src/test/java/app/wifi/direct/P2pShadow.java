/*
 * Stands in for the Wi-Fi P2P manager in tests. Discovery and the peer request answer through the
 * main looper, so a listener runs only once a test idles that looper. The device-info,
 * stop-discovery and cancel-connect calls do nothing, and setting the name only records it. Tests
 * set peers and discoveryFailure before the call and read systemName afterwards.
 */
package app.wifi.direct;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Robolectric's Wi-Fi P2P shadow plus the calls it leaves to the real manager (which needs the
 * system service): discovery, the peer list, device info and the device name.
 */
@Implements(WifiP2pManager.class)
public class P2pShadow extends ShadowWifiP2pManager {
    WifiP2pDeviceList peers = new WifiP2pDeviceList();
    /**
     * A negative value means discovery succeeds; any value from zero up is passed to onFailure as
     * the reason code.
     */
    int discoveryFailure = -1;
    String systemName;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        post(() -> {
            if (discoveryFailure < 0) listener.onSuccess(); else listener.onFailure(discoveryFailure);
        });
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        // Built when requestPeers is called rather than inside the posted runnable, so the
        // listener gets the peers as they were at request time.
        WifiP2pDeviceList list = new WifiP2pDeviceList(peers);
        post(() -> listener.onPeersAvailable(list));
    }

    @Implementation
    protected void requestDeviceInfo(WifiP2pManager.Channel channel, WifiP2pManager.DeviceInfoListener listener) {
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    }

    @Implementation
    protected void setDeviceName(WifiP2pManager.Channel channel, String name, WifiP2pManager.ActionListener listener) {
        // Only recorded for tests to read; the listener is not called.
        systemName = name;
    }
}
