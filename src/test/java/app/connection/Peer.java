/*
 * Records BaseController callbacks so tests can assert on what a session did. Most callbacks
 * append their name, with the boolean argument where there is one, to calls; connection errors go
 * to errors, and the last settings and frame are kept. Static helpers let tests poll for
 * background work and check the command port.
 */
package app.connection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.callback.BaseController;
import app.camera.Frame;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The other phone's screen: writes down what the session tells it.
 */
public class Peer extends BaseController {

    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final List<Exception> errors = new CopyOnWriteArrayList<>();
    /**
     * Read through isIdle; a test sets it to false before sending to make the session look busy.
     */
    public boolean idle = true;
    public SettingsSnapshot settings;
    public Frame frame;

    @Override public boolean isIdle() { return idle; }
    @Override public void markRecording() { calls.add("markRecording"); }
    @Override public void onPeerPaused() { calls.add("onPeerPaused"); }
    @Override public void onPeerResumed() { calls.add("onPeerResumed"); }
    @Override public void onRolesSwapped() { calls.add("onRolesSwapped"); }
    @Override public void setFrame(Frame frame) { this.frame = frame; calls.add("setFrame"); }
    @Override public void onVideoRequest(boolean stop) { calls.add("onVideoRequest " + stop); }
    @Override public void onConnectionError(Exception e) { errors.add(e); }
    @Override public void onExit(boolean showDialogs) { calls.add("onExit " + showDialogs); }
    @Override public void setSettings(SettingsSnapshot snapshot) { settings = snapshot; calls.add("setSettings"); }

    /**
     * True once no server holds port 8889, the sessions' command port.
     */
    public static boolean commandPortIsFree() {
        // Binding succeeds only if no other socket holds the port, and try-with-resources closes
        // it at once so the check leaves the port free.
        try (ServerSocket port = new ServerSocket(8889)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Waits up to 5 s, running what the background threads posted to the main thread.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Stops after 100 rounds of 50 ms without failing, so a timeout shows only in the
        // assertions that follow.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Robolectric holds main-thread posts until the looper is idled, so callbacks posted
            // by session threads run here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
