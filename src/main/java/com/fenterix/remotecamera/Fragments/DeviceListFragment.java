/*
 * Lists nearby Wi-Fi P2P peers as cards in a ViewPager, rediscovers them on a timer, and runs one
 * connection attempt at a time. The connecting flag is the shared state. The refresh loop, the
 * refresh button, the connect click, the timeout runnable, onError and the lifecycle methods all
 * read or clear it. A connect click starts a progress ticker, asks peerManager to connect and arms
 * a connectTimeout runnable. The result arrives through onConnected, which opens CameraActivity
 * with the peer details, or through onError, which empties the list and resets the Wi-Fi state.
 * updateDeviceList merges each incoming peer list into the adapter and shows or hides the
 * searching text.
 */
package com.fenterix.remotecamera.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.fenterix.remotecamera.Activities.CameraActivity;
import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;
import com.fenterix.remotecamera.Utils.ProgressTicker;
import com.skyfishjy.library.RippleBackground;
import com.tomer.fadingtextview.FadingTextView;

import app.callback.ConnectionCallback;
import app.callback.OnConnectClickListener;
import app.connection.SettingsSnapshot;
import app.ui.CardScaleListener;
import app.ui.PeerAdapter;
import app.ui.PeerItem;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the card click target (OnConnectClickListener), as the connection callback, and as the
 * completion listener of the ProgressTicker started on a connect click.
 */
public class DeviceListFragment extends BaseTabFragment
        implements OnConnectClickListener, ConnectionCallback, ProgressTicker.CompletionListener {

    AppCompatImageView bottomShop;
    AppCompatImageView bottomHelp;
    CardView bottomIconsWrapper;
    Handler handler;
    FloatingActionButton refreshFab;
    private ViewPager viewPager;
    RippleBackground searchBackground;
    FadingTextView searchingText;
    /**
     * Set to null when a connection attempt ends, by the timeout or by onError.
     */
    PeerItem connectingDevice;
    /**
     * Button of the current attempt, kept so onError can mark it failed with progress -1. Nulled
     * when the attempt ends.
     */
    SubmitProcessButton connectButton;
    private PeerAdapter adapter;
    private MainActivity mainActivity;
    /**
     * True from a connect click until the timeout, onError, onPause or onResume. While true,
     * automatic and manual discovery are skipped and further connect clicks only show the busy
     * snackbar.
     */
    boolean connecting = false;
    Handler timeoutHandler;
    private Runnable timeoutRunnable;

    /**
     * Rediscovers peers every socketTimeout and always reposts itself, even while connecting. Only
     * the discovery is skipped then, so the loop keeps running until onPause removes the callback.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mainActivity.peerManager != null && !connecting) {
                mainActivity.peerManager.discoverPeers();
            }
            handler.postDelayed(this, AppConstants.socketTimeout);
        }
    };

    /**
     * Order matters: the pending connect is cancelled and discovery reset before peerManager is
     * initialized again and resumed. resume gets the activity's current network readiness.
     */
    private void resetWifiState() {
        mainActivity.peerManager.cancelConnect();

        mainActivity.peerManager.resetDiscovery();

        mainActivity.peerManager.initialize();
        mainActivity.peerManager.resume(true, mainActivity.isNetworkReady(), false);
    }

    /**
     * Safe to call before any connect click, when both fields are still null.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused fragment drops any attempt in progress, so the timeout is removed along with
        // the refresh loop.
        connecting = false;
        cancelTimeout();
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Restarts the refresh loop. If this ran twice without onPause in between, two copies of the
     * runnable would be queued and discovery would run twice as often.
     */
    @Override
    public void onResume() {
        super.onResume();
        connecting = false;
        handler.postDelayed(refreshRunnable, AppConstants.socketTimeout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_list, container, false /*attachToRoot*/);

        return view;
    }

    @Override
    public void onViewCreated(final View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Later code relies on this cast, using MainActivity's peers, peerManager, analytics and
        // dialogs.
        mainActivity = (MainActivity) getActivity();

        // A new handler cannot hold the runnable yet, so this removal does nothing. The loop
        // starts only from onResume or the refresh button.
        handler = new Handler();
        handler.removeCallbacks(refreshRunnable);

        CameraActivity.getSaveDirectory(mainActivity.getApplicationContext());

        bottomShop = root.findViewById(R.id.bottom_shop);
        bottomHelp = root.findViewById(R.id.bottom_help);
        bottomIconsWrapper = root.findViewById(R.id.main_bottom_icons_wrapper);
        viewPager = root.findViewById(R.id.viewPager);
        searchBackground = root.findViewById(R.id.content);
        searchingText = root.findViewById(R.id.tv_searching_devices);

        adapter = new PeerAdapter(this, getChildFragmentManager());
        CardScaleListener cardChanger = new CardScaleListener(viewPager, adapter);

        // Adapter and transformer must both be set before setScaled so the scale listener works on
        // a populated pager.
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, cardChanger);
        // Keeps three pages on each side of the current card alive, so nearby cards are not
        // recreated while swiping.
        viewPager.setOffscreenPageLimit(3);
        cardChanger.setScaled(true);

        // Peers already found by the activity show at once instead of waiting for the next
        // discovery round.
        if (mainActivity.peers.size() > 0) {
            updateDeviceList(mainActivity.peers);
        }

        // Same view as searchBackground, looked up again by the same id.
        RippleBackground rippleBackground = root.findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        refreshFab = root.findViewById(R.id.refreshFab);
        refreshFab.bringToFront();

        refreshFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shake runs even while connecting, so every tap gets visual feedback before
                // the busy check.
                shakeSearchIcon();

                if (connecting)
                    return;

                // The pending automatic refresh is removed first, so after this manual discovery
                // the next automatic one comes a full socketTimeout later rather than sooner.
                handler.removeCallbacks(refreshRunnable);
                mainActivity.peerManager.discoverPeers();
                // Setting the same adapter again makes the ViewPager rebuild its pages.
                viewPager.setAdapter(adapter);
                handler.postDelayed(refreshRunnable, AppConstants.socketTimeout);
                connecting = false;

                cancelTimeout();
            }
        });

        // Passing true makes the shop icon fire once. The listener clears itself after the first
        // tap.
        bindNavigationClick(bottomShop, BaseTabFragment.TabAction.SHOP, true);

        bottomHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.maybeShowTutorial(true);
            }
        });

        searchingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the searching text offers the verbose dialog only while verbose display
                // is off.
                if (!ImageUtils.isVerboseEnabled(mainActivity.getApplicationContext()))
                    mainActivity.showVerboseDialog();
                else
                    Toast.makeText(mainActivity.getApplicationContext(), "Verbose display already enabled, you can change this in settings", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void shakeSearchIcon() {
        Context appContext = mainActivity.getApplicationContext();
        final Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.shake);
        searchBackground.startAnimation(anim);
    }

    /**
     * Linear search by deviceAddress. Returns the first match's position or -1. Device names are
     * ignored, so a renamed peer still matches.
     */
    private int indexOfDevice(List<PeerItem> peerList, PeerItem match) {
        for (int i = 0; i < peerList.size(); i++)
            if (peerList.get(i).getDevice().deviceAddress.equals(match.getDevice().deviceAddress))
                return i;

        return -1;
    }


    /**
     * Events are sent as "CE_" plus the id, for example "ConnectClicked" becomes
     * "CE_ConnectClicked". Any exception is printed and swallowed, so analytics cannot break the
     * connect flow.
     */
    protected void logEvent(String id) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", id);
            mainActivity.analytics.logEvent("CE_" + id, bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void connectDevice(final PeerItem peerItem, final SubmitProcessButton btnConnect) {
        Log.d(AppConstants.logTag, "connectDevice: Connect clicked");
        mainActivity.peerManager.connect(peerItem.getDevice(), new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // WifiP2pManager's onSuccess only means the request was accepted. The connection
                // itself is reported later through onConnected or onError.
                Log.d(AppConstants.logTag, "connectDevice: Succeed! Waiting for broadcast receiver");
            }

            @Override
            public void onFailure(final int reason) {
                // The framework's failure code becomes the exception message, for example reason 2
                // gives "2".
                onError(new RuntimeException("" + reason));
                // onError posts its UI reset to the main looper first, so this post runs after it.
                // When btnConnect is connectButton, the button ends at progress 0, not -1.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (btnConnect != null)
                            btnConnect.setProgress(0);
                        Log.d(AppConstants.logTag, "Failed to connect with WIDI to device :( reason:" + reason);
                    }
                });
            }
        });
    }

    /**
     * Sends navType to the navigationListener inherited from BaseTabFragment, with this fragment
     * as the source. With removeListener set, the view accepts only the first click.
     */
    private void bindNavigationClick(View navItem, final BaseTabFragment.TabAction navType, final boolean removeListener) {
        navItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationListener.onTabAction(DeviceListFragment.this, navType, null);
                if (removeListener)
                    view.setOnClickListener(null);
            }
        });
    }

    /**
     * New peers are appended and existing cards kept, unless some card's address is missing from
     * peers. Then the adapter is replaced by the filtered list. Example: cards A and B, incoming B
     * and C, C's name contains "##". C is added, A is missing, so the adapter becomes B and C if B
     * passes the filter, else only C.
     */
    public void updateDeviceList(ArrayList<PeerItem> peers) {
        ArrayList<PeerItem> devices = new ArrayList<>();
        List<PeerItem> current = adapter.getItems();
        boolean verboseEnabled = false;

        // Verbose is checked once per call, and only when there are peers.
        if (peers.size() > 0)
            verboseEnabled = ImageUtils.isVerboseEnabled(mainActivity.getApplicationContext());

        for (PeerItem peer : peers) {
            // If the name is correct or verbose enabled, render the item
            if (peer.getDevice().deviceName.contains("##") || verboseEnabled) {
                devices.add(peer);
                // Duplicates are found by address, so a peer already shown is not added twice.
                if (findDeviceIndex(current, peer) == -1)
                    adapter.addItem(peer);
            }
        }

        boolean removedSomeItem = false;
        // Removal is judged against the unfiltered peers, not devices.
        for (int i = 0; i < current.size(); i++) {
            if (indexOfDevice(peers, current.get(i)) == -1)
                removedSomeItem = true;
        }

        // Re-setting the adapter forces the pager to drop pages of removed cards. When nothing was
        // removed, a change notification is enough.
        if (removedSomeItem) {
            adapter.setItems(devices);
            viewPager.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }

        if (adapter.getItems().size() > 0) {
            searchingText.animate().alpha(0.0f).setDuration(200);

            // The 250 ms delay lets the 200 ms fade finish before the view is gone. The activity
            // check skips this if it was destroyed meanwhile.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mainActivity.isDestroyed())
                        searchingText.setVisibility(View.GONE);
                }
            }, 250);

        }
        else {
            searchingText.setVisibility(View.VISIBLE);
            searchingText.animate().alpha(1.0f).setDuration(200);
        }
    }

    /**
     * Same address match as indexOfDevice: first position or -1.
     */
    private int findDeviceIndex(List<PeerItem> peers, PeerItem match) {
        for (int i = 0; i < peers.size(); i++)
            if (peers.get(i).getDevice().deviceAddress.equals(match.getDevice().deviceAddress))
                return i;

        return -1;
    }

    @Override
    public void onConnectClick(final PeerItem peer, final SubmitProcessButton btnConnect) {
        // Only one attempt at a time. A second click while connecting just shows an error-tinted
        // snackbar.
        if (connecting) {
            Snackbar snackbar = Snackbar.make(mainActivity.findViewById(android.R.id.content), R.string.device_busy, Snackbar.LENGTH_SHORT);
            snackbar.setBackgroundTint(getResources().getColor(R.color.error));
            snackbar.show();
        }
        else {
            // The flag is set before connecting, so refresh rounds already skip discovery while
            // the request is pending.
            connecting = true;

            // The ticker runs over the same connectTimeout as the timeout runnable below, so the
            // button's progress reaches its end when the attempt is dropped.
            ProgressTicker ticker = new ProgressTicker(this, AppConstants.connectTimeout);
            ticker.start(btnConnect);
            connectDevice(peer, btnConnect);

            // Stored after connectDevice has been called. An onFailure that arrives first runs
            // onError while connectButton still holds the previous value.
            this.connectButton = btnConnect;

            // If nothing arrives within connectTimeout, the attempt is dropped and the busy flag
            // cleared. The flag is checked again because onError or onPause may already have ended
            // the attempt.
            timeoutHandler = new Handler();
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (connecting) {
                        mainActivity.peerManager.cancelConnect();
                        connectingDevice = null;
                        connectButton = null;
                        connecting = false;
                    }
                }
            };

            timeoutHandler.postDelayed(timeoutRunnable, AppConstants.connectTimeout);
            logEvent("ConnectClicked");
        }
    }

    @Override
    public SettingsSnapshot getSettings() {
        return ImageUtils.loadSettings(mainActivity.getApplicationContext());
    }

    @Override
    public boolean isBusy() {
        // Reports the stored "keyboughtcamera" preference, false when unset.
        return ImageUtils.getBoolean(mainActivity.getApplicationContext(), "keyboughtcamera", false);
    }

    /**
     * Part of ConnectionCallback, intentionally empty here.
     */
    @Override
    public void reset() {
    }

    @Override
    public void onConnected(boolean isGroupOwner, boolean isCamera, InetAddress peerAddress, SettingsSnapshot settings, boolean boughtCamera) {
        // The connection result is ignored when the fragment is no longer added, so the camera
        // screen is not opened from a stale fragment.
        if (!isAdded())
            return;

        Log.d(AppConstants.logTag, String.format("onRegistrationCompleted: Registration completed! GroupOwner address: %s",
                peerAddress == null ? "" : peerAddress.toString()));

        // The success event is logged before the camera screen starts.
        logEvent("ConnectSuccess");
        Intent intent = new Intent(mainActivity, CameraActivity.class);

        // The peer address may be null. The log above prints an empty string in that case,
        // but the extra is stored as null.
        intent.putExtra(AppConstants.peerAddressKey, peerAddress);
        intent.putExtra(AppConstants.isGroupOwnerKey, isGroupOwner);
        intent.putExtra(AppConstants.isCameraKey, isCamera);
        // InetAddress is Serializable and goes into the intent as is. The settings travel as the
        // bytes of their message form, read back on the other side.
        intent.putExtra("settings", SettingsSnapshot.toMessage(settings).toByteArray());
        intent.putExtra("keyboughtcamera", boughtCamera);
        startActivity(intent);
    }

    /**
     * Clears the busy flag and the timeout at once on the calling thread. The UI reset is posted
     * to the main looper and skipped if isAdded() is false by then.
     */
    @Override
    public void onError(Exception ex) {
        Log.d(AppConstants.logTag, "onRegistrationFailed: Registration failed");
        // The busy flag and the timeout are cleared at once, even if the fragment is no longer
        // added when the posted UI work runs.
        connecting = false;
        cancelTimeout();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;

                // After a failure, the peer list starts empty and refills from the next discovery.
                adapter.setItems(new ArrayList<PeerItem>());
                viewPager.setAdapter(adapter);

                if (connectButton != null) {
                    connectButton.setProgress(-1);
                    connectButton = null;
                    connectingDevice = null;
                }

                Snackbar snackbar = Snackbar.make(mainActivity.findViewById(android.R.id.content), R.string.failed_connecting, Snackbar.LENGTH_SHORT);
                snackbar.setBackgroundTint(getResources().getColor(R.color.error));
                snackbar.show();

                // Wi-Fi is reset only while the fragment is added, since this runs inside the
                // guarded runnable.
                resetWifiState();
                logEvent("ConnectFailed");
            }
        });
    }

    /**
     * ProgressTicker completion needs no action. The timeout runnable ends the attempt.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onDetachView() {
        // slide_down with fillAfter keeps the bottom icons and refresh button at their final,
        // slid-out position.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        anim.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        anim.setFillAfter(true);
        bottomIconsWrapper.startAnimation(anim);
        refreshFab.startAnimation(anim);

        adapter.fadeOutCards(null);
        searchBackground.animate().alpha(0.0f).setDuration(200);
        searchingText.animate().alpha(0.0f).setDuration(200);

        // The detach listener runs at 300 ms, after the 200 ms fades have ended.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Copied to a local so the null check and the call use the same listener.
                BaseTabFragment.DetachListener listener = detachListener;
                if (listener != null)
                    listener.onDetached();
            }
        }, 300L);
    }

}
