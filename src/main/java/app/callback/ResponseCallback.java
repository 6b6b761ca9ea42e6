package app.callback;

import app.camera.command.CameraCommand;

/**
 * The answer to a command sent to the peer, delivered on the main thread.
 */
public interface ResponseCallback {
    /**
     * Also called for busy or failed answers. Check ImageUtils.isSuccessResponse.
     */
    void onSuccess(CameraCommand response);

    void onError(Exception e);
}
