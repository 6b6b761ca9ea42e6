package app.callback;

import com.otaliastudios.cameraview.frame.Frame;

/**
 * Takes the camera's preview frames.
 */
public interface FrameSink {
    /**
     * This Frame is the camera library's, not app.camera.Frame.
     */
    void onFrame(Frame frame);
}
