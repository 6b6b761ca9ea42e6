/*
 * Serves one accepted connection: reads a single CameraCommand, has the processor build a
 * response, writes it back and closes the socket. Only REGISTER commands are passed the peer's
 * address; all other types get null.
 */
package app.network;

import app.callback.ExceptionCallback;
import app.callback.MessageProcessor;
import app.camera.command.CameraCommand;
import app.util.thread.ThreadRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class IncomingRequestJob implements ThreadRunner.Job{

    private Socket socket;
    MessageProcessor handler;
    ExceptionCallback errorCallback;

    public IncomingRequestJob(Socket socket, MessageProcessor handler, ExceptionCallback callback){
        this.socket = socket;
        this.handler = handler;
        this.errorCallback = callback;
    }
    @Override
    public void run() {
        try {
            final InputStream inputStream = socket.getInputStream();
            final OutputStream outputStream = socket.getOutputStream();

            CameraCommand message = CameraCommand.parseFrom(inputStream);
            // A null parse is reported as an error instead of being answered; the socket is still
            // closed in finally.
            if (message != null){
                if (message.getType() == CameraCommand.CommandType.REGISTER) {
                    CameraCommand response = handler.process(message, socket.getInetAddress());
                    response.writeTo(outputStream);
                } else {
                    CameraCommand response = handler.process(message, null);
                    response.writeTo(outputStream);
                }
                // Flushes before closing so the whole response is written before the connection
                // ends.
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }else{
                errorCallback.onError(new RuntimeException("BackgroundDataJob: Message is null"));
            }

        } catch (Exception e) {
            errorCallback.onError(e);
            e.printStackTrace();
        }finally {
            try {
                socket.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
