/*
 * Looks up the camera screen's views in an inflated layout and stores them in the fields of a
 * BaseCameraFragment, then clears those fields again on unbind. The constructor must get a view
 * that contains every listed id. Utils.findRequiredViewAsType throws when an id is missing or the
 * view has a different type, and its error message uses the quoted field description. The binding
 * keeps its target only from construction until unbind. Clearing the fields lets the fragment drop
 * its view references once the layout is gone.
 */
package com.fenterix.remotecamera.Fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenterix.remotecamera.R;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

public class BaseCameraFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and reset to null by unbind; a null value marks the binding as
     * already released.
     */
    private BaseCameraFragment target;

    public BaseCameraFragment_ViewBinding(BaseCameraFragment baseCameraFragment, View view) {
        this.target = baseCameraFragment;
        // Each lookup is required, so a layout without fabTakePicture or any other id here fails
        // at bind time and never later with a null field.
        baseCameraFragment.buttonCapture = Utils.findRequiredViewAsType(view, R.id.fabTakePicture, "field 'buttonCapture'", ImageButton.class);
        baseCameraFragment.imageViewCaptureButton = Utils.findRequiredViewAsType(view, R.id.ivCameraType, "field 'imageViewCaptureButton'", ImageView.class);
        baseCameraFragment.stickySwitch = Utils.findRequiredViewAsType(view, R.id.sticky_switch, "field 'stickySwitch'", StickySwitch.class);
        baseCameraFragment.screenPlaceholder = Utils.findRequiredViewAsType(view, R.id.screen_placeholder, "field 'screenPlaceholder'", FrameLayout.class);
        baseCameraFragment.layoutFlashOptions = Utils.findRequiredViewAsType(view, R.id.layoutFlashOptions, "field 'layoutFlashOptions'", LinearLayout.class);
        baseCameraFragment.layoutTimerOptions = Utils.findRequiredViewAsType(view, R.id.layoutTimerOptions, "field 'layoutTimerOptions'", LinearLayout.class);
        baseCameraFragment.loadingAnimation = Utils.findRequiredViewAsType(view, R.id.crpv, "field 'loadingAnimation'", ColorfulRingProgressView.class);
        baseCameraFragment.lightExposureLayout = Utils.findRequiredViewAsType(view, R.id.light_exposure_layout, "field 'lightExposureLayout'", FrameLayout.class);
        // The field name is spelled exactly as in the fragment, and the assignment must match that
        // spelling.
        baseCameraFragment.lightExpssureBar = Utils.findRequiredViewAsType(view, R.id.seekBarExposure, "field 'lightExpssureBar'", SeekBar.class);
        baseCameraFragment.cameraLayout = Utils.findRequiredViewAsType(view, R.id.cameraLayout, "field 'cameraLayout'", ConstraintLayout.class);
        // Builds one array of 13 settings buttons in this order: photo view, flash, timer, camera
        // switch, volume, toggle, flash off, flash on, flash auto, timer 3, timer off, timer 10
        // and keep connection. All lookups are required and so never null, which means
        // arrayFilteringNull removes nothing and the array always has 13 entries. Any code that
        // reads the array by position depends on this order.
        baseCameraFragment.cameraSettingsButtons = Utils.arrayFilteringNull(new ImageButton[]{Utils.findRequiredViewAsType(view, R.id.photo_view_button, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonFlash, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonTimer, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.camera_switch_button, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.volume_button, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonToggle, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonFlashOff, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonFlashOn, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonFlashAuto, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonTimer3, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonTimerOff, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.buttonTimer10, "field 'cameraSettingsButtons'", ImageButton.class), Utils.findRequiredViewAsType(view, R.id.keep_connection_button, "field 'cameraSettingsButtons'", ImageButton.class)});
    }

    /**
     * Releases the bound views; a second unbind throws instead of passing silently.
     */
    @Override
    public void unbind() {
        // Copying the field to a local lets the null check and the clearing below act on the same
        // reference.
        BaseCameraFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind reaches the throw above.
        this.target = null;

        // Only the fields assigned in the constructor are reset; other state in the fragment is
        // left as it is.
        target.buttonCapture = null;
        target.imageViewCaptureButton = null;
        target.stickySwitch = null;
        target.screenPlaceholder = null;
        target.layoutFlashOptions = null;
        target.layoutTimerOptions = null;
        target.loadingAnimation = null;
        target.lightExposureLayout = null;
        target.lightExpssureBar = null;
        target.cameraLayout = null;
        target.cameraSettingsButtons = null;
    }
}
