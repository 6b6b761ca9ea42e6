/*
 * Drives one ConnectionManager against itself over loopback, with a recording Peer as its
 * controller. The first test sends each kind of command in turn and checks the exact sequence of
 * Peer calls, the settings and frame bytes delivered, and that every answer is STATUS_OK. The
 * others check that a busy peer refuses settings, and that after repeated bindHandler calls a
 * command is answered once and stop releases the port. The last checks that with nothing listening
 * each failure ends in an error callback.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.callback.ResponseCallback;
import app.camera.command.CameraCommand;
import app.network.RemoteSendJob;

import com.google.protobuf.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One side's session for real; its commands go to 127.0.0.1 and so reach its own server, which
 * answers them as the peer would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionManagerTest {

    private final Peer peer = new Peer();
    private final ConnectionManager manager = new ConnectionManager(peer);
    /**
     * CopyOnWriteArrayList because callbacks may add entries from other threads while the test
     * thread polls the sizes.
     */
    private final List<CameraCommand> answers = new CopyOnWriteArrayList<>();
    private final List<Exception> failures = new CopyOnWriteArrayList<>();
    private final ResponseCallback callback = new ResponseCallback() {
        @Override public void onSuccess(CameraCommand response) { answers.add(response); }
        @Override public void onError(Exception e) { failures.add(e); }
    };

    @After
    public void tearDown() {
        manager.stop();
    }

    @Test
    public void eachCommandReachesThePeerAndIsAnswered() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        manager.bindHandler();
        SettingsSnapshot settings = new SettingsSnapshot();
        settings.zoom = 40;

        manager.sendSettings(loopback, settings, callback);
        // Each step waits for its effect before the next is sent, which fixes the order of
        // peer.calls checked at the end.
        Peer.await(() -> peer.calls.size() == 1 && answers.size() == 1);
        manager.requestCapture(loopback, callback);
        Peer.await(() -> peer.calls.size() == 2 && answers.size() == 2);
        // requestVideo, pause, resume and disconnect take no callback, so only the growth of
        // peer.calls shows they arrived.
        manager.requestVideo(loopback, true);
        Peer.await(() -> peer.calls.size() == 3);
        // A CAPTURE_RESULT goes out through RemoteSendJob run on the test thread; its three
        // payload bytes should reach the Peer as a frame.
        new RemoteSendJob(loopback, CameraCommand.newBuilder().setType(CameraCommand.CommandType.CAPTURE_RESULT)
                .setPayload(ByteString.copyFrom(new byte[]{1, 2, 3})).build(), callback).run();
        Peer.await(() -> peer.calls.size() == 4 && answers.size() == 3);
        manager.switchCamera(loopback, callback);
        // switchCamera adds no Peer call here, so only its answer is awaited.
        Peer.await(() -> answers.size() == 4);
        manager.pause(loopback);
        Peer.await(() -> peer.calls.size() == 5);
        manager.resume(loopback);
        Peer.await(() -> peer.calls.size() == 6);
        manager.disconnect(loopback);
        // disconnect raises the count from 6 to 8; the expected list ends with onExit true
        // followed by onExit false.
        Peer.await(() -> peer.calls.size() == 8);

        assertEquals(Arrays.asList("setSettings", "markRecording", "onVideoRequest true", "setFrame",
                "onPeerPaused", "onPeerResumed", "onExit true", "onExit false"), peer.calls);
        assertEquals(40, peer.settings.zoom);
        // The first jpegLength bytes of the frame must equal the 3-byte payload, so jpegLength has
        // to be 3.
        assertEquals(ByteString.copyFrom(new byte[]{1, 2, 3}), ByteString.copyFrom(peer.frame.data, 0, peer.frame.jpegLength));
        for (CameraCommand answer : answers) {
            assertEquals(CameraCommand.CommandType.STATUS_OK, answer.getType());
        }
        assertTrue(failures.isEmpty() && peer.errors.isEmpty());
    }

    @Test
    public void settingsAreRefusedWhileThePeerIsBusy() throws Exception {
        manager.bindHandler();
        // isIdle now returns false, so the settings must be answered STATUS_BUSY without reaching
        // setSettings.
        peer.idle = false;

        manager.sendSettings(InetAddress.getByName("127.0.0.1"), new SettingsSnapshot(), callback);
        Peer.await(() -> answers.size() == 1);

        assertEquals(CameraCommand.CommandType.STATUS_BUSY, answers.get(0).getType());
        assertTrue(peer.calls.isEmpty());
    }

    @Test
    public void aServerStartedAgainAnswersAndStopLetsItsPortGo() throws Exception {
        // each start finds the last listener waiting in accept, whose port goes only once it has left
        for (int i = 0; i < 10; i++) {
            manager.bindHandler();
            Thread.sleep(100);
        }

        // After ten starts 100 ms apart, one settings command must get exactly one answer, which
        // the size check after stop confirms.
        manager.sendSettings(InetAddress.getByName("127.0.0.1"), new SettingsSnapshot(), callback);
        Peer.await(() -> answers.size() == 1);
        manager.stop();

        assertEquals(1, answers.size());
        // the port goes once the listener thread has left its accept
        Peer.await(Peer::commandPortIsFree);
        assertTrue(Peer.commandPortIsFree());
        assertTrue(failures.isEmpty() && peer.errors.isEmpty());
    }

    @Test
    public void aPeerThatIsNotThereEndsInTheErrorCallbacks() throws Exception {
        // No bindHandler call here, so nothing in this manager listens for the commands.
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        manager.requestCapture(loopback, callback);
        manager.pause(loopback);
        // the stream too, after its five tries a second apart
        manager.getSession().connect(loopback);
        // requestCapture fails through its callback, while pause, which has none, and the stream
        // connect each report through Peer.onConnectionError, hence one failure and two errors.
        Peer.await(() -> failures.size() == 1 && peer.errors.size() == 2);

        assertEquals(1, failures.size());
        assertEquals(2, peer.errors.size());
        assertTrue(answers.isEmpty());
    }
}
