package app.callback;

import app.camera.Frame;
import app.connection.SettingsSnapshot;

/**
 * What the camera session tells the screen: the peer's commands, the stream's role changes and
 * failures. Background failures (sockets, servers) arrive through onError and end in
 * onConnectionError.
 */
public abstract class BaseController implements ExceptionCallback {

    /**
     * True while this side is idle and can take the peer's settings or a role swap.
     */
    public abstract boolean isIdle();

    /**
     * The peer asks for a picture.
     */
    public abstract void markRecording();

    /**
     * The peer paused: the controls are locked until it is back.
     */
    public abstract void onPeerPaused();

    /**
     * The peer is back from a pause.
     */
    public abstract void onPeerResumed();

    /**
     * The two phones swap roles: the camera becomes the remote and the other way round.
     */
    public abstract void onRolesSwapped();

    /**
     * A picture the camera took on the peer's request; its JPEG bytes are in frame.data.
     */
    public abstract void setFrame(Frame frame);

    /**
     * The peer asks to start (false) or stop (true) a video.
     */
    public abstract void onVideoRequest(boolean stop);

    /**
     * Every failure ends here, including those that reach onError.
     */
    public abstract void onConnectionError(Exception e);

    /**
     * The session ends: with showDialogs the peer left and the user is told, else this side left.
     */
    public abstract void onExit(boolean showDialogs);

    /**
     * Posted to the main thread only after isIdle allowed the peer's settings. A busy side answers
     * STATUS_BUSY and never gets here.
     */
    public abstract void setSettings(SettingsSnapshot snapshot);

    @Override
    public void onError(Exception e) {
        // A background failure gets no other handling: it is treated as a connection failure.
        onConnectionError(e);
    }
}
