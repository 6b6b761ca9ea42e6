package app.network;

import app.callback.BaseController;
import app.callback.MessageProcessor;
import app.callback.ResponseCallback;
import app.camera.command.CameraCommand;
import app.util.thread.ThreadRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

/**
 * This server socket is listening on port 8889 to handle incoming requests.
 */

public class ServerSocketManager{


    private ServerSocket serverSocket;
    private boolean listening = false;
    private MessageProcessor handler;
    // counted down once the listener thread has left its accept: only then is the port free again
    private CountDownLatch listenerEnded = new CountDownLatch(0);

    public ServerSocketManager(MessageProcessor handler){
        this.handler = handler;
    }

    /**
     * Closes any earlier socket and waits until its listener thread has left accept, so that
     * binding port 8889 again succeeds.
     */
    public void start(BaseController controller){
        closeServerSocket();
        try {
            listenerEnded.await();
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            // Port 8889 with a backlog of 20.
            serverSocket.bind(new InetSocketAddress(8889), 20);
            serverSocket.setReceiveBufferSize(65536);
            listening = true;
        }catch (IOException | InterruptedException ex) {
            ex.printStackTrace();
            controller.onError(ex);
        }
        // the thread keeps to its own socket: a later start() puts a new one in the field, which it leaves open
        ServerSocket server = serverSocket;
        CountDownLatch ended = listenerEnded = new CountDownLatch(1);
        ThreadRunner.execute(()->{
            try {
                // Each connection is served by its own job, so the loop returns to accept at once.
                while (listening) {
                    final Socket socket = server.accept();
                    ThreadRunner.execute(new IncomingRequestJob(socket, handler, controller));
                }

            } catch (IOException ex) {
                // closed by stop() or by a new start(): no error
                if(listening && !server.isClosed()) controller.onError(ex);
            } finally{
                try {
                    server.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Counted down even on failure, so the next start never waits forever.
                ended.countDown();
            }
        });
    }


    public void sendMessage(InetAddress address, CameraCommand message, ResponseCallback callback){
        ThreadRunner.execute(new RemoteSendJob(address, message, callback));
    }

    /**
     * listening is cleared first, so the accept failure caused by the close is not reported.
     */
    public void stop(){
        listening = false;
        // ends the accept the listener thread waits in, and lets the port go
        closeServerSocket();
    }

    /**
     * Builds a command with only its type set.
     */
    public CameraCommand buildMessage(CameraCommand.CommandType commandType){
        CameraCommand.CameraCommandBuilder commandBuilder = CameraCommand.newBuilder();
        commandBuilder.setType(commandType);
        return commandBuilder.build();
    }

    public void closeServerSocket(){
        try {
            if (serverSocket != null && !serverSocket.isClosed())
                serverSocket.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }


}
