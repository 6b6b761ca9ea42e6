/*
 * Adds a click handler to the base camera binding: once the shared fields are bound, taps on the
 * capture button call onCaptureButtonClicked. The debouncing listener drops clicks that follow one
 * another too quickly.
 */
package com.fenterix.remotecamera.Fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenterix.remotecamera.R;

public class CameraFragment_ViewBinding extends BaseCameraFragment_ViewBinding {
    public CameraFragment_ViewBinding(final CameraFragment cameraFragment, View view) {
        super(cameraFragment, view);
        Utils.findRequiredView(view, R.id.fabTakePicture, "method 'onCaptureButtonClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                cameraFragment.onCaptureButtonClicked();
            }
        });
    }
}
