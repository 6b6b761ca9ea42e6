/*
 * Checks what the remote phone's camera screen shows right after its shutter is tapped, for photo
 * and video. tapShutter starts CameraActivity on the controlling side with the default settings,
 * changed to a three-second timer and the chosen mode, passed as bytes in the intent. It keeps the
 * controller so tearDown can take the activity down after each test.
 */
package com.fenterix.remotecamera.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenterix.remotecamera.Activities.CameraActivity;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;

import app.camera.command.CameraCommand.CaptureSettings;
import app.connection.SettingsSnapshot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/**
 * The remote phone's shutter: a photo waits for the timer the settings hold, a video does not.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStreamFragmentTest {
    /**
     * Set by tapShutter, which each test calls, so tearDown finds it non-null.
     */
    private ActivityController<CameraActivity> controller;

    /**
     * The remote phone's screen as DeviceListFragment opens it, the camera phone being this
     * machine's loopback address, with the shutter tapped.
     */
    private TextView tapShutter(boolean videoMode) {
        SettingsSnapshot settings = ImageUtils.defaultSettings();
        settings.videoMode = videoMode;
        // A three-second timer, which is why the photo test expects the countdown to read 3.
        settings.timerMode = CaptureSettings.TimerMode.THREE;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra(AppConstants.peerAddressKey, InetAddress.getLoopbackAddress());
        // false makes this phone the one that works the controls rather than the one filming.
        intent.putExtra(AppConstants.isCameraKey, false);
        // Settings travel as the bytes of SettingsSnapshot's message form.
        intent.putExtra("settings", SettingsSnapshot.toMessage(settings).toByteArray());
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // A second of looper time lets the screen finish its start-up posts before the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        controller.get().findViewById(R.id.fabTakePicture).performClick();
        return controller.get().findViewById(R.id.textCountDown);
    }

    @After
    public void tearDown() {
        // Walks the activity through the rest of its lifecycle so nothing it opened carries into
        // the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void photoCountsDownTheTimerSetting() {
        TextView countDown = tapShutter(false);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // Right after the tap, with no looper time passed, the countdown shows the full timer.
        assertEquals("3", countDown.getText().toString());
    }

    @Test
    public void videoStartsWithoutCountdown() {
        TextView countDown = tapShutter(true);
        assertNotEquals(View.VISIBLE, countDown.getVisibility());
    }
}
