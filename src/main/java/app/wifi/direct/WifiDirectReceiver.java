/*
 * Turns Wi-Fi P2P system broadcasts into calls on the WifiDirectController that created it,
 * reading that controller's package-private manager, channel and connector. State changes go to
 * the Wi-Fi state listener. Peer and connection changes start asynchronous requests whose answers
 * return to the controller, which acts as PeerListListener and ConnectionInfoListener. Device
 * changes update the display name, and discovery changes are only logged.
 */
package app.wifi.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.fenterix.remotecamera.Utils.AppConstants;

public class WifiDirectReceiver extends BroadcastReceiver {
    WifiDirectController controller;

    public WifiDirectReceiver(WifiDirectController wifiController) {
        this.controller = wifiController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Check to see if Wi-Fi is enabled and notify appropriate activity
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                Log.d(AppConstants.logTag, "Got WIFI_P2P_STATE_ENABLED: Enabled!");
                controller.wifiStateListener.onWifiStateChanged(true);
            } else {
                Log.d(AppConstants.logTag, "Got WIFI_P2P_STATE_ENABLED: Disabled!");
                controller.wifiStateListener.onWifiStateChanged(false);
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            Log.d(AppConstants.logTag, "Got WIFI_P2P_PEERS_CHANGED_ACTION");

            // Call WifiP2pManager.requestPeers() to get a list of current peers
            // request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener.onPeersAvailable()
            if (controller.p2pManager != null) {
                controller.p2pManager.requestPeers(controller.channel, controller);
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnections
            Log.d(AppConstants.logTag, "Got WIFI_P2P_CONNECTION_CHANGED_ACTION");
            // Without a manager no connection info can be requested, so the broadcast is dropped.
            if (controller.p2pManager == null) {
                Log.d(AppConstants.logTag, "Is null :(");
                return;
            }

            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // Only a connected network of type WIFI_P2P counts as a connection; any other report
            // is handled as a disconnect.
            if (networkInfo.isConnected() && networkInfo.getTypeName().equals("WIFI_P2P")) {
                Log.d(AppConstants.logTag, "WIFI_P2P_CONNECTION_CHANGED_ACTION: Requesting connection info!");
                // The connector's listener is reset before connection info is requested; the
                // answer arrives in onConnectionInfoAvailable.
                controller.connector.listener.reset();
                controller.p2pManager.requestConnectionInfo(controller.channel, controller);
            } else {
                controller.onDisconnected();
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // Respond to this device's details changing
            Log.d(AppConstants.logTag, "Got WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            if (device != null) {

                int statusCode = device.status;
                Log.d(AppConstants.logTag, "Got STATUSSSSSSS: " + statusCode);

                // If the name lacks "##", setDisplayName renames the device. A later report of the
                // new name already carries the marker, so it is stored without another rename.
                controller.setDisplayName(device.deviceName);

            }



        } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
            Log.d(AppConstants.logTag,"Got WIFI_P2P_DISCOVERY_CHANGED_ACTION");
            // A missing extra yields -1, which reaches the final log branch.
            int discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);



            if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED)
            {
                Log.d("peerDebug", "Device is seeking Wifi Direct peers.");
            }
            else if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED)
            {
                Log.d("peerDebug", "Device is NOT seeking Wifi Direct peers.");
            }
            else
                Log.d("peerDebug", "Discovery changed event didn't have an EXTRA_DISCOVERY_STATE?!");

        }

    }


}
