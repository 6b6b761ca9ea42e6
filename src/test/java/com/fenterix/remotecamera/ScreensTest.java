package com.fenterix.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenterix.remotecamera.Activities.CameraActivity;
import com.fenterix.remotecamera.Activities.GalleryActivity;
import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.Activities.PermissionsActivity;
import com.fenterix.remotecamera.Activities.RegistrationActivity;
import com.fenterix.remotecamera.Fragments.CameraFragment;
import com.fenterix.remotecamera.Fragments.CameraStreamFragment;
import com.fenterix.remotecamera.Fragments.DeviceListFragment;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;

import app.connection.SettingsSnapshot;
import app.wifi.direct.P2pShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/**
 * The app's start and each of its screens, opened as the app opens them: a missing layout, view,
 * string or drawable fails here. (MainActivity's shop and settings tabs: TabFragmentsTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pShadow.class)
public class ScreensTest {

    private static Fragment shownIn(FragmentActivity activity, int containerId) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void startWithoutPermissionsLandsOnPermissions() throws Exception {
        assertTrue(AppStart.start(false).get() instanceof PermissionsActivity);
    }

    @Test
    public void startWithPermissionsLandsOnDeviceList() throws Exception {
        ActivityController<? extends Activity> start = AppStart.start(true);
        assertTrue(shownIn((MainActivity) start.get(), R.id.fragment_container) instanceof DeviceListFragment);
        // Leaving the screen closes its registration server (a fixed port) for the next test.
        start.pause().stop().destroy();
    }

    /**
     * CameraActivity as DeviceListFragment starts it once the phones are paired; the peer is this
     * machine's loopback address.
     */
    private static ActivityController<CameraActivity> camera(boolean isCamera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra(AppConstants.peerAddressKey, InetAddress.getLoopbackAddress());
        intent.putExtra(AppConstants.isGroupOwnerKey, isCamera);
        intent.putExtra(AppConstants.isCameraKey, isCamera);
        intent.putExtra("settings", SettingsSnapshot.toMessage(ImageUtils.defaultSettings()).toByteArray());
        intent.putExtra("keyboughtcamera", false);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    @Test
    public void cameraActivityOpensAsCameraPhone() {
        ActivityController<CameraActivity> controller = camera(true);
        Fragment fragment = shownIn(controller.get(), R.id.camera_fragment_container);
        assertTrue(fragment instanceof CameraFragment);
        assertNotNull(fragment.getView().findViewById(R.id.camera_view));
        controller.pause().stop().destroy();
    }

    @Test
    public void cameraActivityOpensAsRemotePhone() {
        ActivityController<CameraActivity> controller = camera(false);
        Fragment fragment = shownIn(controller.get(), R.id.camera_fragment_container);
        assertTrue(fragment instanceof CameraStreamFragment);
        assertNotNull(fragment.getView().findViewById(R.id.ivStreamView));
        controller.pause().stop().destroy();
    }

    @Test
    public void galleryActivityOpensAlbumGallery() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Intent album = shadowOf(gallery).getNextStartedActivity();
        assertEquals("com.yanzhenjie.album.app.gallery.GalleryActivity", album.getComponent().getClassName());
        // Album's own screen opens with what GalleryActivity handed it
        Robolectric.buildActivity(Class.forName(album.getComponent().getClassName()).asSubclass(Activity.class), album)
                .setup();
    }

    @Test
    public void registrationReturnsTheNewDeviceName() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        EditText name = find(registration.getWindow().getDecorView(), EditText.class);
        name.setText("ab");
        Button ok = find(registration.getWindow().getDecorView(), Button.class);
        ok.performClick();
        assertFalse(registration.isFinishing());

        name.setText("Kitchen phone");
        ok.performClick();
        assertTrue(registration.isFinishing());
        assertEquals("Kitchen phone", shadowOf(registration).getResultIntent().getStringExtra("widi_username"));
        assertEquals("Kitchen phone", ImageUtils.getString(registration, "widi_username", null));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
