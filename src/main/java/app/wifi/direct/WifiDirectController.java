/*
 * Drives Android Wi-Fi Direct: it finds peers, connects to one and hands the group owner's address
 * to a RegistrationManager. initialize runs from the constructor. It checks location permission,
 * switches Wi-Fi on, fills the intent filter and opens the WifiP2pManager channel. resume must
 * follow; it creates and registers a WifiDirectReceiver, whose broadcasts call back into
 * onPeersAvailable, onConnectionInfoAvailable, onDisconnected and setDisplayName. The peers list
 * is one shared instance, refilled in place and passed to the PeerListener, which must be set
 * before discoverPeers. While active, the device name carries a "##" marker, set through the
 * hidden setDeviceName method and stripped again in resetDiscovery.
 */
package app.wifi.direct;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.CriticalException;

import app.callback.ConnectionCallback;
import app.network.RegistrationManager;
import app.wifi.direct.listener.PeerListener;
import app.wifi.direct.listener.WifiStateListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

public class WifiDirectController  implements WifiP2pManager.ConnectionInfoListener, WifiP2pManager.PeerListListener {
    /**
     * Package-private so that WifiDirectReceiver can request peers and connection info on the same
     * manager and channel; both stay null until initialize has run.
     */
    WifiP2pManager.Channel channel;
    WifiP2pManager p2pManager;
    private BroadcastReceiver receiver;
    public RegistrationManager connector;
    private Context context;

    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * One list instance is handed to the PeerListener each time; it is cleared and refilled rather
     * than replaced.
     */
    private ArrayList<WifiP2pDevice> peers;
    private PeerListener peerListener;

    public WifiStateListener wifiStateListener;

    private WifiManager wifiManager;


    public boolean discoveryStarted = false;
    public String deviceName = null;

    public WifiDirectController(Context context, ConnectionCallback listener, WifiStateListener wifiStateListener) {
        this.context = context;
        this.peers = new ArrayList();
        this.connector = new RegistrationManager( listener);


        this.wifiStateListener = wifiStateListener;

        initialize();
    }

    /**
     * True from connect() until a reset, resume with resetDevices, or a disconnect. onDisconnected
     * treats a disconnect while it is set as a failed connection, and onConnectionInfoAvailable
     * passes its negation to connectToRemote.
     */
    boolean connecting;

    private boolean hasLocationPermission() {
        // On API 23 and later, fine location must already be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    private boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Actions are added to the same filter on every call; the filter keeps each action once.
     */
    public void initialize() {
        this.connecting = false;


        // Throws before any system service is touched, so construction fails before a channel
        // exists.
        if (!this.hasLocationPermission()) {
            throw new CriticalException("Location permission must be granted!");
        }

        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The result of enabling Wi-Fi is not checked; P2P state changes arrive later through the
        // receiver.
        if (!isWifiEnabled()) {
            setWifiEnabled(true);
        }


        //  Indicates a change in the Wi-Fi P2P status.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

        // Indicates a change in the list of available peers.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

        // Indicates the state of Wi-Fi P2P connectivity has changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        // Indicates this device's details have changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        // Indicates peer discovery has started or stopped.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);


        p2pManager = (WifiP2pManager) this.context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        if (p2pManager == null) {
            throw new CriticalException("mManager == null :(");
        }

        //getting the channel
        //Channel is a communication link between your application and the Wi-Fi p2p framework
        this.channel = p2pManager.initialize(this.context.getApplicationContext(), ( this.context.getApplicationContext()).getMainLooper(), null);

        // On API 29 and later the name is read directly; on older versions it comes only from the
        // THIS_DEVICE_CHANGED broadcast handled by the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            p2pManager.requestDeviceInfo(this.channel, new WifiP2pManager.DeviceInfoListener() {
                @Override
                public void onDeviceInfoAvailable(WifiP2pDevice wifiP2pDevice) {
                    if (wifiP2pDevice != null) {
                        setDisplayName(wifiP2pDevice.deviceName);
                    }
                }
            });
        }

    }

    public void onDisconnected()
    {
        // If the link drops while still connecting, the attempt started by connect() did not
        // succeed, so the connector's listener gets an error.
        if (this.connecting) {
            this.connector.listener.onError(new RuntimeException("Failed to connect device!"));
        }


        this.connecting = false;

        Log.d(AppConstants.logTag, "onDeviceDisconnection: Device disconnected");

        if (this.peerListener!=null) {
            //We disconnected. Start looking for devices again
            discoverPeers();
        }

    }

    public void markDeviceName()
    {
        // Appends the marker once; for example, "Cam" becomes "Cam##". Nothing happens when no
        // name is known yet or the name is already marked.
        if (this.deviceName != null && !this.deviceName.contains("##"))
        {
            renameDevice(this.deviceName+ "##");
            this.deviceName = this.deviceName+ "##";
        }
    }


    public void resetDiscovery()
 {
        this.connecting = false;

        // Teardown runs in this order: stop broadcasts, empty the peer list and notify, stop
        // discovery, close the registration server socket, then strip the marker.
        unregisterReceiver();


     //stop and clean peer listener
     if (peers!=null) {
         peers.clear();
         if (this.peerListener != null) this.peerListener.onPeersUpdated(peers);
     }

        stopPeerDiscovery(new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int i) {
                Log.d(AppConstants.logTag,"stopPeerDiscovery failed with code: "+i);
            }
        });


        connector.closeServerSocket();

        if (this.deviceName !=null && this.deviceName.contains("##"))
        {
            // replace removes every "##"; for example, "Cam##" becomes "Cam", and the device is
            // renamed to match.
            renameDevice(this.deviceName.replace("##",""));
            this.deviceName = this.deviceName.replace("##","");

        }

    }

    /**
     * Uses the receiver field, which resume assigns just before calling this.
     */
    public void registerReceiver() { this.context.registerReceiver(this.receiver, this.intentFilter); }

    public void cancelConnect() {
        this.p2pManager.cancelConnect(this.channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(AppConstants.logTag, "Cancelling connect succeeded");
            }

            @Override
            public void onFailure(int i) {
                Log.d(AppConstants.logTag, "Cancelling connect failure: " + i);
            }
        });
    }

    public void discoverPeers() {
        if (this.peerListener == null) {
            throw new RuntimeException("onPeerListChanged can't be equal to null when searching for peers");
        } else {
            // The listener gets the current list before discovery starts; a failure to start is
            // reported through onDiscoveryFailed.
            this.peerListener.onPeersUpdated(this.peers);

            this.p2pManager.discoverPeers(this.channel,
                    new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            discoveryStarted = true;
                            Log.d(AppConstants.logTag,"Successfully started peer discovery");

                        }

                        @Override
                        public void onFailure(int reason) {
                            peerListener.onDiscoveryFailed();
                        }
                    });
        }
    }

    public void unregisterReceiver() {
        if (this.receiver != null) {
            // Unregistering a receiver that is not registered throws; the exception is only
            // logged, so calling this twice does no harm.
            try {
                this.context.unregisterReceiver(this.receiver);
            } catch (Exception e) {
                Log.d(AppConstants.logTag, "unregisterReceiver: got exception while unregistering broadcast");
            }
        }
    }


    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        Log.d(AppConstants.logTag, "onConnectionInfoAvailable: Got connection info. Group owner: "  + wifiP2pInfo.isGroupOwner + " groupFormed: " + wifiP2pInfo.groupFormed);
        InetAddress groupOwnerAddress = wifiP2pInfo.groupOwnerAddress;

        // Only a device that joined a formed group as a client connects to the owner's address;
        // the group owner does nothing here.
        if (wifiP2pInfo.groupFormed && !wifiP2pInfo.isGroupOwner) {
            // The flag is true when this device did not start the connection through connect().
            this.connector.connectToRemote(groupOwnerAddress, !this.connecting);
        }
}


    @Override
    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
        Log.d(AppConstants.logTag, "onPeersAvailable: got new peers!" + wifiP2pDeviceList.getDeviceList().size());
        // The list is refilled in place, and the listener is notified, only when the reported
        // devices differ from the stored ones.
        if (!wifiP2pDeviceList.getDeviceList().equals(this.peers)) {
            this.peers.clear();
            this.peers.addAll(wifiP2pDeviceList.getDeviceList());
                if (this.peerListener != null) {
                    this.peerListener.onPeersUpdated(this.peers);
                }
        }
    }

    public void setDisplayName(String name)
    {
        // The check runs on the raw name. "[Phone] Cam##" is stored as "Cam##" with no rename,
        // while "[Phone] Cam" becomes "Cam##" and the device is renamed.
        if (name.contains("##"))
        {
            this.deviceName = name .replace("[Phone] ", "");
        }
        else
        {
            // Strip the "[Phone] " prefix and mark the name with "##"
            this.deviceName = name .replace("[Phone] ", "") + "##";
            renameDevice(this.deviceName );
        }

    }

    public static void deletePersistentGroups(WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel) {
        try {
            // deletePersistentGroup is hidden from the SDK, so it is found by name among the
            // public methods. It is invoked for network ids 0 to 31 with no listener; the first
            // exception stops the remaining calls and is only printed.
            Method[] methods = WifiP2pManager.class.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("deletePersistentGroup")) {
                    // Delete any persistent group
                    for (int netId = 0; netId < 32; netId++) {
                        methods[i].invoke(wifiP2pManager, channel, netId, null);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setPeerListener(PeerListener peerListener1) {
        peerListener = peerListener1;
    }

    public void connect(WifiP2pDevice device, WifiP2pManager.ActionListener actionListener) {
        // Set before the request so that a disconnect broadcast arriving during the attempt is
        // reported as a failure by onDisconnected.
        this.connecting = true;
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;


        this.p2pManager.connect(this.channel, config,actionListener );
    }

    private void setWifiEnabled(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }


    public void resume(boolean resetDevices, boolean discover, boolean keepGroup) {
        // A new receiver is created on each resume and bound to this controller.
        this.receiver = new WifiDirectReceiver(this);
        registerReceiver();

        // resetDevices forgets the peers and any pending connection; with discover also set, the
        // current group is removed first.
        if (resetDevices) {
            this.connecting = false;
            this.peers.clear();

            if (discover) {
                // Persistent groups are deleted unless keepGroup is true.
                removeGroup(new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(AppConstants.logTag, "onResume: succeeded disconnecting from device");

                    }

                    @Override
                    public void onFailure(int i) {
                        Log.d(AppConstants.logTag, "onResume: failed to disconnect from device. reason: " + i);

                        if (p2pManager!=null && channel!=null)
                        {
                        }
                    }
                }, keepGroup);
            }
        }
        // The registration server is started on every resume, whatever the flags.
        this.connector.startRegistrationServer();


        // Discovery starts only when a PeerListener is set, since discoverPeers throws otherwise.
        if (this.peerListener != null && discover) {
            discoverPeers();
        }
    }


    /**
     * A generic method to call the inaccessible hidden methods
     * in the package "android.net.wifi.p2p".
     * This is to call the WifiP2pManager.setDeviceName method
     *
     */
    private void renameDevice(String name) {
        final WifiP2pManager.ActionListener myListen = new WifiP2pManager.ActionListener() {

            @Override
            public void onFailure(int arg0) {
                Log.d(AppConstants.logTag, "setOriginalDeviceName failed");
            }

            @Override
            public void onSuccess() {
                Log.d(AppConstants.logTag, "setOriginalDeviceName succeeded");

            }
        };


        // Use a try catch to process the exceptions of
        // missing the privileged methods
        try {

            // Here, first we define the parameter types of the
            // method we want to invoke
            Class[] paramTypes = new Class[3];
            paramTypes[0] = WifiP2pManager.Channel.class;
            paramTypes[1] = String.class;
            paramTypes[2] = WifiP2pManager.ActionListener.class;

            // Then we call WifiP2pManager.setDeviceName method
            // to set our own defined Device name
            Method setName = p2pManager.getClass().getMethod("setDeviceName", paramTypes);

            // invoke the method of WifiP2pManager named setDeviceName
            // to set our own defined device name
            setName.setAccessible(true);
            setName.invoke(p2pManager, this.channel, name, myListen);

        }
        catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        }
        catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
        catch (IllegalArgumentException iare) {
            iare.printStackTrace();
        }
        catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void stopPeerDiscovery(final WifiP2pManager.ActionListener actionListener) {
        // Listeners see an empty list at once; the result of the stop request arrives later
        // through actionListener.
        peers.clear();
        if (peerListener!=null)
        {
            peerListener.onPeersUpdated(peers);
        }

        p2pManager.stopPeerDiscovery(this.channel, actionListener);
    }


    public void removeGroup( final WifiP2pManager.ActionListener actionListener, boolean keepGroup)
    {
// Does nothing until initialize has set the manager and the channel.
if (p2pManager!=null && channel!=null)
{

// Unless keepGroup is true, persistent groups are deleted before the current group is removed.
if (!keepGroup)
{
    deletePersistentGroups(p2pManager, channel);
}

    p2pManager.removeGroup(this.channel, actionListener);
}
    }


    public void reset() {
        // The order matters: cancel any pending connection, tear down the receiver, discovery and
        // server, reopen the channel, then register a fresh receiver and rediscover with
        // persistent groups deleted.
        cancelConnect();
        resetDiscovery();
        initialize();
        resume( true, true, false);
    }
}
