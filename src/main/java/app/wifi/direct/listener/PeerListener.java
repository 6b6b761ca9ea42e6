package app.wifi.direct.listener;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.ArrayList;

/**
 * Receives the peer list found by Wi-Fi Direct discovery.
 */
public interface PeerListener {
    /**
     * Receives the whole discovered list each time.
     */
    void onPeersUpdated(ArrayList<WifiP2pDevice> peers);

    void onDiscoveryFailed();
}
