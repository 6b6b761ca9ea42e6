/*
 * Runs two ConnectionManagers over loopback to check the frame stream end to end. A synthetic YUV
 * Image is wrapped into a CameraView Frame and fed to the sending side's FrameBuffer. The
 * receiving side is polled until a decoded bitmap appears, and its size is compared with the
 * input. The first test then closes the sending connection and expects an error report. The second
 * has the remote side ask for a camera switch, checks that both peers swap roles and that frames
 * then flow the other way.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.ImageFormat;
import android.media.Image;

import app.callback.ResponseCallback;
import app.camera.DecodedFrame;
import app.camera.FrameBuffer;
import app.camera.SocketConnection;
import app.camera.command.CameraCommand;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.ImageFrameManager;
import com.otaliastudios.cameraview.size.Size;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera phone's session for real (command server and stream server); the remote phone is a
 * second session that only connects to it over 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowYuvImage.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionStreamTest {

    private final Peer cameraPeer = new Peer();
    private final Peer remotePeer = new Peer();
    /**
     * Each manager reports to its own Peer, so callbacks can be told apart by side.
     */
    private final ConnectionManager camera = new ConnectionManager(cameraPeer);
    private final ConnectionManager remote = new ConnectionManager(remotePeer);

    @After
    public void tearDown() {
        camera.stop();
        remote.stop();
    }

    /**
     * A preview frame as CameraView's camera2 engine hands it over: a YUV_420_888 Image, dark in
     * its top half, from a sensor turned 90° from the screen.
     */
    public static Frame cameraFrame(int width, int height) {
        byte[] luma = new byte[width * height];
        // Fills the second half of the luma plane with 255, leaving the first half 0: for 64x48
        // that is bytes 1536 to 3071.
        Arrays.fill(luma, luma.length / 2, luma.length, (byte) 255);
        // Each chroma plane is a quarter of the luma size, 32x24 = 768 bytes for 64x48, and 128 is
        // the zero point of U and V, so the picture has no colour.
        byte[] chroma = new byte[width * height / 4];
        Arrays.fill(chroma, (byte) 128);
        // Chroma rows are half as wide as luma rows, and U and V share one array since both hold
        // the same value.
        Image.Plane[] planes = {plane(width, luma), plane(width / 2, chroma), plane(width / 2, chroma)};
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
        Angles angles = new Angles();
        // Sets the back camera's sensor offset to 90 degrees; the size checks below still expect
        // width and height unchanged.
        angles.setSensorOffset(Facing.BACK, 90);
        ImageFrameManager frames = new ImageFrameManager(1);
        frames.setUp(ImageFormat.YUV_420_888, new Size(width, height), angles);
        return frames.getFrame(image, 0);
    }

    private static Image.Plane plane(int rowStride, byte[] samples) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            // A fresh wrapper on each call starts at position 0, so repeated reads of a plane see
            // all its bytes.
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(samples); }
        };
    }

    private static DecodedFrame receive(FrameBuffer sender, FrameBuffer receiver, Frame frame) throws Exception {
        // A one-element array holds the result because the lambda cannot assign a local variable.
        DecodedFrame[] received = new DecodedFrame[1];
        sender.onFrame(frame);
        // A null from takeDecodedFrame counts as not yet received; once the wait runs out, receive
        // returns null, which assertNotNull catches.
        Peer.await(() -> (received[0] = takeDecoded(receiver)) != null);
        return received[0];
    }

    /**
     * Wraps InterruptedException because BooleanSupplier cannot throw checked exceptions.
     */
    private static DecodedFrame takeDecoded(FrameBuffer buffer) {
        try {
            return buffer.takeDecodedFrame();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void startStream(ConnectionManager camera, ConnectionManager remote) throws Exception {
        camera.getSession().startServer();
        remote.getSession().connect(InetAddress.getByName("127.0.0.1"));
        // Both ends must hold a connection before frames are sent or send modes read.
        Peer.await(() -> camera.getSession().getSocketConnection() != null && remote.getSession().getSocketConnection() != null);
    }

    @Test
    public void aCameraFrameArrivesDecodedAtTheSameSize() throws Exception {
        startStream(camera, remote);
        SocketConnection sending = camera.getSession().getSocketConnection();
        SocketConnection receiving = remote.getStreamConnector().getStreamThread();
        assertTrue(sending.sendMode);
        assertFalse(receiving.sendMode);

        DecodedFrame frame = receive(sending.getQueue(), receiving.getQueue(), cameraFrame(64, 48));

        assertNotNull(frame);
        assertEquals(64, frame.bitmap.getWidth());
        assertEquals(48, frame.bitmap.getHeight());

        // closed from another thread, the sending loop ends and says so
        sending.close();
        Peer.await(() -> !cameraPeer.errors.isEmpty());
        assertFalse(cameraPeer.errors.isEmpty());
    }

    @Test
    public void aToggleTurnsTheStreamBothWays() throws Exception {
        // Only the camera manager binds its command handler, so the remote's switch request is
        // answered by the camera side.
        camera.bindHandler();
        startStream(camera, remote);
        List<CameraCommand> answers = new CopyOnWriteArrayList<>();

        // the remote phone asks; the camera phone, which sends the stream, turns it
        remote.switchCamera(InetAddress.getByName("127.0.0.1"), new ResponseCallback() {
            @Override public void onSuccess(CameraCommand response) { answers.add(response); }
            @Override public void onError(Exception e) { }
        });
        // One answer and one call on each Peer, which the asserts below require to be
        // onRolesSwapped.
        Peer.await(() -> answers.size() == 1 && cameraPeer.calls.size() == 1 && remotePeer.calls.size() == 1);
        SocketConnection oldCamera = camera.getSession().getSocketConnection();
        SocketConnection newCamera = remote.getSession().getSocketConnection();
        // The mode flags may change after the callbacks, so they are awaited separately.
        Peer.await(() -> !oldCamera.sendMode && newCamera.sendMode);

        assertEquals(CameraCommand.CommandType.STATUS_OK, answers.get(0).getType());
        assertEquals("onRolesSwapped", cameraPeer.calls.get(0));
        assertEquals("onRolesSwapped", remotePeer.calls.get(0));
        // Now the remote's connection sends and the camera's receives a 32x16 frame.
        DecodedFrame frame = receive(newCamera.getQueue(), oldCamera.getQueue(), cameraFrame(32, 16));
        assertNotNull(frame);
        assertEquals(32, frame.bitmap.getWidth());
        assertTrue(cameraPeer.errors.isEmpty() && remotePeer.errors.isEmpty());
    }
}
