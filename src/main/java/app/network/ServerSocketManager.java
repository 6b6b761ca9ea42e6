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

/**
 * This server socket is listening on port 8889 to handle incoming requests.
 */

public class ServerSocketManager{


    private ServerSocket serverSocket;
    private boolean listening = false;
    private MessageProcessor handler;

    public ServerSocketManager(MessageProcessor handler){
        this.handler = handler;
    }

    public void start(BaseController controller){
        closeServerSocket();
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(8889), 20);
            serverSocket.setReceiveBufferSize(65536);
            listening = true;
        }catch (IOException ex) {
            ex.printStackTrace();
            controller.onError(ex);
        }
        ThreadRunner.execute(()->{
            try {
                while (listening) {
                    final Socket socket = serverSocket.accept();
                    ThreadRunner.execute(new IncomingRequestJob(socket, handler, controller));
                }

            } catch (IOException ex) {
                if(listening) controller.onError(ex);
            } finally{
                closeServerSocket();
            }
        });
    }


    public void sendMessage(InetAddress address, CameraCommand message, ResponseCallback callback){
        ThreadRunner.execute(new RemoteSendJob(address, message, callback));
    }

    public void stop(){
        listening = false;
    }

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
