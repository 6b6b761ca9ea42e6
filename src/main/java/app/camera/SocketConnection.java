/*
 * Moves frames over one socket in one direction at a time, and runs as a ThreadRunner job. In
 * receive mode each pass of the loop reads a frame and hands it, decoded, to the FrameBuffer. In
 * send mode each pass takes a ready frame from that buffer and writes it. A TOGGLE frame, whether
 * sent or received, flips sendMode, so the same connection swaps direction. Failures and the end
 * of the loop go to the BaseController unless disableErrorReporting was called first.
 */
package app.camera;

import app.callback.BaseController;
import app.util.thread.ThreadRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketConnection implements ThreadRunner.Job {
    private Socket socket;
    /**
     * Read on every pass of the loop, so a flip made in writePacket or readPacket takes effect on
     * the next iteration.
     */
    public boolean sendMode;
    private FrameBuffer queue;
    /**
     * Scratch space handed to Frame.read; its 550000-byte size matches the length limit that
     * writePacket applies to outgoing frames.
     */
    private byte[] buffer;
    private DataInputStream input;
    private DataOutputStream output;

    private boolean reportErrors = true;
    private BaseController listener;


    
    public SocketConnection(boolean sender, Socket socket, BaseController listener) {
        this.listener = listener;

        this.socket = socket;

        this.sendMode = sender;

        this.queue = new FrameBuffer();

        this.buffer = new byte[550000];

        try {
            this.input = new DataInputStream(this.socket.getInputStream());
            this.output = new DataOutputStream(this.socket.getOutputStream());
        } catch (IOException e) {
            // On stream setup failure the error is reported and the socket is closed, so run()
            // ends at its first check; close() null-checks the streams because either may not
            // exist yet.
            listener.onError(e);

            try {
                this.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }

    }

    
    @Override
    public void run() {
        try {
            try {
                // In send mode this loop spins without blocking whenever the queue gives no frame.
                // It ends once close() has closed the socket (isConnected stays true after that).
                while(!this.socket.isClosed()) {
                    Frame frame;
                    if (!this.sendMode) {
                        this.readPacket(this.input);
                    } else {
                        if ( this.queue == null) {
                            continue;
                        }


                        frame = this.queue.takeReadyFrame();
                        if (frame != null) {
                            this.writePacket( this.output, frame);
                            this.output.flush();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from reading or writing leaves the loop, and it is reported only
                // while reportErrors is true.
                if (this.reportErrors) {
                    this.listener.onError( e);
                }
            }
        } finally {
            try {
                if (this.reportErrors) {
                    // This runs on every exit from the loop, normal or by exception, and then
                    // closes the connection.
                    this.listener.onError( new RuntimeException("Connection closed unexpectedly"));
                }

                this.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }

        }

    }

    /**
     * The streams and socket are closed once, guarded by isClosed, but the queue reference is
     * dropped on every call, so getQueue returns null afterwards.
     */
    public void close() throws IOException {
        if (!this.socket.isClosed()) {
            if (this.input != null) this.input.close();
            if (this.output != null) this.output.close();
            this.socket.close();
        }

        this.queue = null;
    }

    public FrameBuffer getQueue() {
        return this.queue;
    }

    /**
     * Call this before an intended close so that neither the caught exception nor the closing
     * notice in run() reaches the listener.
     */
    public void disableErrorReporting() {
        this.reportErrors = false;
    }

    public void sendToggle() {
        try {
            // Hands the current role and the TOGGLE type to the buffer; an InterruptedException
            // from it is only printed.
            this.queue.shutdown(this.sendMode, Frame.FrameType.TOGGLE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void writePacket(DataOutputStream out, Frame frame) throws IOException {
        // Control frames are always written. A TOGGLE also switches the role and reopens the
        // queue, and it returns before recycling.
        if (frame.type != Frame.FrameType.NORMAL) {
            frame.write(out);
            if (frame.type == Frame.FrameType.TOGGLE) {
                this.sendMode = !this.sendMode;
                this.queue.closed = false;
                return;
            }
        } else if ( frame.jpegLength < 550000 && frame.dataLength < 550000 && frame.dataLength > 0 && frame.jpegLength > 0) {
            frame.write(out);
        }

        this.queue.recycleFrame(frame);
    }

    private void readPacket(DataInputStream in) throws IOException {
        try {

            Frame frame = Frame.read(in, this.buffer);
            // A received TOGGLE flips the role, reopens the queue and tells the listener, without
            // queuing anything.
            if (frame.type == Frame.FrameType.TOGGLE) {
                this.sendMode = !this.sendMode;
                this.queue.closed = false;
                this.listener.onRolesSwapped();
                return;
            }

            if (frame.type == Frame.FrameType.PAUSE) {
                this.listener.onPeerPaused();
                this.close();
            }

            DecodedFrame newframe = frame.toDecodedFrame();
            this.queue.offerDecodedFrame(newframe);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        }

    }
}
