/*
 * Runs one side of a two-phone camera session. It reads the role, peer address and initial
 * settings from the launching intent. It then creates a ConnectionManager that either starts a
 * server (host) or connects to the peer, and shows CameraFragment on the host or
 * CameraStreamFragment on the other side. Network events arrive through connectionListener, which
 * mostly forwards them to whichever camera fragment is visible. Settings changes are shown locally
 * first and rolled back if the peer refuses them or the send fails, while activity pause and
 * resume are passed on to the peer. Play Billing is connected on creation so that a purchase can
 * unlock the camera.
 */
package com.fenterix.remotecamera.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.camera.command.CameraCommand;
import app.callback.BaseController;
import app.callback.ResponseCallback;
import app.connection.ConnectionManager;
import app.connection.SettingsSnapshot;
import app.camera.Frame;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.protobuf.InvalidProtocolBufferException;
import com.fenterix.remotecamera.Fragments.BaseCameraFragment;
import com.fenterix.remotecamera.Fragments.CameraFragment;
import com.fenterix.remotecamera.Fragments.CameraStreamFragment;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;
import com.fenterix.remotecamera.Utils.OrientationHelper;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class CameraActivity extends LocalizedActivity implements PurchasesUpdatedListener {

    /**
     * True when this device shows the local camera rather than the remote stream; read from the
     * intent in onCreate and flipped by onRolesSwapped, which also swaps the shown fragment.
     */
    boolean isHost;

    /**
     * In app purchase
     */
    public boolean boughtCamera = false;
    /**
     * Set only after a billing setup call reports OK; while it is false, requestPurchase opens a
     * new billing connection before launching a purchase.
     */
    boolean billingReady = false;
    public BillingClient billingClient;
    public FirebaseAnalytics analytics;

    /**
     * Dialogs to notify user for actions
     **/
    MaterialDialog exitDialog, disconnectDialog;

    /**
     * Connection information
     **/
    public ConnectionManager connection;
    /**
     * Peer address read from the intent; every connect, pause, resume, disconnect and settings
     * send targets it.
     */
    public InetAddress deviceAddress;

    /**
     * Last settings the peer accepted. sendSettings copies it before showing new values, so a
     * refusal can restore the copy.
     */
    public SettingsSnapshot settings;

    /**
     * Degrees set from the last orientation event: landscape 0, portrait 90, reversed portrait
     * -90, reversed landscape -180. Any other orientation leaves the previous value.
     */
    public int rotation = 0;

    /**
     * Reflects the first-run flag read from preferences in onCreate, defaulting to true when it
     * was never stored.
     */
    public boolean tutorialPending = false;

    /**
     * Lets onResume tell a return from onPause apart from the first resume after onCreate, so a
     * resume is sent to the peer only after a real pause.
     */
    boolean wasPaused = false;

    private OrientationHelper orientationHelper;

    /**
     * Records the purchase in memory and in preferences, then sends a copy of the current settings
     * with cameraId set to 0. Working on a copy leaves this.settings unchanged until the peer
     * accepts the change.
     */
    private void unlockCamera() {
        boughtCamera = true;
        ImageUtils.saveBoolean(getApplicationContext(), "keyboughtcamera", true);
        SettingsSnapshot modified = new SettingsSnapshot(settings);
        modified.cameraId = 0;
        sendSettings(modified);
    }

    /**
     * Receives connection events and mostly forwards them to the visible camera fragment.
     * onPeerPaused, onPeerResumed, onRolesSwapped, onConnectionError and onExit post their UI work
     * to the main looper; the other callbacks call fragments directly on the caller's thread.
     */
    BaseController connectionListener = new BaseController() {
        @Override
        public boolean isIdle() {
            BaseCameraFragment fragment = getVisibleFragment();
            if (fragment != null) {
                return fragment.isIdle();
            }
            return false;
        }

        @Override
        public void markRecording() {
            // Looks up only the local camera fragment by tag, without checking visibility; when no
            // such fragment exists, nothing happens.
            Fragment fragment = findFragment(AppConstants.cameraFragmentTag);
            if (fragment != null) {
                ((CameraFragment)fragment).markRecording();
            }
        }

        @Override
        public void onPeerPaused() {
            // Visibility is checked again inside the posted task, so a fragment hidden in the
            // meantime is not paused.
            new Handler(Looper.getMainLooper()).post(() -> {
                BaseCameraFragment fragment = getVisibleFragment();
                if (fragment != null && fragment.isVisible()) {
                    fragment.setPaused(true);
                }
            });
        }

        @Override
        public void onPeerResumed() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BaseCameraFragment fragment = getVisibleFragment();
                    if (fragment != null) {
                        fragment.setPaused(false);
                    }
                }
            });
            // Runs at once on the calling thread, not inside the posted task. It reconnects to the
            // peer unless the connection's own paused flag is set.
            if (!connection.paused) {
                connection.getSession().connect(deviceAddress);
            }
        }

        @Override
        public void onRolesSwapped() {
            // The role flag and the fragment swap happen together on the main looper, so
            // showCameraFragment always sees the new role.
            new Handler(Looper.getMainLooper()).post(() -> {
                isHost = !isHost;
                showCameraFragment(isHost);
            });
        }

        @Override
        public void setFrame(Frame frame) {
            // Frames go only to the stream fragment, found by tag; if it is absent the frame is
            // dropped.
            Fragment fragment = findFragment(AppConstants.remoteShutterFragmentTag);
            if (fragment != null) {
                ((CameraStreamFragment)fragment).onImageCaptured(frame);
            }
        }

        // When stop is true the visible fragment stops recording, otherwise it starts; the request
        // is ignored when no fragment is visible.
        @Override
        public void onVideoRequest(boolean stop) {
            BaseCameraFragment fragment = getVisibleFragment();
            if (fragment != null) {
                if (stop) {
                    fragment.stopRecording();
                } else {
                    fragment.startRecording();
                }
            }
        }

        @Override
        public void onConnectionError(Exception e) {
            // Stops the connection straight away, then finishes on the main thread; onDestroy will
            // call stop on the same manager afterwards.
            e.printStackTrace();
            connection.stop();
            new Handler(Looper.getMainLooper()).post(() -> finish());
        }

        /**
         * Exit action listener.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void onExit(boolean showDialogs) {
            // showDialogs true opens the non-cancelable exit dialog, whose only button stops the
            // connection and finishes; false finishes directly.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (showDialogs) {
                        exitDialog.show();
                    } else {
                        finish();
                    }
                }
            });
        }

        @Override
        public void setSettings(SettingsSnapshot snapshot) {
            // Incoming settings are applied to the visible fragment only; this.settings is not
            // updated from them.
            if (getVisibleFragment() != null) {
                applySettings(snapshot);
            }
        }
    };

    /**
     * Shared callback for requests whose reply only needs checking. A failed response or an error
     * is just logged, with no rollback.
     */
    public ResponseCallback responseListener = new ResponseCallback() {
        @Override
        public void onSuccess(CameraCommand response) {
            if (!ImageUtils.isSuccessResponse(response)) {
                Log.d(AppConstants.logTag, "Not good response data");
            }
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            Log.d(AppConstants.logTag, "Error occurred while request sending");
        }
    };

    /**
     * Short snackbar on the content view, tinted with the error colour; sendSettings shows it when
     * the peer refuses a change or the send fails.
     */
    public void showBusyMessage() {
        Snackbar busySnackbar = Snackbar
                .make(findViewById(android.R.id.content), R.string.device_busy, Snackbar.LENGTH_SHORT);
        busySnackbar.setBackgroundTint(getResources().getColor(R.color.error));
        busySnackbar.show();
    }


    /**
     * Both volume keys act as a shutter: on key release the visible fragment's markRecording runs.
     * Returning true for both the press and the release consumes them, so the system volume does
     * not change.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    BaseCameraFragment fragment = getVisibleFragment();
                    if (fragment != null) {
                        fragment.markRecording();
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the cancelable disconnect dialog, whose disconnect
        // button asks the connection to disconnect from the peer.
        disconnectDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // The billing client reports purchases to this activity through onPurchasesUpdated;
        // enablePendingPurchases is required by the billing library before build.
        BillingClient.Builder purchasesBuilder = BillingClient.newBuilder(this);
        purchasesBuilder.enablePendingPurchases();
        purchasesBuilder.setListener(this);
        billingClient = purchasesBuilder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any result other than OK leaves billingReady false, so the first purchase
                // request will try to connect again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingReady = true;
                }
            }
        });
        /**
         * Application dialogs
         */
        setupDialogs();
        // The first-run flag is cleared only when the activity opens on the non-host side; a
        // device that opens as host keeps the flag set for its next launch.
        tutorialPending = ImageUtils.getBoolean(getApplicationContext(), AppConstants.isFirstTimeKey, true);
        if (tutorialPending && !getIntent().getBooleanExtra(AppConstants.isCameraKey, false)) {
            ImageUtils.saveBoolean(getApplicationContext(), AppConstants.isFirstTimeKey, false);
        }

        boolean isGroupOwner;
        Intent intent = getIntent();
        isGroupOwner = intent.getBooleanExtra(AppConstants.isGroupOwnerKey, false);
        // Serializable extra holding the peer's InetAddress; getSerializableExtra gives null when
        // the extra is absent.
        deviceAddress = (InetAddress) intent.getSerializableExtra(AppConstants.peerAddressKey);
        isHost = intent.getBooleanExtra(AppConstants.isCameraKey, false);
        // On entry the purchase state is taken from the intent extra, not read back from
        // preferences.
        boughtCamera = intent.getBooleanExtra("keyboughtcamera", false);
        try {
            // Initial settings arrive as a serialized CameraCommand byte array. A protobuf parse
            // error falls back to default settings and carries on. Any other RuntimeException also
            // uses defaults, but shows an error dialog and returns early.
            CameraCommand command = CameraCommand.parseFrom(intent.getByteArrayExtra("settings"));
            settings = SettingsSnapshot.fromMessage(command);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            settings = ImageUtils.defaultSettings();
        } catch (RuntimeException e) {
            settings = ImageUtils.defaultSettings();
            MaterialDialog.Builder builder = new MaterialDialog
                    .Builder(this);
            builder
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage("Please make sure both phones are updated with the latest version!")
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.disconnect), R.drawable.ic_delete, new
                            AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (connection != null) {
                                        connection.disconnect(deviceAddress);
                                    }
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_close, new
                            AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            MaterialDialog commandDialog = builder.build();
            commandDialog.show();
            // Returning here leaves connection and orientationHelper null, and no fragment is
            // shown; onPause, onResume and onDestroy check both for null before use.
            return;
        }


        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, CameraActivity.class.getSimpleName(), null);

        // Stores in preferences that a disconnect is due and whether this device is the group
        // owner, before the session starts.
        saveCameraPreferences(isGroupOwner);
        // The manager reports every network event to connectionListener; bindHandler is called
        // before the session is started.
        connection = new ConnectionManager(connectionListener);
        connection.bindHandler();
        // The host waits for the peer by starting a server, while the other side connects to the
        // address taken from the intent.
        if (isHost) {
            connection.getSession().startServer();
        } else {
            connection.getSession().connect(deviceAddress);
        }

        showCameraFragment(isHost);

        /**
         * Enable orientation listener
         */
        orientationHelper = new OrientationHelper(getApplicationContext(), 10,
                new OrientationHelper.Listener() {
                    @Override
                    public void onOrientationChanged(OrientationHelper.Orientation orientation) {
                        switch (orientation) {
                            case REVERSED_LANDSCAPE:
                                rotation = -180;
                                break;
                            case REVERSED_PORTRAIT:
                                rotation = -90;
                                break;
                            case LANDSCAPE:
                                rotation = 0;
                                break;
                            case PORTRAIT:
                                rotation = 90;
                                break;
                            default:
                                break;
                        }
                        BaseCameraFragment fragment = getVisibleFragment();
                        if (fragment != null) {
                            fragment.applyOrientation(orientation);
                        }
                    }
                });
        orientationHelper.enable();
    }

    @Override
    protected void onDestroy() {
        // Stops the connection and orientation updates; either may be null after the early return
        // in onCreate.
        super.onDestroy();
        if (connection != null) {
            connection.stop();
        }
        if (orientationHelper != null) {
            orientationHelper.disable();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the peer this side is paused and sets wasPaused, so the next onResume sends a
        // resume.
        wasPaused = true;
        if (connection != null) {
            connection.pause(deviceAddress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate sees wasPaused false, so no resume is sent for the
        // initial start.
        if (wasPaused && connection != null) {
            connection.resume(deviceAddress);
        }
        wasPaused = false;
    }

    /**
     * apply writes the two values asynchronously: the disconnect-pending flag and the group-owner
     * role from the intent.
     */
    private void saveCameraPreferences(boolean hostWiFiAP) {
        Context context = getApplicationContext();
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = context.getSharedPreferences(
                AppConstants.prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(AppConstants.shouldDisconnectKey, true);
        editor.putBoolean(AppConstants.groupOwnerKey, hostWiFiAP);

        editor.apply();
    }

    /**
     * Reuses a fragment already held under the role's tag, or creates one, then replaces the
     * container content with it. After a role swap this switches between CameraFragment and
     * CameraStreamFragment.
     */
    private void showCameraFragment(boolean isCamera) {
        FragmentTransaction transaction;
        String tag;
        Fragment fragment;
        if (isCamera) {
            tag = AppConstants.cameraFragmentTag;
        } else {
            tag = AppConstants.remoteShutterFragmentTag;
        }
        fragment = findFragment(tag);
        if (fragment == null) {
            if (isCamera) {
                fragment = new CameraFragment();
            } else {
                fragment = new CameraStreamFragment();
            }
        }
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.camera_fragment_container, fragment, tag);
        transaction.commit();
    }

    private Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Setup dialogs for current activity
     */
    private void setupDialogs() {
        // Builds both dialogs once. exitDialog is shown by onExit, cannot be cancelled, and its
        // only button stops the connection and finishes. disconnectDialog is shown by back and can
        // be cancelled.
        MaterialDialog.Builder builder;
        builder = new MaterialDialog.Builder(this);
        builder
                .setTitle(getResources().getString(R.string.remote_disconnected))
                .setMessage(getResources().getString(R.string.disconnect_desc))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.exit), R.drawable.ic_close, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (connection != null) {
                            connection.stop();
                        }
                        finish();
                    }
                });
        exitDialog = builder.build();

        builder = new MaterialDialog.Builder(this);
        builder
                .setTitle(getResources().getString(R.string.exit_question))
                .setMessage(getResources().getString(R.string.exit_question_desc))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.disconnect), R.drawable.ic_delete, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Disconnecting only asks the connection to disconnect; this dialog does
                        // not finish the activity itself.
                        if (connection != null) {
                            connection.disconnect(deviceAddress);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_close, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        disconnectDialog = builder.build();
    }

    /**
     * Checks the stream fragment first, then the camera fragment, and returns the first that
     * exists and is visible. When neither is visible it logs and returns null. Fragments under
     * both tags must extend BaseCameraFragment for the casts.
     */
    private BaseCameraFragment getVisibleFragment() {
        BaseCameraFragment cameraStreamFragment = (BaseCameraFragment) findFragment(AppConstants.remoteShutterFragmentTag);
        BaseCameraFragment cameraFragment = (BaseCameraFragment) findFragment(AppConstants.cameraFragmentTag);
        if (cameraStreamFragment != null && cameraStreamFragment.isVisible()) {
            return cameraStreamFragment;
        } else if (cameraFragment != null && cameraFragment.isVisible()) {
            return cameraFragment;
        }
        Log.d(AppConstants.logTag, "can't get visible camera");
        return null;
    }

    /**
     * Forwards to the visible fragment only and leaves this.settings unchanged, which lets
     * sendSettings use it for rollbacks.
     */
    public void applySettings(SettingsSnapshot snapshot) {
        BaseCameraFragment fragment = getVisibleFragment();
        if (fragment != null) {
            fragment.applySettings(snapshot);
        }
    }

    /**
     * The new settings are shown locally at once, and this.settings is replaced only when the peer
     * answers with a success response. On a failed response or an error, the busy snackbar appears
     * and the saved copy is applied again. Example: changing cameraId from 1 to 0 shows camera 0
     * at once; if the peer refuses, the fragment returns to 1 and settings still holds 1.
     */
    public void sendSettings(SettingsSnapshot settings) {
        SettingsSnapshot oldSettings = new SettingsSnapshot(this.settings);
        applySettings(settings);
        connection.sendSettings(deviceAddress, settings, new ResponseCallback() {
            @Override
            public void onSuccess(CameraCommand response) {
                if (ImageUtils.isSuccessResponse(response)) {
                    CameraActivity.this.settings = settings;
                } else {
                    showBusyMessage();
                    applySettings(oldSettings);
                }
            }

            @Override
            public void onError(Exception e) {
                showBusyMessage();
                applySettings(oldSettings);
            }
        });
    }

    /**
     * Picks where captures are saved. On Android 10 (Q) and later it uses the first app-specific
     * external Pictures directory, otherwise the shared public Pictures directory, each with a
     * fixed subfolder. The result of mkdir is ignored; if no external directory was returned, or
     * the folder still does not exist, the app's internal files directory is used instead.
     */
    public static File getSaveDirectory(Context context) {
        File saveTo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File[] appFolders = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_PICTURES);
            if (appFolders.length > 0) {
                File directory = appFolders[0];
                saveTo = new File(directory, "SayCheese");
                saveTo.mkdir();
            }

        } else {
            String directory = Environment.getExternalStoragePublicDirectory(Environment
                    .DIRECTORY_PICTURES)
                    + File.separator + "SayCheese";
            saveTo = new File(directory);
            saveTo.mkdir();
        }
        if (saveTo == null || !saveTo.exists()) {
            return context.getApplicationContext().getFilesDir();
        }
        return saveTo;
    }

    /**
     * Queries details for a single in-app SKU and launches the purchase flow with the first
     * result. A null list shows a toast, and an empty list does nothing.
     */
    private void launchPurchase(String sku) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(Arrays.asList(sku));
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null) {
                    Toast.makeText(CameraActivity.this, "Unable to start billing service. Please restart the application", Toast.LENGTH_SHORT).show();
                } else if (skuDetailsList.size() > 0){
                    BillingFlowParams.Builder launchBuilder = BillingFlowParams.newBuilder();
                    launchBuilder.setSkuDetails(skuDetailsList.get(0));
                    BillingFlowParams response = launchBuilder.build();
                    billingClient.launchBillingFlow(CameraActivity.this, response);
                }
            }
        });
    }
    /**
     * Handles purchase results from the billing client. With OK, each purchase goes through
     * handlePurchase. ITEM_ALREADY_OWNED unlocks directly without acknowledging. Any other code
     * does nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Toast.makeText(this, "Purchase Successful", Toast.LENGTH_SHORT).show();
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "Purchase Cancelled", Toast.LENGTH_SHORT).show();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(this, "Already Purchased", Toast.LENGTH_SHORT).show();
            unlockCamera();
        }
    }

    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d(AppConstants.logTag, "Purchase acknowledged");
        }
    };

    /**
     * Only purchases in the PURCHASED state unlock, so pending ones return here. An unacknowledged
     * purchase is acknowledged asynchronously, but unlockCamera runs at once without waiting for
     * that result.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams =
                    AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
        }
        unlockCamera();
    }
    /**
     * If no setup has succeeded yet, reconnects and launches the purchase once setup reports OK,
     * or shows a toast otherwise. When billing is already ready, the purchase launches at once.
     */
    public void requestPurchase(String sku) {
        if (!billingReady) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        billingReady = true;
                        launchPurchase(sku);
                    } else {
                        Toast.makeText(CameraActivity.this, "Unable to start billing service. Please restart the application", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            launchPurchase(sku);
        }
    }
}
