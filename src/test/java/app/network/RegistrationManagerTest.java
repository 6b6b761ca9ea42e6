/*
 * Runs two RegistrationManagers over loopback, each reporting to a Side that records what
 * onConnected and onError deliver. The tests check the values each side receives after
 * registration, and that a server closed right after starting frees port 8886. They also check
 * that starting the server again while it waits still lets a client register, and that connecting
 * with no server gives exactly one error.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.callback.ConnectionCallback;
import app.connection.SettingsSnapshot;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationManagerTest {

    /**
     * isBusy answers from the flag fixed at construction, and getSettings returns the settings
     * this side offers; reset does nothing.
     */
    static class Side implements ConnectionCallback {
        final boolean busy;
        final SettingsSnapshot settings = new SettingsSnapshot();
        final List<Exception> errors = new CopyOnWriteArrayList<>();
        boolean groupOwner, cameraRemote, reverseMode;
        InetAddress address;
        SettingsSnapshot received;

        Side(boolean busy) {
            this.busy = busy;
        }

        /**
         * The first argument is stored as groupOwner, and the settings received are kept apart
         * from this side's own settings.
         */
        public void onConnected(boolean isNativeCamera, boolean cameraRemote, InetAddress address, SettingsSnapshot settings, boolean reverseMode) {
            this.groupOwner = isNativeCamera;
            this.cameraRemote = cameraRemote;
            this.address = address;
            this.received = settings;
            this.reverseMode = reverseMode;
        }

        public void onError(Exception error) { errors.add(error); }
        public boolean isBusy() { return busy; }
        public SettingsSnapshot getSettings() { return settings; }
        public void reset() { }
    }

    /**
     * The same polling as Peer.await, which is package-private to app.connection and so cannot be
     * called from here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bothSidesRegisterOverLoopback() throws Exception {
        Side owner = new Side(false);
        owner.settings.zoom = 3;
        owner.settings.videoMode = true;
        // The client is busy and keeps default settings, so received values other than defaults
        // can only come from the owner.
        Side client = new Side(true);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        new RegistrationManager(owner).startRegistrationServer();
        new RegistrationManager(client).connectToRemote(loopback, true);
        await(() -> owner.received != null && client.received != null);

        assertTrue(owner.groupOwner);
        assertFalse(owner.cameraRemote);
        assertFalse(client.groupOwner);
        assertTrue(client.cameraRemote);
        assertEquals(loopback, client.address);
        // the client's busy flag reached the owner
        assertTrue(owner.reverseMode);
        assertTrue(client.reverseMode);
        // Both sides end with the owner's settings, zoom 3 and video mode, not the client's
        // defaults.
        assertFalse(owner.settings.differsFrom(client.received));
        assertFalse(owner.settings.differsFrom(owner.received));
    }

    @Test
    public void aServerClosedBeforeItsThreadRanLetsThePortGo() throws Exception {
        Side owner = new Side(false);
        RegistrationManager registration = new RegistrationManager(owner);
        // the device list resumes and pauses at once
        registration.startRegistrationServer();
        registration.closeServerSocket();
        // 200 ms lets the server thread run before the port is tried.
        Thread.sleep(200);

        // Binding 8886 here succeeds only if the registration server released it; the resource
        // closes it again for later tests.
        try (ServerSocket port = new ServerSocket(8886)) {
            assertTrue(port.isBound());
        }
        assertTrue(owner.errors.isEmpty());
    }

    @Test
    public void aServerStartedAgainWhileWaitingTakesTheRegistration() throws Exception {
        Side owner = new Side(false);
        Side client = new Side(false);
        RegistrationManager registration = new RegistrationManager(owner);
        registration.startRegistrationServer();
        // The pause lets the first server get going, so the second start comes while the first is
        // waiting.
        Thread.sleep(200);

        registration.startRegistrationServer();
        new RegistrationManager(client).connectToRemote(InetAddress.getByName("127.0.0.1"), true);
        await(() -> owner.received != null && client.received != null);

        assertTrue(owner.groupOwner);
        assertTrue(owner.errors.isEmpty() && client.errors.isEmpty());
    }

    @Test
    public void silentGroupOwnerEndsInOneError() throws Exception {
        Side client = new Side(false);
        new RegistrationManager(client).connectToRemote(InetAddress.getByName("127.0.0.1"), true);
        await(() -> !client.errors.isEmpty());
        // The extra 200 ms gives a second error time to arrive, so the count of one is meaningful.
        Thread.sleep(200);

        assertEquals(1, client.errors.size());
        assertNull(client.received);
    }
}
