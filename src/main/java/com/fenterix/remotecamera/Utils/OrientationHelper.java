package com.fenterix.remotecamera.Utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the sensor angle into one of four device orientations. A new orientation is reported only
 * when the angle comes within the given number of degrees of its axis, so tilting between two axes
 * keeps the last one.
 */
public class OrientationHelper extends OrientationEventListener {

    public enum Orientation {PORTRAIT, LANDSCAPE, REVERSED_PORTRAIT, REVERSED_LANDSCAPE}

    public interface Listener {
        void onOrientationChanged(Orientation orientation);
    }

    private final int tolerance;
    private final Listener listener;
    private Orientation current;

    public OrientationHelper(Context context, int tolerance, Listener listener) {
        super(context);
        this.tolerance = tolerance;
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Sensor angles are 0 to 359; ORIENTATION_UNKNOWN comes when the device lies close to
        // flat, and it changes nothing.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        Orientation orientation;
        // Portrait straddles 0/360, so both ends are tested. With a tolerance of 30, angles 330 to
        // 359 and 0 to 30 count as portrait.
        if (degrees >= 360 - tolerance || degrees <= tolerance) {
            orientation = Orientation.PORTRAIT;
        } else if (Math.abs(degrees - 90) <= tolerance) {
            orientation = Orientation.REVERSED_LANDSCAPE;
        } else if (Math.abs(degrees - 180) <= tolerance) {
            orientation = Orientation.REVERSED_PORTRAIT;
        } else if (Math.abs(degrees - 270) <= tolerance) {
            orientation = Orientation.LANDSCAPE;
        } else {
            // Angles between axes keep the last orientation and report nothing.
            return;
        }
        // current starts null, so the first angle that matches an axis is always reported.
        if (orientation != current) {
            current = orientation;
            listener.onOrientationChanged(orientation);
        }
    }
}
