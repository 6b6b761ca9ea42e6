package com.fenterix.remotecamera.Fragments;

import android.view.View;

import butterknife.b.b_2;
import butterknife.b.c_2;

import com.fenterix.remotecamera.R;

public class CameraFragment_ViewBinding extends BaseCameraFragment_ViewBinding {
    public CameraFragment_ViewBinding(final CameraFragment cameraFragment, View view) {
        super(cameraFragment, view);
        // A tap on the capture button goes to onCaptureButtonClicked, after the base class has
        // bound all the shared fields.
        c_2.a(view, R.id.fabTakePicture, "method 'onCaptureButtonClicked'").setOnClickListener(new b_2() {
            @Override
            public void a(View view) {
                cameraFragment.onCaptureButtonClicked();
            }
        });
    }
}
