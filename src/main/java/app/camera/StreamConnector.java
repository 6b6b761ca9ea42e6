/*
 * Sets up the single socket over which the frame stream runs, either by listening on port 8888 or
 * by connecting to a peer there. Whichever side gets a socket hands it to startStream, which wraps
 * it in a SocketConnection, runs that in the background and keeps it as the one active stream.
 * closeStreams ends that stream and the listening socket, and is needed before a new connection
 * because startStream refuses a second one. stopConnecting clears running, so pending connection
 * attempts stop and later failures are not reported to the controller.
 */
package app.camera;

import android.util.Log;

import app.callback.BaseController;
import com.fenterix.remotecamera.Utils.AppConstants;
import app.util.thread.ThreadRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StreamConnector {

    private ServerSocket serverSocket;
    private SocketConnection streamThread;
    private BaseController controller;
    /**
     * Cleared by stopConnecting; the retry loop and the error reporting both check it.
     */
    private boolean running;


    public StreamConnector(BaseController controller){
        this.controller = controller;
        running = true;
    }

    // Tries up to five times to connect to the remote stream in the background
    // A fifth refusal is reported only while there is no stream yet: on a peer's resume the stream runs on
    public void connectToRemote(InetAddress address){
        ThreadRunner.execute(()->{
            Socket mSocket = null;
            try {
                // Example: against a peer that refuses every time, tries 0 to 3 each sleep one
                // second, and try 4 rethrows to the error path unless a stream already exists.
                for (int i = 0; i < 5 && running; i++) {
                    try {
                        mSocket = new Socket();
                        // A 15-second timeout, or any IOException other than a refusal, skips the
                        // remaining tries and goes straight to the error path.
                        mSocket.connect(new InetSocketAddress(address, 8888), 15000);
                        Log.d(AppConstants.logTag, "Connected to remote stream!");
                        startStream(mSocket, false);
                        break;
                    }catch (ConnectException e){
                        if (i == 4 && streamThread == null) throw e;
                        Thread.sleep(1000);
                    }
                    Log.d(AppConstants.logTag, "Failed to connect to remote stream, try #" + i);
                }
            } catch (IOException | InterruptedException e) {
                // Errors after stopConnecting are dropped; the socket is closed only on failure,
                // since after startStream it belongs to the stream.
                if (running) controller.onError(e);
                if (mSocket != null) {
                    try {
                        mSocket.close();
                    }catch (IOException e1){
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    public SocketConnection getStreamThread(){
        return this.streamThread;
    }


    public void stopConnecting() {
        if (streamThread != null) streamThread.disableErrorReporting();
        running = false;
    }

    /**
     * Server side: closes any earlier stream and listener, binds port 8888 with a backlog of 20,
     * then accepts one connection in the background and closes the listening socket afterwards, so
     * each call serves a single peer.
     */
    public void listenForConnections(){
        closeStreams();
        try {
            serverSocket = new ServerSocket();
            // Set before bind so the port can be bound again right after a previous listener on it
            // has closed.
            serverSocket.setReuseAddress(true);
            Log.d(AppConstants.logTag,"About to bind to: 8888");
            serverSocket.bind(new InetSocketAddress(8888), 20);
        } catch (IOException e) {
            try {
                serverSocket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (running){
                Log.d(AppConstants.logTag, "Got internal error");
                controller.onError(e);
            }
            return;
        }
        ThreadRunner.execute(()->{
            try{
                Socket socket = serverSocket.accept();
                Log.d(AppConstants.logTag, "Got connection!");
                startStream(socket, true);
            } catch (Exception e){
                e.printStackTrace();
                Log.d(AppConstants.logTag, "Got internal error");
            }finally {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both sides end here; isServer passes on whether the socket came from accept or from connect.
     */
    private void startStream(Socket socket, boolean isServer){
        if (streamThread == null) {
            streamThread = new SocketConnection(isServer, socket, controller);
            ThreadRunner.execute(streamThread);
        } else throw new RuntimeException("Socket stream already initialized!");
    }

    /**
     * streamThread is set back to null only after its close returns without an exception.
     */
    public void closeStreams(){
        if (streamThread != null){
            try{
                streamThread.close();
                streamThread = null;
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        try {
            if (serverSocket != null && !serverSocket.isClosed()) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
