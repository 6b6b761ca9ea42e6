/*
 * Sends one CameraCommand to a peer's port 8889 and waits for its reply on the same connection,
 * giving up on the connect after three seconds. The command is written, output is shut down, and
 * the reply is parsed from the input. A non-null reply goes to callback.onSuccess and any
 * exception to callback.onError, both posted to the main thread so the callback runs there; a null
 * reply calls neither.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import app.callback.ResponseCallback;
import app.camera.command.CameraCommand;
import app.util.thread.ThreadRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RemoteSendJob implements ThreadRunner.Job {

    private InetAddress address;
    CameraCommand message;
    ResponseCallback callback;

    public RemoteSendJob(InetAddress address, CameraCommand message, ResponseCallback callback){
        this.address = address;
        this.message = message;
        this.callback = callback;
    }
    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, 8889), 3000);
            socket.setReceiveBufferSize(65536);
            socket.setSendBufferSize(65536);
            OutputStream outputStream = socket.getOutputStream();
            InputStream inputStream = socket.getInputStream();

            message.writeTo(outputStream);
            outputStream.flush();
            // The peer reads the command up to the end of the stream, so end it before waiting for the answer
            socket.shutdownOutput();

            CameraCommand response = CameraCommand.parseFrom(inputStream);

            if (response != null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            // The streams, and in finally the socket, are closed whatever the reply was; the
            // posted task already holds the parsed response.
            outputStream.close();
            inputStream.close();

        } catch (Exception e){
            e.printStackTrace();
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        } finally {
            try {
                socket.close();
            } catch (Exception ignored){

            }
        }
    }
}
