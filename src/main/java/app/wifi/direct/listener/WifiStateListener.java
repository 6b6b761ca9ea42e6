package app.wifi.direct.listener;

/**
 * Told when Wi-Fi P2P is switched on or off.
 */
public interface WifiStateListener {
    /**
     * enabled is the new state, not a flip of the old one.
     */
    void onWifiStateChanged(boolean enabled);
}
