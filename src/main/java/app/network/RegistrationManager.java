/*
 * Runs the one-shot handshake by which two devices register with each other on port 8886, either
 * by waiting for a peer or by connecting to one. The client sends two booleans, whether the server
 * should send settings and whether the client is busy, and the server answers with its own busy
 * flag. Then one side sends its SettingsSnapshot as a CameraCommand and the other parses it. Each
 * side posts the settings, the peer address and whether either device was busy to the listener on
 * the main thread, and running marks a server that is set up or waiting.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.callback.ConnectionCallback;
import app.camera.command.CameraCommand;
import app.connection.SettingsSnapshot;
import com.fenterix.remotecamera.Utils.AppConstants;
import app.util.thread.ThreadRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RegistrationManager {

    public ConnectionCallback listener;

    /**
     * True while a registration server is set up or waiting; closeServerSocket and the server
     * thread's finally both clear it.
     */
    private boolean running = false;

    private ServerSocket serverSocket = null;

    public RegistrationManager(ConnectionCallback listener) {
        this.listener = listener;
    }

    /**
     * Closing the socket also ends a pending accept on the server thread, which then returns
     * without calling onConnected.
     */
    public void closeServerSocket() {
        if (serverSocket != null) {
            try {
                if (!serverSocket.isClosed())
                    serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        running = false;
    }

    // server side: waits in the background for a single registration request
    public void startRegistrationServer() {
        closeServerSocket();
        if (!running) {
            running = true;
            ServerSocket server;
            try {
                // made before the thread runs, so that a closeServerSocket before the bind reaches it
                server = serverSocket = new ServerSocket();
            } catch (IOException e) {
                running = false;
                listener.onError(e);
                return;
            }
            ThreadRunner.execute(() -> {
                Socket mSocket = null;
                try {
                    server.setReuseAddress(true);
                    // Binding on the background thread means a busy port is reported through
                    // listener.onError rather than thrown to the caller.
                    server.bind(new InetSocketAddress(8886), 20);
                    try {
                        Log.d(AppConstants.logTag, "waitForRegistrationsRequest: Listening for connection");
                        mSocket = server.accept();
                        Log.d(AppConstants.logTag, "waitForRegistrationsRequest: Got connection!");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed accept, such as one ended by closeServerSocket, ends the
                        // attempt without an error report.
                        return;
                    }
                    DataInputStream inputStream = new DataInputStream(mSocket.getInputStream());
                    DataOutputStream outputStream = new DataOutputStream(mSocket.getOutputStream());

                    boolean isRequest = inputStream.readBoolean();
                    boolean isClientBusy = inputStream.readBoolean();
                    // Both client flags are read before answering, matching the client, which
                    // writes both before reading the reply.
                    outputStream.writeBoolean(listener.isBusy());

                    SettingsSnapshot settingsSnapshot;
                    // Example: an idle server and a busy client give isFirstBusy true; only two
                    // idle devices give false.
                    boolean isFirstBusy = isClientBusy || listener.isBusy();
                    // isRequest false means the client asked for this device's settings, so they
                    // are sent and also kept as the agreed snapshot; otherwise the client's
                    // settings are read here.
                    if (!isRequest) {
                        CameraCommand response = SettingsSnapshot.toMessage(listener.getSettings());
                        response.writeTo(outputStream);
                        settingsSnapshot = listener.getSettings();
                    } else {
                        settingsSnapshot = SettingsSnapshot.fromMessage(CameraCommand.parseFrom(inputStream));
                    }

                    InetAddress address = mSocket.getInetAddress();
                    try {
                        inputStream.close();
                        mSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Posted to the main thread so the listener runs there, after the socket has
                    // already been closed.
                    new Handler(Looper.getMainLooper()).post(new ServerRegisterRunnable(this, isRequest, address, settingsSnapshot, isFirstBusy));
                } catch (IOException e) {
                    e.printStackTrace();
                    // closed on purpose before it was bound: no error
                    if (!server.isClosed()) listener.onError(e);
                } finally {
                    running = false;
                    try {
                        // its own server only: a start after a close has made a new one
                        server.close();
                        if (mSocket != null) mSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    // client side: connects to the remote registration server in the background
    public void connectToRemote(InetAddress address, boolean isRequest) {
        // Up to five connection attempts half a second apart; only a refusal is retried, and any
        // other IOException goes to onError at once.
        ThreadRunner.execute(() -> {
            Socket mSocket = new Socket();
            try {
                Log.d(AppConstants.logTag, "connectRemote: trying to connect to remote device");
                int numberOfFails = 5;
                for (int i = 0; i < numberOfFails; i++) {
                    try {
                        mSocket.connect(new InetSocketAddress(address, 8886));
                        break;
                    } catch (ConnectException e) {
                        // Example: with numberOfFails at 5, refusals on tries 0 to 3 retry, and
                        // the one on try 4 reports the error and returns.
                        if (i == numberOfFails - 1) {
                            listener.onError(new RuntimeException("too many connections attempt"));
                            return;
                        }
                        // a socket whose connect attempt failed cannot be reused
                        mSocket = new Socket();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    Log.d(AppConstants.logTag, "Failed to connect to remote stream, try #" + i);
                }
                Log.d(AppConstants.logTag, "connectRemote: connection succeeded!");
                DataOutputStream outputStream = new DataOutputStream(mSocket.getOutputStream());
                DataInputStream inputStream = new DataInputStream(mSocket.getInputStream());
                // The server reads this as its own isRequest, so exactly one side sends settings:
                // with isRequest false here, this side sends them and the server parses them.
                outputStream.writeBoolean(!isRequest);
                outputStream.writeBoolean(listener.isBusy());
                SettingsSnapshot settingsSnapshot;
                // The server's busy flag is read only after both of this side's flags are written,
                // in the order the server expects.
                boolean isFirstBusy = inputStream.readBoolean() || listener.isBusy();
                if (!isRequest) {
                    CameraCommand response = SettingsSnapshot.toMessage(listener.getSettings());
                    response.writeTo(outputStream);
                    settingsSnapshot = listener.getSettings();
                } else {
                    settingsSnapshot = SettingsSnapshot.fromMessage(CameraCommand.parseFrom(inputStream));
                }
                // Posted through ClientRegisterRunnable with false as the server flag; the socket
                // is closed in finally, possibly before the posted task runs.
                new Handler(Looper.getMainLooper()).post(new ClientRegisterRunnable(this, isRequest, address, settingsSnapshot, isFirstBusy));
            } catch (IOException e) {
                e.printStackTrace();
                listener.onError(e);
            } finally {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
