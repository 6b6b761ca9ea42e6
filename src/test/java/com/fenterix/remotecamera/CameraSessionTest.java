/*
 * Runs CameraActivity end to end with the second phone played by the test on this machine. When
 * the test needs to see what the activity sends, it stops the activity's ConnectionManager and
 * binds the peer's on the same command port; the shared Peer records calls, settings, frames and
 * errors. Helpers open the activity with serialized settings in the intent, wait by polling while
 * advancing the main looper's clock, build taps and pinches, and reach into CameraView by
 * reflection to fire picture, video and frame callbacks. Sessions, stream and test store are shut
 * down after each test.
 */
package com.fenterix.remotecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fenterix.remotecamera.Activities.CameraActivity;
import com.fenterix.remotecamera.Activities.GalleryActivity;
import com.fenterix.remotecamera.Fragments.BaseCameraFragment;
import com.fenterix.remotecamera.Fragments.CameraFragment;
import com.fenterix.remotecamera.Fragments.CameraStreamFragment;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;
import com.google.protobuf.ByteString;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.frame.FrameProcessor;

import app.callback.ResponseCallback;
import app.camera.DecodedFrame;
import app.camera.SocketConnection;
import app.camera.StreamConnector;
import app.camera.command.CameraCommand;
import app.camera.command.CameraCommand.CaptureSettings;
import app.connection.ConnectionManager;
import app.connection.Peer;
import app.connection.SessionStreamTest;
import app.connection.SettingsSnapshot;
import app.connection.ShadowYuvImage;
import app.network.RemoteSendJob;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * CameraActivity with CameraFragment (camera phone) or CameraStreamFragment (remote phone). The
 * other phone, over 127.0.0.1: its commands are RemoteSendJobs, its end of the stream a
 * StreamConnector; to read what the activity sends (else it reaches the activity's own server),
 * the peer's ConnectionManager takes port 8889 over and its Peer writes it down. A picture or video,
 * which the camera shadow cannot make, is handed to the listener CameraFragment registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSessionTest {

    /**
     * Both phones are this machine, so the activity's own server and the peer's are reached at the
     * loopback address.
     */
    private static final InetAddress PEER = InetAddress.getLoopbackAddress();

    /**
     * Shared by every peer-side object the test creates; tests read its calls, settings, frame and
     * errors, and set idle to false to play a busy peer.
     */
    private final Peer peer = new Peer();
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private ConnectionManager peerSession;
    private StreamConnector peerStream;

    @After
    public void tearDown() {
        // Every test calls open, so controller is set here; a second open in the same test has
        // already destroyed the first activity.
        controller.pause().stop().destroy();
        if (peerSession != null) {
            peerSession.stop();
        }
        if (peerStream != null) {
            peerStream.stopConnecting();
            peerStream.closeStreams();
        }
        // Clears the catalog and purchase that the zoom test sets with setTestCatalog and
        // grantPurchase.
        BillingClient.resetTestStore();
    }

    /**
     * CameraActivity as DeviceListFragment opens it once the phones are paired.
     */
    private void open(boolean camera, byte[] settings) {
        // A second open in one test first destroys the earlier activity; the sensor test relies on
        // this, expecting only the new screen's listener left.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The extras carry the peer address, the role (true for the camera phone) and the settings
        // as raw message bytes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(AppConstants.peerAddressKey, PEER)
                .putExtra(AppConstants.isCameraKey, camera)
                .putExtra("settings", settings);
        // setup takes the activity through create, start and resume before returning, so views and
        // fragments exist when open returns.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        activity = controller.get();
    }

    private void open(boolean camera, SettingsSnapshot settings) {
        // Serializes the snapshot to the bytes the intent carries; a test that needs settings a
        // peer of another version sent uses the byte overload directly.
        open(camera, SettingsSnapshot.toMessage(settings).toByteArray());
    }

    /**
     * Waits up to 10 s for the other threads, running what they hand the main thread and moving
     * its clock along.
     */
    private static void await(Callable<Boolean> check) throws Exception {
        // Checked once before any sleep, so a condition that already holds costs no wait.
        boolean done = check.call();
        // 200 rounds of 50 ms give the 10 s limit; each round also moves the main looper's clock
        // 50 ms, so delayed posts and animations progress with real time.
        for (int i = 0; i < 200 && !done; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            done = check.call();
        }
        // Fails the test when the condition never held within the limit.
        assertTrue(done);
    }

    /**
     * The peer's command to the activity; returns the activity's answer.
     */
    private static CameraCommand send(CameraCommand command) throws Exception {
        // A CopyOnWriteArrayList, so the await loop can read the answer while the callback adds
        // it.
        List<CameraCommand> answer = new CopyOnWriteArrayList<>();
        new RemoteSendJob(PEER, command, new ResponseCallback() {
            @Override public void onSuccess(CameraCommand response) { answer.add(response); }
            // Errors are dropped; the await below then fails after its 10 s instead.
            @Override public void onError(Exception e) { }
        }).run();
        await(() -> !answer.isEmpty());
        // Only the first answer is returned.
        return answer.get(0);
    }

    private static CameraCommand command(CameraCommand.CommandType type, boolean enabled) {
        return CameraCommand.newBuilder().setType(type).setEnabled(enabled).build();
    }

    /**
     * The peer's session takes port 8889 over: what the activity sends from now on reaches it.
     */
    private void peerListens() throws Exception {
        peerSession = new ConnectionManager(peer);
        // Must come after open: it stops activity.connection and binds the peer's session in its
        // place.
        handOver(activity.connection, peerSession);
    }

    /**
     * Port 8889 passes from one session to the other, once the first one's server has let it go.
     */
    private static void handOver(ConnectionManager from, ConnectionManager to) throws Exception {
        // Order matters: stop the old server, wait until Peer reports the port free, then bind;
        // binding while the old server still holds the port would fail.
        from.stop();
        await(Peer::commandPortIsFree);
        to.bindHandler();
    }

    /**
     * This phone films; the peer's stream connector connects to it. Waits for both ends: the
     * activity turns only a stream its server has taken on.
     */
    private void peerConnectsToTheCamera() throws Exception {
        open(true, new SettingsSnapshot());
        peerStream = new StreamConnector(peer);
        peerStream.connectToRemote(PEER);
        // Both stream threads non-null means the socket is up at each end.
        await(() -> peerStream.getStreamThread() != null
                && activity.connection.getStreamConnector().getStreamThread() != null);
    }

    /**
     * The action sends the peer one command more.
     */
    private void sent(Runnable action) throws Exception {
        // Counted before the action, so only a call added after it ends the wait.
        int before = peer.calls.size();
        action.run();
        await(() -> peer.calls.size() > before);
    }

    private BaseCameraFragment fragment() {
        // Looked up each time because a role swap puts a different fragment into the same
        // container.
        return (BaseCameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void touch(View view, float x, float y) {
        // DOWN and UP at the same point and time make a tap at x, y in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Spreads two fingers apart on the view, as a pinch to zoom in.
     */
    private static void pinch(View view) {
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 50, 50));
        // The second finger: pointer index 1 shifted into the action's index bits; the fingers
        // start at (50,50) and (250,250).
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 50, 250, 250));
        // The fingers move apart: their distance grows from about 283 px to 339 px and then 354
        // px, which reads as a zoom in.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 30, 30, 270, 270));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 25, 25, 275, 275));
        // The second finger lifts first, then the last finger ends the gesture with a single
        // pointer.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 25, 25, 275, 275));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 25, 25));
    }

    private static MotionEvent fingers(int action, float... xy) {
        // One pointer per x,y pair; integer division drops an odd trailing value.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices 0..n-1, matching the index in the POINTER_DOWN and
            // POINTER_UP action bits.
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // x and y precision 1; meta state, button state, device, edge flags, source and flags all
        // 0.
        return MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Depth first, a parent before its children and children in order; returns the first match, or
     * null when none matches.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View shown(int text) {
        String shown = activity.getString(text);
        // Matches only a shown TextView whose text equals the resource string exactly; null when
        // none is on screen.
        return find(activity.getWindow().getDecorView(), view -> view.isShown() && view instanceof TextView
                && shown.contentEquals(((TextView) view).getText()));
    }

    private static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is no longer showing; otherwise the
        // title from the MaterialDialog layout.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(
                dev.shreyaspatil.MaterialDialog.R.id.textView_title)).getText().toString() : null;
    }

    /**
     * Where MediaStoreHelper writes the first item it saves into this shared collection.
     */
    private static ByteArrayOutputStream savedTo(Uri collection) {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Must be registered before the save runs, so the write to the collection's first item
        // lands in the returned stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(Uri.parse(collection + "/1"), saved);
        return saved;
    }

    /**
     * A camera listener or frame processor that CameraFragment registered on its CameraView.
     */
    @SuppressWarnings("unchecked")
    private <T> T registered(String list) throws Exception {
        // Reads CameraView's private list by field name, mListeners or mFrameProcessors, and
        // returns its first entry, so it must be called after the fragment registered one.
        Field field = CameraView.class.getDeclaredField(list);
        field.setAccessible(true);
        return ((List<T>) field.get(activity.findViewById(R.id.camera_view))).get(0);
    }

    /**
     * A PictureResult or VideoResult built as the camera engine builds it, from its Stub.
     */
    private static <T> T create(Class<T> type, Object... stub) throws Exception {
        // No arguments selects the no-argument constructor; otherwise the one whose parameter is
        // the first argument's exact class, e.g. PictureResult(PictureResult.Stub).
        Constructor<T> constructor = stub.length == 0 ? type.getDeclaredConstructor()
                : type.getDeclaredConstructor(stub[0].getClass());
        constructor.setAccessible(true);
        return constructor.newInstance(stub);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40×30 bitmap encoded as JPEG at quality 90 gives real JPEG bytes that tests
        // compare byte for byte after they travel.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void theRemoteShowsTheCameraFramesTurnedAndMirrored() throws Exception {
        peerStream = new StreamConnector(peer);
        // The remote phone connects out for the stream, so the peer's connector listens before the
        // activity opens.
        peerStream.listenForConnections();
        open(false, new SettingsSnapshot());
        await(() -> peerStream.getStreamThread() != null);

        // A 64×48 frame put into the peer's queue; the asserts below expect it shown as 48×64
        // after the quarter turn.
        peerStream.getStreamThread().getQueue().onFrame(SessionStreamTest.cameraFrame(64, 48));

        ImageView view = activity.findViewById(R.id.ivStreamView);
        await(() -> view.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(64, shown.getHeight());
        // the frame's dark top lands on the left: turned 90° and mirrored (turning alone: right)
        assertTrue(Color.red(shown.getPixel(8, 32)) < 64 && Color.red(shown.getPixel(40, 32)) > 192);
    }

    @Test
    public void theRemoteCountsDownAsksForAPictureAndShowsTheOneItGets() throws Exception {
        // Supplies empty media info for any data source, so the shadow media player accepts what
        // the activity plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SettingsSnapshot settings = new SettingsSnapshot();
        // Timer THREE: the assertion below expects three tones played before the request reaches
        // the peer.
        settings.timerMode = CaptureSettings.TimerMode.THREE;
        open(false, settings);
        peerListens();

        click(R.id.fabTakePicture);
        await(() -> peer.calls.contains("markRecording"));
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());

        // the camera phone answers with the picture: it is saved and shown on the gallery button
        handOver(peerSession, activity.connection);
        ImageView gallery = activity.findViewById(R.id.photo_view_button);
        // Kept to tell the picture's thumbnail from whatever the button showed before.
        Drawable before = gallery.getDrawable();
        ByteArrayOutputStream saved = savedTo(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        byte[] picture = jpeg();
        send(CameraCommand.newBuilder().setType(CameraCommand.CommandType.CAPTURE_RESULT)
                .setPayload(ByteString.copyFrom(picture)).build());
        await(() -> gallery.getDrawable() instanceof BitmapDrawable && gallery.getDrawable() != before);
        // The saved bytes must equal the sent JPEG, and the fragment must be idle again after the
        // capture.
        await(() -> Arrays.equals(picture, saved.toByteArray()) && fragment().isIdle());
    }

    @Test
    public void theCameraTakesSavesAndSendsThePictureTheRemoteAsksFor() throws Exception {
        open(true, new SettingsSnapshot());
        View loading = activity.findViewById(R.id.crpv);
        send(command(CameraCommand.CommandType.CAPTURE_REQUEST, false));
        // The loading view at alpha 1 shows the request was taken on; only then is the port handed
        // to the peer, so the picture goes to it.
        await(() -> loading.getAlpha() == 1f);
        peerListens();

        ByteArrayOutputStream saved = savedTo(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        byte[] picture = jpeg();
        PictureResult.Stub stub = create(PictureResult.Stub.class);
        stub.data = picture;
        stub.format = PictureFormat.JPEG;
        // Fires the listener CameraFragment registered, as the camera would after a shot.
        this.<CameraListener>registered("mListeners").onPictureTaken(create(PictureResult.class, stub));

        await(() -> peer.frame != null);
        // frame.data may be longer than the picture, so only its first jpegLength bytes are
        // compared.
        assertArrayEquals(picture, Arrays.copyOf(peer.frame.data, peer.frame.jpegLength));
        // Loading view hidden again once the picture has been sent.
        assertEquals(0f, loading.getAlpha(), 0f);
        await(() -> Arrays.equals(picture, saved.toByteArray()));
    }

    @Test
    public void aVideoStartedByTheRemoteAndStoppedOnTheCameraIsSaved() throws Exception {
        open(true, new SettingsSnapshot());
        CameraView camera = activity.findViewById(R.id.camera_view);
        SettingsSnapshot video = new SettingsSnapshot();
        video.videoMode = true;
        // A settings message with videoMode switches the camera view to VIDEO before the start
        // command is sent.
        send(SettingsSnapshot.toMessage(video));
        await(() -> camera.getMode() == Mode.VIDEO);
        send(command(CameraCommand.CommandType.START_VIDEO_CAPTURE, false));
        // No longer idle means the fragment has taken the start request.
        await(() -> !fragment().isIdle());
        peerListens();

        // the camera tells the remote when it starts and ends, so the remote's button follows
        CameraListener listener = registered("mListeners");
        listener.onVideoRecordingStart();
        await(() -> peer.calls.contains("onVideoRequest false"));
        // A click on the camera side stops the recording: the fragment is idle at once, before the
        // engine reports the end.
        click(R.id.fabTakePicture);
        assertTrue(fragment().isIdle());
        listener.onVideoRecordingEnd();
        await(() -> peer.calls.contains("onVideoRequest true"));

        ByteArrayOutputStream saved = savedTo(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY));
        File file = File.createTempFile("video", ".mp4");
        // Three known bytes, so the copy into the shared videos can be checked exactly.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        VideoResult.Stub stub = create(VideoResult.Stub.class);
        stub.file = file;
        listener.onVideoTaken(create(VideoResult.class, stub));
        // copied into the shared videos, then removed
        await(() -> !file.exists());
        assertArrayEquals(new byte[]{1, 2, 3}, saved.toByteArray());
    }

    @Test
    public void controlsAreSentToThePeerAndAppliedToTheCamera() throws Exception {
        open(true, new SettingsSnapshot());
        peerListens();
        CameraView camera = activity.findViewById(R.id.camera_view);
        View preview = activity.findViewById(R.id.screen_placeholder);

        // Each control must send one command; sent waits for it, which gives the five calls
        // counted at the end.
        sent(() -> click(R.id.buttonFlashOn));
        sent(() -> click(R.id.buttonTimer10));
        sent(() -> click(R.id.camera_switch_button));
        sent(() -> click(R.id.volume_button));
        // A tap a quarter across the preview, so focusX 0.25 below.
        sent(() -> touch(preview, preview.getWidth() / 4f, preview.getHeight() / 2f));

        SettingsSnapshot applied = peer.settings;
        assertEquals(CaptureSettings.FlashMode.ON, applied.flashMode);
        assertEquals(CaptureSettings.TimerMode.TEN, applied.timerMode);
        assertFalse(applied.backCamera || applied.soundEnabled);
        assertEquals(0.25f, applied.focusX, 0.01f);
        // The activity's settings and those the peer received must not differ.
        assertFalse(activity.settings.differsFrom(applied));
        assertEquals(Flash.ON, camera.getFlash());
        assertEquals(Facing.FRONT, camera.getFacing());
        assertFalse(camera.getPlaySounds());

        // keep-connection is this phone's preference, not a setting
        click(R.id.keep_connection_button);
        // Waits for the stored preference; no command is sent, so the count below stays at five.
        await(() -> ImageUtils.getBoolean(activity, AppConstants.KEY_SAVE_DEVICES, false));

        // a busy peer refuses: the busy message, and the old settings back
        peer.idle = false;
        // The change is applied on this phone before the answer; the refusal then puts ON back.
        click(R.id.buttonFlashOff);
        assertEquals(Flash.OFF, camera.getFlash());
        await(() -> shown(R.string.device_busy) != null && camera.getFlash() == Flash.ON);
        assertEquals(CaptureSettings.FlashMode.ON, activity.settings.flashMode);
        // Five: one per control above; neither the keep-connection click nor the refused flash-off
        // adds a call.
        assertEquals(5, peer.calls.size());
    }

    @Test
    public void zoomWaitsForThePurchaseTheBuyMessageOffers() throws Exception {
        open(true, new SettingsSnapshot());
        peerListens();
        SeekBar zoom = activity.findViewById(R.id.seekBarZoom);

        // Without the unlock a tap shows the premium message, leaves zoom at 0 and sends nothing.
        touch(zoom, zoom.getWidth() / 2f, zoom.getHeight() / 2f);
        await(() -> shown(R.string.zoom_premium_feature) != null);
        assertEquals(0, activity.settings.zoom);
        assertTrue(peer.calls.isEmpty());

        // the message's buy action, with a store that sells the unlock and lets this purchase through
        BillingClient.setTestCatalog(Collections.singletonMap("unlock_camera_features", "1.99"));
        BillingClient.grantPurchase("unlock_camera_features");
        // The buy action runs the test store's purchase; boughtCamera turns true once it
        // completes.
        shown(R.string.buy).performClick();
        await(() -> activity.boughtCamera);
        touch(zoom, zoom.getWidth() / 2f, zoom.getHeight() / 2f);
        // The sent zoom must equal the bar's progress, and the camera view gets progress / 100,
        // e.g. 50 gives 0.5.
        await(() -> peer.settings != null && peer.settings.zoom > 0 && peer.settings.zoom == zoom.getProgress());
        assertEquals(zoom.getProgress() / 100f, ((CameraView) activity.findViewById(R.id.camera_view)).getZoom(), 0.01f);
    }

    @Test
    public void theCameraFilmsWithTheCameraTheSettingsName() {
        SettingsSnapshot front = new SettingsSnapshot();
        front.backCamera = false;
        open(true, front);
        assertEquals(Facing.FRONT, ((CameraView) activity.findViewById(R.id.camera_view)).getFacing());
        // the first-session note is the remote's: the camera leaves it for then
        assertTrue(ImageUtils.getBoolean(activity, AppConstants.isFirstTimeKey, true));
    }

    @Test
    public void aTapAfterAPinchOnTheStreamFocusesAndKeepsTheZoom() throws Exception {
        open(false, new SettingsSnapshot());
        // Set directly instead of going through the purchase, so zooming is allowed.
        activity.boughtCamera = true;
        peerListens();
        View stream = activity.findViewById(R.id.screen_placeholder);

        pinch(stream);
        // The pinch must have raised zoom and sent the value the activity now holds.
        await(() -> peer.settings != null && peer.settings.zoom > 0 && peer.settings.zoom == activity.settings.zoom);
        int zoom = activity.settings.zoom;
        // a tap within 500 ms of a zoom is swallowed; that clock is the wall clock
        Thread.sleep(600);
        sent(() -> touch(stream, stream.getWidth() / 4f, stream.getHeight() / 2f));
        // The later tap changes focus only: zoom unchanged, focusX 0.25.
        assertEquals(zoom, peer.settings.zoom);
        assertEquals(0.25f, peer.settings.focusX, 0.01f);
    }

    @Test
    public void switchingCamerasSwapsTheScreensAndTurnsTheStream() throws Exception {
        peerConnectsToTheCamera();
        // Kept to watch sendMode flip on the same connection across both swaps.
        SocketConnection stream = peerStream.getStreamThread();

        // the remote asks: this phone turns remote and hands the stream over with a TOGGLE frame
        assertEquals(CameraCommand.CommandType.STATUS_OK, send(command(CameraCommand.CommandType.TOGGLE, false)).getType());
        await(() -> fragment() instanceof CameraStreamFragment && stream.sendMode && peer.calls.contains("onRolesSwapped"));

        // the other phone hands it back; the TOGGLE frame arrives on the stream's own thread
        stream.sendToggle();
        await(() -> fragment() instanceof CameraFragment && !stream.sendMode);
        // its camera2 engine hands the frame processor Images, as this frame is
        assertEquals(Engine.CAMERA2, ((CameraView) activity.findViewById(R.id.camera_view)).getEngine());
        // A 64×48 frame handed to the registered processor must reach the stream queue decoded at
        // the same size, not turned.
        this.<FrameProcessor>registered("mFrameProcessors").process(SessionStreamTest.cameraFrame(64, 48));
        DecodedFrame[] received = new DecodedFrame[1];
        // The assignment inside the check keeps the frame that ended the wait.
        await(() -> (received[0] = stream.getQueue().takeDecodedFrame()) != null);
        assertEquals(64, received[0].bitmap.getWidth());
        assertEquals(48, received[0].bitmap.getHeight());
    }

    @Test
    public void goingAwayPausesTheSessionAndBackLeavesIt() throws Exception {
        open(false, new SettingsSnapshot());
        View pauseIcon = activity.findViewById(R.id.ivPause);

        // PAUSE and RESUME go to the peer at 127.0.0.1, this phone's own server: both ends show it
        controller.pause();
        // Pausing sends PAUSE to the loopback address, the activity's own server, so its own pause
        // icon appears.
        await(() -> pauseIcon.getAlpha() == 1f);
        controller.resume();
        await(() -> pauseIcon.getAlpha() == 0f);

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_question), latestDialogTitle());
        // Confirms the exit question; the activity finishes and the remote-disconnected dialog
        // follows.
        ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        await(() -> activity.isFinishing() && activity.getString(R.string.remote_disconnected).equals(latestDialogTitle()));

        // settings a peer of another version sent (a flash mode unknown here): the update dialog
        open(false, new byte[]{0x1a, 2, 0x10, 9});
        assertEquals(activity.getString(R.string.error), latestDialogTitle());
    }

    @Test
    public void thePeerComingBackKeepsTheSession() throws Exception {
        peerConnectsToTheCamera();

        // the remote goes to its gallery and back: on RESUME this phone tries port 8888 again, where no one listens
        View pauseIcon = activity.findViewById(R.id.ivPause);
        send(command(CameraCommand.CommandType.PAUSE, false));
        // The icon at alpha 1 shows PAUSE was applied; RESUME below must bring it back to 0.
        await(() -> pauseIcon.getAlpha() == 1f);
        send(command(CameraCommand.CommandType.RESUME, false));
        await(() -> pauseIcon.getAlpha() == 0f);
        // its five refused tries take about five seconds
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertFalse(activity.isFinishing());
        // The session still answers after the retries, and the peer recorded no error.
        assertEquals(CameraCommand.CommandType.STATUS_OK, send(command(CameraCommand.CommandType.PAUSE, false)).getType());
        assertTrue(peer.errors.isEmpty());
    }

    @Test
    public void galleryVolumeKeysTurningAndTheFirstRemoteSessionNote() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // An accelerometer added to the shadow manager, so the activity has a sensor to listen to.
        shadowSensors.addSensor(accelerometer);
        open(false, new SettingsSnapshot());

        assertTrue(find(activity.getWindow().getDecorView(), view -> view.getClass().getName().endsWith("PromptView")) != null);
        // Opening the remote marks the first-session note as seen.
        assertFalse(ImageUtils.getBoolean(activity, AppConstants.isFirstTimeKey, true));

        click(R.id.photo_view_button);
        // The gallery button starts GalleryActivity; Robolectric records the intent instead of
        // launching it.
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the phone held upright: the controls turn
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 9.8f, 0}).build());
        // Gravity along y, values (0, 9.8, 0), means held upright: the flash button turns to -90
        // and the activity keeps rotation 90.
        await(() -> activity.findViewById(R.id.buttonFlash).getRotation() == -90f);
        assertEquals(90, activity.rotation);

        // Volume down on key up acts as the capture button: the loading view shows at once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1f, activity.findViewById(R.id.crpv).getAlpha(), 0f);

        // the sensor is let go with the screen: only the next screen's listener is left
        open(false, new SettingsSnapshot());
        assertEquals(1, shadowSensors.getListeners().size());
    }
}
