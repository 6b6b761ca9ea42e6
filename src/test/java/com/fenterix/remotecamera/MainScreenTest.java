/*
 * Runs MainActivity as the app opens once the permissions are granted, with the Wi-Fi Direct
 * manager shadowed by P2pShadow. Tests fake the system's side by setting the shadow's peers and
 * connection info and sending the Wi-Fi Direct broadcasts themselves, then advance the main looper
 * with idle so the screen can react. The other phone's side of a connection is played with a real
 * RegistrationManager over loopback. launch keeps the start controller in a field so tearDown can
 * destroy it, which closes the registration server before the next test opens it again; tearDown
 * also resets BillingClient's test store.
 */
package com.fenterix.remotecamera;

import static com.fenterix.remotecamera.FirstRunTest.shownDialog;
import static com.fenterix.remotecamera.FirstRunTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.fenterix.remotecamera.Activities.CameraActivity;
import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.Fragments.DeviceListFragment;
import com.fenterix.remotecamera.Fragments.SettingsFragment;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;
import com.fenterix.remotecamera.Utils.TutorialFragment;

import app.callback.ConnectionCallback;
import app.connection.SettingsSnapshot;
import app.network.RegistrationManager;
import app.wifi.direct.P2pShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * MainActivity from the app's start with the permissions: the device list, connecting, the
 * dialogs and the toolbar. The other phone is played over loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pShadow.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null before launch and after a test that destroys its own controllers; tearDown skips it
     * then.
     */
    private ActivityController<? extends Activity> start;
    private MainActivity main;

    @After
    public void tearDown() {
        // Clears any catalog a test set, so it does not carry into the next test.
        BillingClient.resetTestStore();
        if (start != null) {
            // closes the registration server on its fixed port
            start.pause().stop().destroy();
        }
    }

    private void launch() throws Exception {
        // With true, the start ends on MainActivity, which the cast below relies on.
        start = AppStart.start(true);
        main = (MainActivity) start.get();
    }

    private static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private P2pShadow p2p() {
        // The P2pShadow behind the app's WifiP2pManager, through which tests set peers, connection
        // info and failures.
        return Shadow.extract(app.getSystemService(Context.WIFI_P2P_SERVICE));
    }

    /** The system finds these phones and broadcasts that the peers changed. */
    private void peersFound(String... names) {
        ArrayList<WifiP2pDevice> devices = new ArrayList<>();
        for (String name : names) {
            WifiP2pDevice device = new WifiP2pDevice();
            device.deviceName = name;
            // Addresses come from the position in this call's list: the first device ends in 00
            // and the second in 01, and each call starts again at 00.
            device.deviceAddress = "aa:bb:cc:dd:ee:0" + devices.size();
            devices.add(device);
        }
        // The list is swapped in before the broadcast, so it is in place when the app reacts.
        ReflectionHelpers.setField(p2p(), "peers", new WifiP2pDeviceList(devices));
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        // 300 ms of looper time lets the app act on the broadcast before cards are counted.
        idle(300);
    }

    /** The system's broadcast of the Wi-Fi Direct connection's state. */
    private void connectionChanged(boolean connected) {
        // A Wi-Fi Direct NetworkInfo that is available and CONNECTED or DISCONNECTED as asked,
        // with subtype 0.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance takes no type name, so it is set by reflection.
        ReflectionHelpers.setField(info, "mTypeName", "WIFI_P2P");
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info));
        idle(0);
    }

    private int cards() {
        // The adapter's count covers every card, including those not laid out.
        return ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount();
    }

    private View connectButton() {
        // The connect button of the first laid-out card; the tests that call it have a single
        // peer.
        return ((ViewPager) main.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.btn_connect);
    }

    private boolean showing(int text) {
        // Searches every text in the activity's window, shown or hidden; dialogs have windows of
        // their own and are not searched here.
        return texts(main.getWindow().getDecorView()).contains(main.getString(text));
    }

    @Test
    public void foundPeersGetCardsThatGoWhenThePeerVanishes() throws Exception {
        launch();
        peersFound("Bob##");
        assertEquals(1, cards());
        // The searching label goes away while there is a card.
        assertEquals(View.GONE, main.findViewById(R.id.tv_searching_devices).getVisibility());

        // An empty scan removes the card and brings the searching label back.
        peersFound();
        assertEquals(0, cards());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_searching_devices).getVisibility());

        // Cleared by hand, so the assertion below shows that the refresh button started discovery
        // again.
        main.peerManager.discoveryStarted = false;
        main.findViewById(R.id.refreshFab).performClick();
        idle(0);
        assertTrue(main.peerManager.discoveryStarted);

        // a phone without the app's mark gets a card once verbose display is on
        peersFound("Printer");
        assertEquals(0, cards());
        // Tapping the searching label offers verbose display in a dialog.
        main.findViewById(R.id.tv_searching_devices).performClick();
        shownDialog(main.getString(R.string.verbose_devices_title)).findViewById(R.id.button_positive).performClick();
        idle(300);
        assertTrue(ImageUtils.isVerboseEnabled(app));
        assertEquals(1, cards());
    }

    @Test
    public void locationOrWifiOffShowsItsDialogUntilItIsOn() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before launch, so the location dialog comes up as the screen starts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        Dialog locationDialog = shownDialog(main.getString(R.string.enable_location));
        // The dialog is still up after a second of looper time while location stays off.
        idle(1000);
        assertTrue(locationDialog.isShowing());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The screen notices GPS is back on within 500 ms without any broadcast from the test, and
        // closes the dialog.
        idle(500);
        assertFalse(locationDialog.isShowing());
        // discovery, which could not start without location, starts now
        assertTrue(main.peerManager.discoveryStarted);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off and the P2P-disabled broadcast sent; its dialog comes up within a
        // second.
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        idle(1000);
        Dialog wifiDialog = shownDialog(main.getString(R.string.enable_wifi));
        wifi.setWifiEnabled(true);
        // Switching Wi-Fi back on closes the dialog within 500 ms of looper time, with no further
        // broadcast sent by the test.
        idle(500);
        assertFalse(wifiDialog.isShowing());
    }

    @Test
    public void connectRegistersWithThePeerAndOpensTheCamera() throws Exception {
        launch();
        peersFound("Bob##");
        connectButton().performClick();
        idle(0);

        // the system forms the group, this phone its owner
        WifiP2pInfo group = new WifiP2pInfo();
        group.groupFormed = true;
        group.isGroupOwner = true;
        // The group owner's address is loopback, so the registration below reaches the server in
        // this process.
        group.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        // The connection info is set for the channel that MainActivity's peer manager holds.
        p2p().setConnectionInfo(ReflectionHelpers.getField(main.peerManager, "channel"), group);
        // The connected broadcast is what makes the screen act on the group just formed.
        connectionChanged(true);

        // the other phone, the group's client, registers with this one
        new RegistrationManager(new ConnectionCallback() {
            public void onConnected(boolean owner, boolean camera, InetAddress address, SettingsSnapshot settings, boolean busy) { }
            public void onError(Exception error) { }
            public boolean isBusy() { return false; }
            public SettingsSnapshot getSettings() { return new SettingsSnapshot(); }
            public void reset() { }
        }).connectToRemote(group.groupOwnerAddress, true);
        // Registration runs on other threads, so the test polls up to 100 rounds of 50 ms, about
        // five seconds. Each round runs the looper until an activity start is queued; peek leaves
        // it in the queue.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }

        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The peer address travels in the intent as a Serializable InetAddress.
        assertEquals(group.groupOwnerAddress, camera.getSerializableExtra(AppConstants.peerAddressKey));
        assertTrue(camera.getBooleanExtra(AppConstants.isGroupOwnerKey, false));
        // the phone that tapped connect works the controls, the other films
        assertFalse(camera.getBooleanExtra(AppConstants.isCameraKey, true));
        // The settings extra matches, byte for byte, the message form of the stored settings.
        assertTrue(Arrays.equals(SettingsSnapshot.toMessage(ImageUtils.loadSettings(app)).toByteArray(),
                camera.getByteArrayExtra("settings")));
        // Nothing was bought, so the purchase flag passed on is false.
        assertFalse(camera.getBooleanExtra("keyboughtcamera", true));
    }

    @Test
    public void secondTapIsBusyAndTheTimeoutStartsOver() throws Exception {
        launch();
        peersFound("Bob##");
        connectButton().performClick();
        idle(0);
        connectButton().performClick();
        idle(0);
        // A second tap while the first connect is pending shows the busy message.
        assertTrue(showing(R.string.device_busy));

        // Running the looper past connectTimeout makes the first attempt time out.
        idle(AppConstants.connectTimeout);
        // Cleared by hand, so the assertion below shows that discovery restarts after the failure.
        main.peerManager.discoveryStarted = false;
        // the system answers the cancelled connect: no connection
        connectionChanged(false);
        idle(0);
        assertTrue(showing(R.string.failed_connecting));
        assertTrue(main.peerManager.discoveryStarted);

        peersFound("Bob##");
        connectButton().performClick();
        idle(0);
        // After the failure, a new tap is not treated as busy, so the pending state was reset.
        assertFalse(showing(R.string.device_busy));
    }

    @Test
    public void failedConnectEmptiesTheListAndStartsOver() throws Exception {
        launch();
        peersFound("Bob##");
        // The shadow fails the next WifiP2pManager action, here the connect, with ERROR.
        p2p().setNextActionFailure(WifiP2pManager.ERROR);
        main.peerManager.discoveryStarted = false;
        connectButton().performClick();
        idle(0);

        assertTrue(showing(R.string.failed_connecting));
        // The failure empties the card list as well as showing the message.
        assertEquals(0, cards());
        assertTrue(main.peerManager.discoveryStarted);
    }

    @Test
    public void premiumOnTheSecondAndSixthLaunchRateOnTheFifth() throws Exception {
        // One priced product in the test store, so the premium dialog has something to sell.
        BillingClient.setTestCatalog(Collections.singletonMap("unlock_camera_features", "2.99"));
        // the first launch asked for the permissions; the launches with them count from 2
        StringBuilder seen = new StringBuilder();
        // Each round is a separate launch sharing the stored preferences, so each launch sees the
        // counts the earlier ones left.
        for (int launch = 2; launch <= 6; launch++) {
            // The dialog count is taken before the launch, so only the dialogs this launch showed
            // are examined.
            int before = ShadowDialog.getShownDialogs().size();
            launch();
            for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
                String texts = texts(dialog.getWindow().getDecorView());
                // Appends a marker for each premium or rating dialog, so the final string lists
                // what each launch showed, in order.
                seen.append(texts.contains(main.getString(R.string.premium_title)) ? " premium" + launch : "")
                        .append(texts.contains(main.getString(R.string.rate_item_title)) ? " rate" + launch : "");
            }
            if (launch == 6) {
                // "get it" starts the purchase, which the store leaves unpaid
                shownDialog(main.getString(R.string.premium_title)).findViewById(R.id.button_positive).performClick();
                idle(0);
                assertEquals("Purchase Cancelled", ShadowToast.getTextOfLatestToast());
                assertFalse(ImageUtils.getBoolean(app, "keyboughtcamera", false));
            }
            // Each launch is destroyed before the next, which closes the registration server so
            // the next launch can open its port.
            start.pause().stop().destroy();
        }
        // Cleared so tearDown does not destroy the last controller a second time.
        start = null;
        // Premium appears on launches 2 and 6 only, and the rating request on launch 5 only.
        assertEquals(" premium2 rate5 premium6", seen.toString());
    }

    @Test
    public void rateAnswersAreKeptAndFiveStarsOpensTheMarket() throws Exception {
        // Storing timeInApp as 4 before launch brings up the rating dialog on this launch.
        ImageUtils.saveInt(app, "timeInApp", 4);
        launch();
        // button3 is the AlertDialog's neutral button; that answer stores 1 and asks again later.
        shownDialog(main.getString(R.string.rate_item_title)).findViewById(android.R.id.button3).performClick();
        idle(0);
        assertEquals(1, ImageUtils.getInt(app, "rate_app_saycheese", 0));

        // a camera session ended: the main screen comes back and asks again
        app.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(AppConstants.shouldDisconnectKey, true).commit();
        // Pausing and resuming with shouldDisconnect stored plays the return from a camera
        // session.
        start.pause().resume();
        idle(500);
        Dialog rate = shownDialog(main.getString(R.string.rate_item_title));
        // The first RatingBar in the dialog is set to five stars before the positive button is
        // pressed.
        FirstRunTest.find(rate.getWindow().getDecorView(), RatingBar.class, null).setRating(5);
        rate.findViewById(android.R.id.button1).performClick();
        idle(0);
        // A five-star answer stores 100 and opens the store page for this package.
        assertEquals(100, ImageUtils.getInt(app, "rate_app_saycheese", 0));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsOpensItsTabAndBackComesHome() throws Exception {
        launch();
        View back = main.findViewById(R.id.back);
        View settings = main.findViewById(R.id.settings);
        settings.performClick();
        idle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The settings icon stops taking clicks while its tab is shown and takes them again after
        // back.
        assertFalse(settings.isClickable());

        back.performClick();
        idle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DeviceListFragment);
        // Back is made INVISIBLE rather than GONE, so it keeps its place in the toolbar.
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertTrue(settings.isClickable());
    }

    @Test
    public void skipHidesTheTutorialAndTheHelpIconShowsItAgain() throws Exception {
        launch();
        ViewGroup tutorial = main.findViewById(R.id.tutorial_container);
        // Even on a launch with the permissions already granted, the main screen shows the
        // tutorial until it is skipped.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        FirstRunTest.find(tutorial, TextView.class, "Skip").performClick();
        idle(1000);
        assertEquals(View.GONE, tutorial.getVisibility());

        // The help icon brings the tutorial fragment back into the same container.
        main.findViewById(R.id.bottom_help).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tutorial_container) instanceof TutorialFragment);
    }

}
