package com.fenterix.remotecamera.Fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.fenterix.remotecamera.R;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

/**
 * Binds every view field of BaseCameraFragment from the inflated view by resource id; the quoted
 * field names appear only in the messages for failed lookups.
 */
public class BaseCameraFragment_ViewBinding implements Unbinder {
    public BaseCameraFragment_ViewBinding(BaseCameraFragment baseCameraFragment, View view) {
        baseCameraFragment.buttonCapture = c_2.b(view, R.id.fabTakePicture, "field 'buttonCapture'", ImageButton.class);
        baseCameraFragment.imageViewCaptureButton = c_2.b(view, R.id.ivCameraType, "field 'imageViewCaptureButton'", ImageView.class);
        baseCameraFragment.stickySwitch = c_2.b(view, R.id.sticky_switch, "field 'stickySwitch'", StickySwitch.class);
        baseCameraFragment.screenPlaceholder = c_2.b(view, R.id.screen_placeholder, "field 'screenPlaceholder'", FrameLayout.class);
        baseCameraFragment.layoutFlashOptions = c_2.b(view, R.id.layoutFlashOptions, "field 'layoutFlashOptions'", LinearLayout.class);
        baseCameraFragment.layoutTimerOptions = c_2.b(view, R.id.layoutTimerOptions, "field 'layoutTimerOptions'", LinearLayout.class);
        baseCameraFragment.loadingAnimation = c_2.b(view, R.id.crpv, "field 'loadingAnimation'", ColorfulRingProgressView.class);
        baseCameraFragment.lightExposureLayout = c_2.b(view, R.id.light_exposure_layout, "field 'lightExposureLayout'", FrameLayout.class);
        baseCameraFragment.lightExpssureBar = c_2.b(view, R.id.seekBarExposure, "field 'lightExpssureBar'", SeekBar.class);
        baseCameraFragment.cameraLayout = c_2.b(view, R.id.cameraLayout, "field 'cameraLayout'", ConstraintLayout.class);
        // All thirteen buttons are collected into one array in this order, so code that indexes
        // cameraSettingsButtons depends on this order. Adding, removing or reordering an id here
        // shifts the position of every button after it.
        baseCameraFragment.cameraSettingsButtons = c_2.a(new ImageButton[]{c_2.b(view, R.id.photo_view_button, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonFlash, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonTimer, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.camera_switch_button, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.volume_button, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonToggle, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonFlashOff, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonFlashOn, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonFlashAuto, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonTimer3, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonTimerOff, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.buttonTimer10, "field 'cameraSettingsButtons'", ImageButton.class), c_2.b(view, R.id.keep_connection_button, "field 'cameraSettingsButtons'", ImageButton.class)});
    }
}
