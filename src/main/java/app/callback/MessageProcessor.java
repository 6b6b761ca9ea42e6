package app.callback;

import app.camera.command.CameraCommand;

import java.net.InetAddress;

/**
 * Handles a command that came in from the peer and returns the answer to send back. The address
 * is the sender's, given only for REGISTER commands.
 */
public interface MessageProcessor {
    /**
     * ConnectionManager answers STATUS_OK, STATUS_BUSY or STATUS_FAILURE.
     */
    CameraCommand process(CameraCommand message, InetAddress address);
}
