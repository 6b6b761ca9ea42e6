/*
 * Runs the app's home screen. It ties together a Wi-Fi Direct peer controller, the tab fragments,
 * Play Billing, Firebase Analytics and Mobile Ads. onCreate starts billing, assigns analytics and
 * calls setupScreen, which builds the dialogs, the fragments, the controller and its peer
 * listener. onResume checks Wi-Fi and location and resumes the controller, and onPause resets
 * discovery. Peer results are copied into the shared peers list and handed to the home fragment on
 * the main looper. A buy runs from buyProduct through launchPurchase, onPurchasesUpdated and
 * acknowledgePurchase to unlockPremium, whose stored flag turns off ads and the premium prompt.
 */
package com.fenterix.remotecamera.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;
import com.fenterix.remotecamera.Fragments.BaseTabFragment;
import com.fenterix.remotecamera.Fragments.DeviceListFragment;
import com.fenterix.remotecamera.Fragments.SettingsFragment;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.CriticalException;
import com.fenterix.remotecamera.Utils.ImageUtils;

import app.callback.Action;
import app.callback.ConnectionCallback;
import app.connection.SettingsSnapshot;
import app.ui.PeerItem;
import app.wifi.direct.WifiDirectController;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import app.wifi.direct.listener.PeerListener;
import app.wifi.direct.listener.WifiStateListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is the hub for callbacks from the connection layer, the tab fragments, the billing
 * client, the Wi-Fi state source and the rating dialog, so most of them forward to the home
 * fragment or to the peer controller held here.
 */
public class MainActivity extends LocalizedActivity implements ConnectionCallback,
        BaseTabFragment.RatingCallback,
        PurchasesUpdatedListener,
        WifiStateListener,
        RatingDialogListener {

    /**
     * Main interface for peer devices discovery.
     */
    public WifiDirectController peerManager;

    /**
     * Created in setupScreen. Every callback that updates the device list casts getHomeFragment()
     * to DeviceListFragment, so this must be set before those callbacks arrive.
     */
    FragmentTabs fragmentFactory;

    /**
     * List of available peers.
     */
    public ArrayList<PeerItem> peers = new ArrayList<>();

    /**
     * Read from the launching intent in setupScreen, before onCreate calls shouldShowAd. When
     * true, it turns off all ad setup for this activity instance.
     */
    private boolean skipAds;

    /**
     * Both dialogs are built once in setupScreen and then reused. checkRequirements shows them and
     * the polling loop dismisses them, so at most one of the two is asked for at a time.
     */
    private MaterialDialog locationDialog;
    private MaterialDialog wifiDialog;

    /**
     * While this flag is false, onResume checks the wifi and location requirements.
     */
    private boolean isEnablingSettings = false;

    /**
     * True while the wifi and location polling loop is running.
     */
    boolean isWaitingForNetwork = false;

    /**
     * Assigned in setupScreen. updateToolbar null-checks both buttons because it can be reached
     * before or without a successful setup.
     */
    AppCompatImageView backButton;
    AppCompatImageView settingsButton;
    /**
     * Counts failed peer searches over this activity's life. The first three failures reset the
     * controller, and later ones may show the persistent error snackbar.
     */
    int peerSearchFailures = 0;

    /**
     * Assigned in onCreate before setupScreen runs, because showFragment calls setCurrentScreen on
     * it during setup.
     */
    public FirebaseAnalytics analytics;

    /**
     * Click handler given to the tutorial fragment. A tap fades the tutorial container out through
     * toggleTutorial.
     */
    private final class TutorialClickListener implements View.OnClickListener {
        TutorialClickListener(Context context) {
            context.getApplicationContext();
        }

        @Override
        public void onClick(View view) {
            // Makes the view unclickable first, so repeated taps during the 250 ms fade do not
            // start toggleTutorial again.
            view.setClickable(false);
            toggleTutorial();
        }
    }

    // helper method to log app events to Firebase Analytics.
    public void logEvent(String id) {
        // Sends an event named "CE_" plus the id, and also puts the id in the ITEM_ID parameter;
        // for example "HardReset" is logged as "CE_HardReset". Any exception, such as analytics
        // still being null, is printed rather than thrown, so logging never interrupts the caller.
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            analytics.logEvent("CE_" + id, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Establish a connection to the billing client
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The billing library requires pending purchases to be enabled before build(). The
        // listener makes this activity receive onPurchasesUpdated.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        // The connection is asynchronous. billingReady turns true only on an OK setup result, and
        // buyProduct reconnects when it is still false.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {}

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    billingReady = true;
                }
            }

        });

        // Must stay before setupScreen: showFragment inside it calls analytics.setCurrentScreen
        // and would fail on a null field.
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, AppConstants.logTag);
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);


        // If setup throws CriticalException, the error dialog is shown. Its only button finishes
        // the activity.
        try {
            setupScreen();
        } catch (CriticalException e) {
            createErrorDialog().show();
        }

        // Checked after setupScreen so that skipAds has already been read from the intent.
        if (shouldShowAd()) {
            // Show Google Ad and init Interstitial if ads are enabled.
            initBannerAd();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);

            // Request a new interstitial ad on this ad event
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards a successful connection to the device list.
     */
    @Override
    public void onConnected(boolean isNativeCamera, boolean cameraRemote, InetAddress address, SettingsSnapshot originalSettings, boolean reverseMode) {
        ((DeviceListFragment)fragmentFactory.getHomeFragment()).onConnected(isNativeCamera, cameraRemote, address, originalSettings, reverseMode);
    }

    /**
     * Called when connecting to a device fails.
     * @param error exception which we have to show in logs.
     */
    @Override
    public void onError(Exception error) {
        // Passes the error to the home fragment, then rebuilds discovery from scratch. It resets
        // and reinitializes the controller and resumes it with the same argument order onResume
        // uses: disconnect, network ready, keep persistent group. It then registers the peer
        // listener again.
        Log.d(AppConstants.logTag, "Failed to connect device");
        error.printStackTrace();

        DeviceListFragment deviceListFragment =  (DeviceListFragment)fragmentFactory.getHomeFragment();
        deviceListFragment.onError(error);

        peerManager.resetDiscovery();
        peerManager.initialize();
        peerManager.resume(true, true, false);
        setupPeerListener(peerManager);
    }

    // returns whether we need to show ad or not.
    public boolean shouldShowAd() {
        // Ads show only if premium was not bought, skipAds is false, and more than
        // persistDurationMillis has passed since the last stored prompt time.
        // setBannerVisible(false) stores that time, so earning a reward or buying premium
        // suppresses ad setup for later creates within that window.
        return !ImageUtils.getBoolean(getApplicationContext(), "keyboughtcamera", false) && !skipAds &&
                System.currentTimeMillis() - ImageUtils.getLastPromptTime(getApplicationContext()) > AppConstants.persistDurationMillis;
    }

    // initializes the screen widgets and peer manager objects.
    private void setupScreen() {
        // Finds the views and builds the dialogs first, because the fragment and peer callbacks
        // that follow may rely on them.
        backButton = findViewById(R.id.back);
        settingsButton = findViewById(R.id.settings);

        locationDialog = createEnableDialog(true);
        wifiDialog = createEnableDialog(false);

        Intent intent = getIntent();
        // The extra defaults to true, so the tutorial appears on its own only when the launching
        // intent explicitly passes false.
        tutorialShown = intent.getBooleanExtra(AppConstants.tutorialShownKey, true);
        skipAds = intent.getBooleanExtra(AppConstants.wikigameInstalledKey, false);

        fragmentFactory = new FragmentTabs();
        BaseTabFragment homeFragment = fragmentFactory.getHomeFragment();
        // The home fragment is not put on the back stack, so it stays the root that tabs opened
        // through openTab pop back to.
        showFragment(homeFragment, false, "devices_screen");

        CameraActivity.getSaveDirectory(getApplicationContext());
        peerManager = new WifiDirectController(getApplicationContext(), this, this);
        // Registers the peer callbacks on the new controller right away, before onResume calls
        // resume on it.
        setupPeerListener(peerManager);

        backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            }
        );

        settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        openTab(fragmentFactory.getSettingsFragment());
                }
            }
        );

        // Does nothing unless tutorialShown is false, because force is false here.
        maybeShowTutorial(false);

        // The stored counter drives both prompts. With a value of 2 or 6, the premium dialog is
        // offered. With any multiple of 5, such as 5, 10 or 15, the rating dialog is forced. A
        // value of 10 therefore gives only the forced rating prompt.
        int timeInApp = ImageUtils.getInt(this, "timeInApp", 1);
        showPremiumDialog(timeInApp);

        if (timeInApp % 5 == 0 && timeInApp != 0) {
            showRateDialog(true);
        }
    }

    private void showPremiumDialog(int timeInApp) {
        // Offered only to users without premium. The dialog can't be dismissed by tapping outside,
        // so the user must pick "get it", which starts the in-app purchase, or "later".
        if (!ImageUtils.getBoolean(this, "keyboughtcamera", false) && (timeInApp == 2 || timeInApp == 6)) {
            logEvent("PremiumDialog" + timeInApp);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.premium_title));
            builder.setMessage(getResources().getString(R.string.premium_title_desc));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.get_it), new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    logEvent("BoughtClicked");
                    buyProduct("unlock_camera_features");
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.later), new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel(); // we will show it again later
                }
            });
            builder.build().show();
        }
    }

    // returns whether wifi (and on Android 10+ location) is enabled.
    public boolean isNetworkReady() {
        // Returns false after showing the exit dialog if either system service is missing. From
        // Android 10 (Q) on, discovery also needs location, so both settings must be on; on older
        // versions only Wi-Fi counts.
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null || wifiManager == null) {
            createErrorDialog().show();
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return isLocationEnabled() && wifiManager.isWifiEnabled();
        } else {
            return  wifiManager.isWifiEnabled();
        }
    }


    // returns whether location is enabled.
    private boolean isLocationEnabled() {
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            createErrorDialog().show();
            return false;
        }
        boolean networkLocationEnabled = false;
        // Before Q, a network-based location provider is enough. From Q on, only the GPS provider
        // satisfies the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) // only for older devices
            networkLocationEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || networkLocationEnabled;
    }


    /**
     * Checks in order: a destroyed activity returns false with no UI, then location, then Wi-Fi,
     * so only one enable dialog is shown at a time. Location is required here on every Android
     * version, not just from Q on. Returns true only when both settings are on, after dismissing
     * both dialogs.
     */
    public boolean checkRequirements() {
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (isDestroyed()) {
            return false;
        }
        if (wifiManager == null) {
            createErrorDialog().show();
            return false;
        }

         if (!isLocationEnabled()) {
            // Records that location was off, so the polling loop can restart peer discovery once
            // it comes back.
            locationWasDisabled = true;
            locationDialog.show();
            waitForWifiAndLocation();
            return false;
        }

        if (!wifiManager.isWifiEnabled()) {
            // Location is on at this point, so its dialog is dismissed before the Wi-Fi dialog
            // replaces it.
            locationDialog.dismiss();
            wifiDialog.show();
            waitForWifiAndLocation();
            return false;
        }

        locationDialog.dismiss();
        wifiDialog.dismiss();
        return true;
    }

    /**
     * Set by checkRequirements when location was off. The polling loop clears it after reacting
     * once to location coming back on.
     */
    boolean locationWasDisabled = false;
    /**
     * Polls every 400 ms until both location and Wi-Fi are on. Each dialog is dismissed as soon as
     * its setting is on. isWaitingForNetwork keeps a second loop from starting while one is
     * running, and the loop stops silently once the activity is destroyed.
     */
    public void waitForWifiAndLocation() {
        if (isWaitingForNetwork) {
            return;
        }

        // A no-argument Handler binds to the calling thread's looper, so the loop runs on the
        // thread that called this method. That is the UI thread for the lifecycle and dialog
        // callbacks that call it.
        final Handler handler = new Handler();
        final WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        handler.postDelayed(new Runnable() { // check requirements every 400ms.
            @Override
            public void run() {
                isWaitingForNetwork = true;
                if (isDestroyed()) {
                    // stop handler callback loop
                    return;
                }

                if (isLocationEnabled()) {
                    locationDialog.dismiss();

                    // Discovery that was tried while location was off is started again once
                    // location is back. This only happens from Q on, where location is needed for
                    // discovery.
                    if (locationWasDisabled) {
                        // we should retry discover peers here
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            peerManager.discoverPeers();
                        }
                        locationWasDisabled = false;
                    }
                }

                if (wifi.isWifiEnabled()) {
                    wifiDialog.dismiss();
                }

                // For example, with location on and Wi-Fi off, the location dialog has already
                // been dismissed, the Wi-Fi dialog stays up, and the check runs again 400 ms
                // later.
                if (!isLocationEnabled() || !wifi.isWifiEnabled()) {
                    // launch handler's callback loop again.
                    handler.postDelayed(this, 400);
                } else {
                    isWaitingForNetwork = false;
                }
            }
        }, 400); // start handler's callback loop.
    }

    // shows error to user and exit app.
    private MaterialDialog createErrorDialog() {
        // Builds an error dialog that can't be dismissed by tapping outside. Its single Exit
        // button dismisses it and finishes the activity, so the user can't continue past a missing
        // system service or a setup failure.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.error));
        builder.setMessage(getResources().getString(R.string.failed_peers_search));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.exit), R.drawable.ic_close, new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        return builder.build();
    }

    /**
     * Creates simple dialog that permits user to enable Location or Wifi.
     * @param isLocation - defines mode for the dialog, if true then user is prompted to enable location,
     *                   otherwise wifi.
     */
    private MaterialDialog createEnableDialog(final boolean isLocation) {
        // Builds the location dialog when isLocation is true, otherwise the Wi-Fi dialog. The
        // positive button opens the matching system settings screen, or shows a toast if that
        // screen can't be started. The negative button runs checkRequirements again, which
        // re-shows a dialog while the setting is still off.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.setTitle(isLocation ? getResources().getString(R.string.enable_location) : getResources().getString(R.string.enable_wifi));
        builder.setMessage(isLocation ? getResources().getString(R.string.location_required) : getResources().getString(R.string.wifi_required));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.enable), isLocation ? R.drawable.ic_my_location_24px: R.drawable.ic_wifi_24px, new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the flag means that when the user returns from settings, onResume runs
                // checkRequirements again.
                isEnablingSettings = false;
                try{
                    Intent enableIntent = new Intent(isLocation ? Settings.ACTION_LOCATION_SOURCE_SETTINGS : Settings.ACTION_WIFI_SETTINGS);
                    enableIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                    enableIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    enableIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    enableIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Opening the settings screen pauses this activity, and the return passes
                    // through onResume, where the requirements are checked again.
                    startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_SETTINGS);
                }
                catch (Exception e){
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.enable_in_settings), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_close, new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isEnablingSettings = false;
                dialog.dismiss();
                checkRequirements();
            }
        });

        return builder.build();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While isEnablingSettings is false, every resume re-checks Wi-Fi and location, which
        // shows the matching dialog if one is off.
        if (!isEnablingSettings) {
            checkRequirements();
        }

        // peerManager is null if setupScreen threw before creating it, so the resume steps are
        // skipped then.
        if (peerManager != null) {
            peerManager.markDeviceName();
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                    AppConstants.prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Reads the disconnect and persistent-group flags from preferences, then removes the
            // disconnect and group-owner keys, so a stored disconnect request takes effect on one
            // resume only.
            boolean shouldDisconnect = sharedPref.getBoolean(AppConstants.shouldDisconnectKey, false);
            boolean shouldKeepPersistentGroup = sharedPref.getBoolean(AppConstants.shouldKeepPersistentGroupKey, false);
            editor.remove(AppConstants.shouldDisconnectKey);
            editor.remove(AppConstants.groupOwnerKey);
            editor.apply();

            // On a requested disconnect, the peer list is emptied and pushed to the home screen,
            // and the unforced rating prompt is offered.
            if (shouldDisconnect) {
                peers.clear();
                ((DeviceListFragment)fragmentFactory.getHomeFragment()).updateDeviceList(peers);
                showRateDialog(false);
            }

            // Resumes the controller with the disconnect flag, the current Wi-Fi and location
            // state, and the keep-group flag.
            peerManager.resume(shouldDisconnect, isNetworkReady(), shouldKeepPersistentGroup);
        }
    }

    /**
     * Returns whether the premium features were bought.
     */
    @Override
    public boolean isBusy() {
        return ImageUtils.getBoolean(getApplicationContext(), "keyboughtcamera", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops discovery while the activity is in the background. onResume starts it again
        // through resume.
        if (peerManager != null) {
            peerManager.resetDiscovery();
        }
    }

    /**
     * Returns the stored camera settings.
     */
    @Override
    public SettingsSnapshot getSettings() {
        return ImageUtils.loadSettings(getApplicationContext());
    }

    /**
     * Resets the device list screen.
     */
    @Override
    public void reset() {
        ((DeviceListFragment)fragmentFactory.getHomeFragment()).reset();
    }

    // shows rate dialog.
    private void showRateDialog(boolean force) {
        // The counter under "rate_app_saycheese" rises by one for each "later" tap and becomes 100
        // after a rating or a cancel. An unforced prompt shows only while the counter is below 5.
        // A forced prompt shows unless the counter is exactly 100. For example, after five "later"
        // taps the counter is 5, so only forced prompts still appear, and after rating none do.
        int show = ImageUtils.getInt(this, "rate_app_saycheese", 0);
        if (show < 5 || force) {
            if(show == 100  && force){
                return;
            }

            AppRatingDialog.Builder dialog = new AppRatingDialog.Builder();
            dialog.setPositiveButtonText(R.string.get_it);
            dialog.setNegativeButtonText(R.string.cancel);
            dialog.setNeutralButtonText(R.string.later);

            // The five labels map in order to ratings 1 through 5, and the dialog opens at 2
            // stars.
            List<String> labels = Arrays.asList(new String[]{"Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"});
            dialog.setNoteDescriptions(labels);

            dialog.setDefaultRating(2);
            dialog.setTitle(R.string.rate_item_title);
            dialog.setCommentInputEnabled(false);

            // Custom binding
            dialog.setStarColor(R.color.starColor);
            dialog.setNoteDescriptionTextColor(R.color.noteDescriptionTextColor);
            dialog.setTitleTextColor(R.color.titleTextColor);
            dialog.setDescriptionTextColor(R.color.contentTextColor);
            dialog.setWindowAnimation(R.style.MyDialogFadeAnimation);
            // Taps outside and the back button can't close the dialog, so the user must press one
            // of the three buttons, and each button updates the counter.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Show
            dialog.create(this).show();
        }
    }

    /**
     * Request code for the settings screens opened from the enable dialogs.
     */
    private static final int REQUEST_CODE_ENABLE_SETTINGS = 1280;

    /**
     * Replaced in setupScreen by the intent extra. maybeShowTutorial reads it.
     */
    boolean tutorialShown = true;

    @Override
    public void onWifiStateChanged(boolean enabled) {
        if (!enabled) {
            checkRequirements();
        }
    }

    // google billing class members
    public BillingClient billingClient;
    /**
     * Set true by a successful connection callback, either in onCreate or in buyProduct.
     */
    boolean billingReady = false;

    /**
     * Replaces current fragment with given one.
     * @param fragment - fragment that we should show.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // Logs the fragment's simple class name as the current screen, then replaces the
        // fragment_container contents. The back stack entry, named by tag, is added only when
        // addToBackStack is true.
        analytics.setCurrentScreen(this, fragment.getClass().getSimpleName(), null);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
    }

    /**
     * Set when a reward is earned and cleared after the "Ads removed!" snackbar is shown, so the
     * snackbar appears once per reward.
     */
    boolean adsRemoved = false;

    /**
     * Helper method for loading a rewarded Google ad.
     * @param resId - ad unit id.
     */
    public RewardedAd loadAd(final String resId, final Action onLoad) {
        // Starts an asynchronous load and returns the ad object at once, before loading finishes.
        // Both outcomes refresh the shop fragment's ad controls. onLoad runs only after a
        // successful load.
        final RewardedAd ad = new RewardedAd(this, resId);
        RewardedAdLoadCallback listener = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int error) {
                Toast.makeText(MainActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
                fragmentFactory.getShopFragment().enableDisableAds();
            }

            @Override
            public void onRewardedAdLoaded() {
                fragmentFactory.getShopFragment().enableDisableAds();
                onLoad.call();
            }
        };

        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest, listener);
        return ad;
    }


    /**
     * bannerAd is null when ads were never set up, so only the timestamp step runs then. Hiding
     * the banner stores the current time, which keeps shouldShowAd false for
     * persistDurationMillis.
     */
    private void setBannerVisible(boolean visibility) {
        if (bannerAd != null) {
            bannerAd.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (!visibility) {
            ImageUtils.setLastPromptTime(getApplicationContext(), System.currentTimeMillis());
        }
    }


    /**
     * Shows the tutorial if it has not been shown yet or if forced.
     */
    public void maybeShowTutorial(boolean force) {
        // Runs when the tutorial has not been shown or when forced. It fades the container with
        // toggleTutorial, adds the tutorial fragment, and stores the shown flag in preferences.
        if (!tutorialShown || force) {
            toggleTutorial();
            showTutorial();

            ImageUtils.saveBoolean(this, AppConstants.tutorialShownKey, true);
        }
    }

    /**
     * Shows tutorial dialogs.
     */
    public void showTutorial() {
        // Adds a TutorialFragment whose click listener hides the container again.
        final com.fenterix.remotecamera.Utils.TutorialFragment tutorialFragment = com.fenterix.remotecamera.Utils.TutorialFragment.newInstance(new TutorialClickListener(this));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.tutorial_container, tutorialFragment);
        fragmentTransaction.commit();

        // commit() is asynchronous, so the view pager is read after a one-second delay rather than
        // right after the commit.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tutorialFragment.getViewPager().setOffscreenPageLimit(3);
            }
        },  1000);
    }

    /**
     * Fades the tutorial container in when it is GONE, and fades it out otherwise. Each fade takes
     * 250 ms.
     */
    private void toggleTutorial() {
        final FrameLayout tutorialFrame = findViewById(R.id.tutorial_container);
        if (tutorialFrame.getVisibility() == View.GONE) {
            tutorialFrame.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(250);
            animation.setFillBefore(true);
            // fillAfter keeps the fully opaque end state after the fade-in finishes.
            animation.setFillAfter(true);
            tutorialFrame.startAnimation(animation);
        } else {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is set to GONE only when the fade-out ends; setting it earlier
                    // would hide the view before the fade could be seen.
                    tutorialFrame.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            tutorialFrame.startAnimation(animation);
        }
    }

    // explains the verbose device display and offers to enable it.
    public void showVerboseDialog() {
        // The dialog is cancelable. Only the OK button turns on the verbose display, through
        // setVerboseDisplay.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.verbose_devices_title));
        builder.setMessage(getResources().getString(R.string.verbose_devices_desc));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.album_ok), new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setVerboseDisplay(true);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.build().show();
    }


    RewardedAd rewardedAd;

    AdView bannerAd;
    public InterstitialAd interstitialAd;

    /**
     * Runs only when shouldShowAd allowed it in onCreate. Until then bannerAd stays null, which is
     * why setBannerVisible null-checks it. The banner is made visible only once an ad has loaded.
     */
    private void initBannerAd() {
        bannerAd = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Passed as onLoad by loadRewardedAd, so it runs after a successful load. It shows the
     * rewarded ad if it is loaded, otherwise a toast.
     */
    Action rewardCallback = new Action() {
        @Override
        public void call() {
            if (rewardedAd.isLoaded()) {
                RewardedAdCallback runnable = new RewardedAdCallback() {

                    @Override
                    public void onRewardedAdOpened() {}

                    @Override
                    public void onRewardedAdFailedToShow(int i) {}

                    @Override
                    public void onRewardedAdClosed() {
                        // The snackbar appears only if onUserEarnedReward fired before the ad
                        // closed. Closing without earning the reward shows nothing.
                        if (adsRemoved) {
                            findViewById(R.id.fragment_container);
                            Snackbar.make(findViewById(android.R.
                                    id.content), "Ads removed!", Snackbar.LENGTH_LONG).show();
                            adsRemoved = false;
                        }
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem item) {
                        // Earning the reward hides the banner, and through setBannerVisible also
                        // stores the prompt time that keeps ads off for later activity creates.
                        adsRemoved = true;
                        setBannerVisible(false);
                    }
                };
                rewardedAd.show(MainActivity.this, runnable);
            } else {
                Toast.makeText(MainActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Stores the premium flag that shouldShowAd, isBusy and the premium dialog read, updates the
     * shop screen, and hides the banner.
     */
    private void unlockPremium() {
        ImageUtils.saveBoolean(getApplicationContext(), "keyboughtcamera", true);
        fragmentFactory.getShopFragment().showCameraBought();
        setBannerVisible(false);
    }



    public void loadRewardedAd() {
        // The load completes asynchronously, and by then this field holds the returned ad that
        // rewardCallback reads.
        rewardedAd = loadAd("ca-app-pub-0000000000000000/0000000000", rewardCallback);
    }

        /**
         * Shows a thank-you toast, then opens the app's store listing for the given package in a
         * new task.
         */
        public void openMarket(String packageName) {
            Toast.makeText(this, R.string.rate_us, Toast.LENGTH_LONG).show();
            Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            rateApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rateApp);
        }

        /**
         * Setter method for peer manager callback as well as general method to discover peers.
         */
        public void setupPeerListener(final WifiDirectController manager) {
            // Replaces the controller's peer listener. onError calls this again after rebuilding
            // discovery.
            manager.setPeerListener(new PeerListener() {
                @Override
                public void onPeersUpdated(ArrayList<WifiP2pDevice> deviceList) {
                    // Rebuilds the shared list from scratch on each update, labelling each entry
                    // with the device's name.
                    peers.clear();
                    for(WifiP2pDevice device: deviceList) {
                        peers.add(new PeerItem(device.deviceName, device));
                    }

                    // The update may arrive on a thread other than the UI thread, so the device
                    // list is refreshed on the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() { // Update view in UI thread.
                        @Override
                        public void run() {
                            ((DeviceListFragment)fragmentFactory.getHomeFragment()).updateDeviceList(peers);
                        }
                    });
                }

                @Override
                public void onDiscoveryFailed() {
                    // Failures while Wi-Fi or location is off are ignored, because the enable
                    // dialogs and polling loop handle that case.
                    if (!isNetworkReady()) {
                        return;
                    }
                    Log.d(AppConstants.logTag, "Failed to retrieve list of peers. WiFi direct is not supported?");

                    logEvent("HardReset");
                    peerSearchFailures++;
                    // The first three failures reset the controller. From the fourth on, the
                    // indefinite error snackbar appears unless discovery had started and the
                    // device reports the Wi-Fi Direct feature. For example, a fourth failure with
                    // discoveryStarted false shows the snackbar.
                    if (peerSearchFailures <= 3) {
                        manager.reset();
                    } else if (!(manager.discoveryStarted && hasWifiDirect(getApplicationContext()))) {
                        logEvent("NotSupported");
                        Snackbar s = Snackbar.make(findViewById(android.R.
                                id.content), R.string.failed_peers_search, Snackbar.LENGTH_INDEFINITE);
                        s.setBackgroundTint(getResources().getColor(R.color.error));
                        s.show();
                    }
                }
            });
        }

        // returns true if wifi direct is supported, false otherwise.
        private boolean hasWifiDirect(Context context) {
            // Scans the system's feature list for the Wi-Fi Direct feature name, ignoring case.
            // Null entries and null names are skipped.
            FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
            for(FeatureInfo info: features) {
                if (info != null && info.name != null && info.name.equalsIgnoreCase("android.hardware.wifi.direct")) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Opens tab programmatically.
         * @param tab
         */
        public void openTab(BaseTabFragment tab) {
            // Opens the tab on the back stack, using its full class name as the entry tag, so the
            // back button returns to the previous screen.
            showFragment(tab, true, tab.getClass().getName());
        }

    @Override
    public void onTabAction(final BaseTabFragment tab, BaseTabFragment.TabAction action, Intent extra) {
        // CHECK_BACK updates the toolbar for the tab. CAMERA installs an empty ready callback.
        // SHOP installs a callback that opens the shop tab and then calls onStreamStarted, so the
        // callback is in place before the tab reacts.
        switch (action)
        {
            case CHECK_BACK:
                updateToolbar(tab);
                break;
            case CAMERA:
                tab.setReadyCallback(new BaseTabFragment.ReadyCallback() {
                    @Override
                    public void onReady() {
                    }
                });
                break;
            case SHOP:
                tab.setReadyCallback(new BaseTabFragment.ReadyCallback() {
                    @Override
                    public void onReady() {
                        openTab(fragmentFactory.getShopFragment());
                    }
                });
                tab.onStreamStarted();
                break;
            default:
                break;
        }
    }

    /**
     * On the home screen, the back button is hidden with INVISIBLE, which keeps its layout space,
     * and settings is restored, made clickable and faded in. On any other tab, settings is made
     * unclickable and faded to alpha 0 but left VISIBLE.
     */
    private void updateToolbar(BaseTabFragment tab) {
        if (backButton != null && settingsButton != null) {
            boolean isHomeScreen = tab instanceof DeviceListFragment;
            if (isHomeScreen) {
                backButton.setVisibility(View.INVISIBLE);
                settingsButton.setImageResource(R.drawable.ic_settings);
                settingsButton.setClickable(true);
            } else {
                settingsButton.setClickable(false);
                backButton.setVisibility(View.VISIBLE);
            }

            if (isHomeScreen) {
                settingsButton.animate().alpha(1.0f).setDuration(200);
                settingsButton.setVisibility(View.VISIBLE);
            } else {
                settingsButton.animate().alpha(0.0f).setDuration(200);
            }
        }
    }

    /**
     * Logs once the acknowledgement request returns, whatever its response code.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {
            Log.d(AppConstants.logTag, "Purchase acknowledged");
        }
    };

        /**
         * Sets visibility of verbose display and persists it in settings.
         * @param enabled - enabled flag.
         */
        public void setVerboseDisplay(boolean enabled) {
            // record event
            logEvent("VerboseDisplay" + enabled);
            // Saves the setting first, so the home list and the settings items read the new value
            // when they are refreshed.
            ImageUtils.putVerboseDisplay(getApplicationContext(), enabled);
            // update ui
            ((DeviceListFragment)fragmentFactory.getHomeFragment()).updateDeviceList(peers);
            ((SettingsFragment) fragmentFactory.getSettingsFragment()).populateSettingsItems();
        }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a purchase list acknowledges each purchase, which also unlocks premium.
        // USER_CANCELED only shows a toast. ITEM_ALREADY_OWNED unlocks premium without
        // acknowledging. Other response codes are ignored.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            Toast.makeText(this, "Purchase Successful", Toast.LENGTH_SHORT).show();
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "Purchase Cancelled", Toast.LENGTH_SHORT).show();
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(this, "Already Purchased", Toast.LENGTH_SHORT).show();
            unlockPremium();
        }
    }

    /**
     * Sends an acknowledgement only for purchases not yet acknowledged, as the billing library
     * expects. Premium is unlocked in both cases, so a purchase that was acknowledged earlier
     * still unlocks here.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        }
        unlockPremium();
    }

    /**
     * When setup has not succeeded, it reconnects and starts the purchase only after an OK result,
     * and shows a toast otherwise. When billing is ready, it starts the purchase at once.
     */
    public void buyProduct(final String id) {
        if (!billingReady) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        billingReady = true;
                        launchPurchase(id);
                    } else {
                        Toast.makeText(MainActivity.this, "Unable to start billing service. Please restart the application", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } else {
            launchPurchase(id);
        }
    }

    /**
     * Queries details for the single in-app product id. A null list shows a toast, an empty list
     * does nothing, and otherwise the billing flow opens for the first entry. The outcome reaches
     * onPurchasesUpdated through the listener set in onCreate.
     */
    private void launchPurchase(String id) {
        SkuDetailsParams.Builder query = SkuDetailsParams.newBuilder();
        query.setSkusList(Arrays.asList(id));
        query.setType("inapp");
        billingClient.querySkuDetailsAsync(query.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null) {
                    Toast.makeText(MainActivity.this, "Unable to start billing service. Please restart the application", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (skuDetailsList.size() > 0) {
                    BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder();
                    purchaseParams.setSkuDetails(skuDetailsList.get(0));
                    BillingFlowParams purchaseObject = purchaseParams.build();
                    billingClient.launchBillingFlow(MainActivity.this, purchaseObject);
                }

            }
        });
    }

    /**
     * Any rating sets the counter to 100, which stops both forced and unforced prompts. A 5-star
     * rating opens the store listing, and a lower rating shows a thank-you toast.
     */
    @Override
    public void onPositiveButtonClicked(int rate, String choice) {
        logEvent("RateApp" + rate);
        ImageUtils.saveInt(this, "rate_app_saycheese", 100);
        if (rate == 5) {
            openMarket(getPackageName());
        } else {
            Toast.makeText(getApplicationContext(), R.string.thanks, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "Later" adds one to the counter. For example, 4 becomes 5, after which only forced prompts
     * appear.
     */
    @Override
    public void onNeutralButtonClicked() {
        ImageUtils.saveInt(this, "rate_app_saycheese", ImageUtils.getInt(this, "rate_app_saycheese", 0) + 1);
    }

    /**
     * Cancel sets the counter to 100, the value that turns off every future rating prompt.
     */
    @Override
    public void onNegativeButtonClicked() {
        ImageUtils.saveInt(this, "rate_app_saycheese", 100);
    }
}
