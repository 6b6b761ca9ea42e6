package app.ui;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * One discovered peer as shown on a card of the device list: the name it is shown under and the
 * Wi-Fi Direct device it stands for. getDevice() hands back the device, whose address identifies
 * the peer and whose deviceName carries the "##" mark of this app.
 */
public class PeerItem {
    /**
     * May differ from the device name; the card shows it with "##" removed.
     */
    private String title;
    private WifiP2pDevice device;

    public PeerItem(String title, WifiP2pDevice device) {
        this.title = title;
        this.device = device;
    }

    public String getTitle() {
        return title;
    }

    public WifiP2pDevice getDevice() {
        return device;
    }
}
