/*
 * Drives MainActivity's tab fragments with the Wi-Fi Direct manager shadowed by P2pShadow. setUp
 * grants every required permission before building the activity, so it starts on the device list,
 * and gives it a second of looper time. Tests feed peers straight to DeviceListFragment, click the
 * bottom bar and the settings rows, and check which fragment sits in fragment_container and what
 * the stored settings hold.
 */
package com.fenterix.remotecamera.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.Activities.PermissionsActivity;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.ImageUtils;

import app.ui.PeerItem;
import app.wifi.direct.P2pShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The tabs of MainActivity: the device list's peer cards, the way from it to the shop, and the
 * settings list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pShadow.class)
public class TabFragmentsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Granted before the activity is built, so its start already sees the permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsActivity.REQUIRED_PERMISSIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        // closes the registration server the screen opened on its fixed port
        controller.pause().stop().destroy();
    }

    private Fragment shownTab() {
        // The tab on screen is whichever fragment fragment_container holds.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static PeerItem peer(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        // The item carries the raw device name, mark included; the list decides what to display.
        return new PeerItem(name, device);
    }

    @Test
    public void onlyPhonesWithTheAppMarkGetACardUnlessVerbose() {
        DeviceListFragment list = (DeviceListFragment) shownTab();
        ArrayList<PeerItem> peers = new ArrayList<>();
        peers.add(peer("Printer", "aa:00"));
        // Only the second name ends in ##. Without verbose display it alone gets a card, and its
        // card shows the name without the ##.
        peers.add(peer("Alice##", "aa:01"));

        list.updateDeviceList(peers);
        ViewPager pager = list.getView().findViewById(R.id.viewPager);
        // Lets the pager lay out its page, so child 0 exists when it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getAdapter().getCount());
        TextView name = pager.getChildAt(0).findViewById(R.id.tv_peer_name);
        assertEquals("Alice", name.getText().toString());

        // With verbose display on, the same two peers both get cards, and the count is read with
        // no looper time passed.
        ImageUtils.putVerboseDisplay(activity, true);
        list.updateDeviceList(peers);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void shopIconOpensTheShopOnceTheListHasLeft() {
        View back = activity.findViewById(R.id.back);
        assertNotEquals(View.VISIBLE, back.getVisibility());

        activity.findViewById(R.id.bottom_shop).performClick();
        // Right after the click the list is still shown, because it first plays its leave
        // animation.
        assertTrue(shownTab() instanceof DeviceListFragment);

        // the list's leave animation takes 300 ms
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shownTab() instanceof ShopFragment);
        assertEquals(View.VISIBLE, back.getVisibility());
    }

    @Test
    public void soundRowSwitchesTheStoredSound() {
        activity.findViewById(R.id.settings).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView rows = shownTab().getView().findViewById(R.id.lvAbout);
        // Read before the click, so the test holds whichever value the stored settings start with.
        boolean soundBefore = ImageUtils.loadSettings(activity).soundEnabled;

        // third row: sound
        rows.performItemClick(null, 2, 2);
        // Runs what the row click posts before the stored value is read.
        ShadowLooper.idleMainLooper();

        assertEquals(!soundBefore, ImageUtils.loadSettings(activity).soundEnabled);
        // A row freshly built by the adapter shows that the switch reflects the stored value and
        // not only the clicked view's state.
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals(!soundBefore, ((SwitchCompat) row.findViewById(R.id.switch_setting)).isChecked());
    }
}
