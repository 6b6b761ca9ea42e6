package app.connection;

import android.os.Handler;
import android.os.Looper;

import app.callback.BaseController;
import app.callback.MessageProcessor;
import app.callback.ResponseCallback;
import app.camera.Frame;
import app.camera.SocketConnection;
import app.camera.StreamConnector;
import app.camera.command.CameraCommand;
import app.network.ServerSocketManager;

import com.fenterix.remotecamera.Utils.ImageUtils;
import com.google.protobuf.ByteString;
import com.otaliastudios.cameraview.PictureResult;

import java.net.InetAddress;

/**
 * The camera session with the paired phone: commands go to the peer's port 8889 and are answered
 * there (ServerSocketManager), the live preview runs over port 8888 (StreamConnector). Commands
 * from the peer are handed to the controller on the main thread.
 */
public class ConnectionManager implements MessageProcessor {

    private final BaseController controller;
    private final ServerSocketManager server;
    private final StreamConnector streamConnector;
    private final Session session = new Session();
    /**
     * Stays null until bindHandler runs. process posts every controller call except isIdle through
     * it.
     */
    private Handler handler;

    // true while this side's screen is paused
    public boolean paused = false;
    /**
     * Callback for commands whose answer is not used. Any answer is ignored, and only a failed
     * send ends the session.
     */
    public final ErrorHandler errorHandler = new ErrorHandler();

    public ConnectionManager(BaseController controller) {
        this.controller = controller;
        // The server passes incoming commands back to this object's process.
        this.server = new ServerSocketManager(this);
        this.streamConnector = new StreamConnector(controller);
    }

    /**
     * Starts answering the peer's commands, delivering them on the main thread.
     */
    public void bindHandler() {
        // The handler is made before the server starts, because process needs it as soon as the
        // first command arrives.
        handler = new Handler(Looper.getMainLooper());
        server.start(controller);
    }

    public Session getSession() {
        return session;
    }

    public StreamConnector getStreamConnector() {
        return streamConnector;
    }

    /**
     * Ends both channels, the command server and the preview stream.
     */
    public void stop() {
        server.stop();
        streamConnector.stopConnecting();
        streamConnector.closeStreams();
    }

    public void pause(InetAddress address) {
        // Set before sending, whatever the peer answers. A failed send ends the session through
        // errorHandler.
        paused = true;
        server.sendMessage(address, server.buildMessage(CameraCommand.CommandType.PAUSE), errorHandler);
    }

    public void resume(InetAddress address) {
        paused = false;
        server.sendMessage(address, server.buildMessage(CameraCommand.CommandType.RESUME), errorHandler);
    }

    /**
     * Tells the peer this side leaves, then leaves whatever the answer. The stream going down is
     * no error for either side.
     */
    public void disconnect(InetAddress address) {
        // Stopped before the peer is told, just as the peer does in process on DISCONNECT.
        streamConnector.stopConnecting();
        server.sendMessage(address, server.buildMessage(CameraCommand.CommandType.DISCONNECT), new ResponseCallback() {
            @Override
            public void onSuccess(CameraCommand response) {
                // Both outcomes exit the same way, so an unreachable peer cannot keep this side in
                // the session.
                controller.onExit(false);
            }

            @Override
            public void onError(Exception e) {
                controller.onExit(false);
            }
        });
    }

    public void sendSettings(InetAddress address, SettingsSnapshot settings, ResponseCallback callback) {
        server.sendMessage(address, SettingsSnapshot.toMessage(settings), callback);
    }

    /**
     * Asks the peer to swap roles. Once both agree, the side that sends the stream turns it with a
     * TOGGLE frame, and the other side turns on receiving that frame.
     */
    public void switchCamera(InetAddress address, ResponseCallback callback) {
        // Read before asking: the peer's TOGGLE frame may turn this side's stream before the answer
        SocketConnection stream = streamConnector.getStreamThread();
        boolean sending = stream != null && stream.sendMode;
        server.sendMessage(address, server.buildMessage(CameraCommand.CommandType.TOGGLE), new ResponseCallback() {
            @Override
            public void onSuccess(CameraCommand response) {
                // Only the sending side turns the stream, and only on STATUS_OK. A busy peer
                // leaves both roles as they were, but the callback still gets the answer.
                if (sending && ImageUtils.isAcknowledged(response)) {
                    toggle(stream);
                }
                // The caller hears of the answer after the toggle has started.
                callback.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Asks the peer's camera for a picture.
     */
    public void requestCapture(InetAddress address, ResponseCallback callback) {
        server.sendMessage(address, server.buildMessage(CameraCommand.CommandType.CAPTURE_REQUEST), callback);
    }

    /**
     * Asks the peer to start a video (false) or to stop the one it records (true).
     */
    public void requestVideo(InetAddress address, boolean recording) {
        // enabled carries the stop flag: true stops a video, false starts one.
        CameraCommand message = CameraCommand.newBuilder()
                .setType(CameraCommand.CommandType.START_VIDEO_CAPTURE)
                .setEnabled(recording)
                .build();
        server.sendMessage(address, message, errorHandler);
    }

    /**
     * Tells the peer this side's video started (false) or ended (true), so its button follows.
     */
    public void setRecordingState(InetAddress address, boolean ended) {
        // A state report reuses START_VIDEO_CAPTURE, so the peer handles it in onVideoRequest just
        // like a request.
        requestVideo(address, ended);
    }

    public void sendPicture(InetAddress address, PictureResult picture, ResponseCallback callback) {
        CameraCommand message = CameraCommand.newBuilder()
                .setType(CameraCommand.CommandType.CAPTURE_RESULT)
                .setPayload(ByteString.copyFrom(picture.getData()))
                .build();
        server.sendMessage(address, message, callback);
    }

    @Override
    public CameraCommand process(CameraCommand message, InetAddress address) {
        switch (message.getType()) {
            case SETTINGS_SYNC:
                // A busy answer means the settings are not applied.
                if (!controller.isIdle()) {
                    return server.buildMessage(CameraCommand.CommandType.STATUS_BUSY);
                }
                // Parsed before posting, so the controller gets a finished snapshot. fromMessage
                // throws for flash or timer modes it cannot read.
                SettingsSnapshot settings = SettingsSnapshot.fromMessage(message);
                handler.post(() -> controller.setSettings(settings));
                break;
            case CAPTURE_REQUEST:
                handler.post(controller::markRecording);
                break;
            case START_VIDEO_CAPTURE:
                // true asks to stop the video, false to start one.
                handler.post(() -> controller.onVideoRequest(message.getEnabled()));
                break;
            case CAPTURE_RESULT:
                byte[] data = message.getPayload().toByteArray();
                // Wraps the JPEG bytes. setFrame reads them from frame.data.
                Frame frame = new Frame(data, 0, 0, 0, data.length, data.length, Frame.FrameType.NORMAL);
                handler.post(() -> controller.setFrame(frame));
                break;
            case TOGGLE:
                // A busy side refuses the swap, so its peer keeps its role too.
                if (!controller.isIdle()) {
                    return server.buildMessage(CameraCommand.CommandType.STATUS_BUSY);
                }
                SocketConnection stream = streamConnector.getStreamThread();
                // Only the sender turns the stream here. A receiving side turns when the sender's
                // TOGGLE frame arrives.
                if (stream != null && stream.sendMode) {
                    toggle(stream);
                }
                break;
            case PAUSE:
                handler.post(controller::onPeerPaused);
                break;
            case RESUME:
                handler.post(controller::onPeerResumed);
                break;
            case DISCONNECT:
                // The stream is stopped before the exit, so it going down is not reported.
                streamConnector.stopConnecting();
                handler.post(() -> controller.onExit(true));
                break;
            default:
                // Unknown types, status answers among them, get STATUS_FAILURE and nothing is
                // posted.
                return server.buildMessage(CameraCommand.CommandType.STATUS_FAILURE);
        }
        // Every handled case ends here, including those that only posted work.
        return server.buildMessage(CameraCommand.CommandType.STATUS_OK);
    }

    private void toggle(SocketConnection stream) {
        // onRolesSwapped is only posted, so it runs later on the main thread, while sendToggle
        // runs at once on the caller's thread.
        handler.post(controller::onRolesSwapped);
        stream.sendToggle();
    }

    /**
     * The stream of this session, in either role.
     */
    public class Session {

        /**
         * The camera phone: waits for the peer to connect and sends it the preview.
         */
        public void startServer() {
            streamConnector.listenForConnections();
        }

        /**
         * The remote phone: connects to the camera phone and shows its preview.
         */
        public void connect(InetAddress address) {
            streamConnector.connectToRemote(address);
        }

        public SocketConnection getSocketConnection() {
            // Null while no stream is up.
            return streamConnector.getStreamThread();
        }
    }

    /**
     * Ends the session on a failure of the camera or of a command this side sent on its own.
     */
    public class ErrorHandler implements ResponseCallback {

        public void handleError(Exception e) {
            controller.onConnectionError(e);
        }

        /**
         * Any answer, busy or failed included, is ignored.
         */
        @Override
        public void onSuccess(CameraCommand response) {
        }

        @Override
        public void onError(Exception e) {
            handleError(e);
        }
    }
}
