package app.connection;

import app.camera.command.CameraCommand;
import app.camera.command.CameraCommand.CaptureSettings;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;

/**
 * The camera settings both phones share. The remote side changes a copy and sends it as a
 * SETTINGS_SYNC command; it becomes the current settings once the camera side accepts it.
 *
 * On the wire: videoMode is the command's enabled flag, cameraId its payload, and the
 * CaptureSettings carry the rest (exposureProgress in quality; the focus point in focusDistance
 * and exposureCompensation; backCamera in stabilization; soundEnabled in burst).
 */
public class SettingsSnapshot {

    /**
     * These defaults are what ImageUtils.defaultSettings returns and what loadSettings falls back
     * on.
     */
    public boolean videoMode = false;
    public CaptureSettings.FlashMode flashMode = CaptureSettings.FlashMode.AUTO;
    public int zoom = 0;
    public boolean backCamera = true;
    public CaptureSettings.TimerMode timerMode = CaptureSettings.TimerMode.TIMER_OFF;
    public boolean soundEnabled = true;
    // -1 means no focus point was set
    public float focusX = -1;
    public float focusY = -1;
    // -713 means no exposure value was set
    public int exposureProgress = -713;
    public int cameraId = 0;

    public SettingsSnapshot() {
    }

    /**
     * Every field is a primitive or an enum, so the copy shares nothing with other.
     */
    public SettingsSnapshot(SettingsSnapshot other) {
        this.videoMode = other.videoMode;
        this.flashMode = other.flashMode;
        this.zoom = other.zoom;
        this.backCamera = other.backCamera;
        this.timerMode = other.timerMode;
        this.soundEnabled = other.soundEnabled;
        this.focusX = other.focusX;
        this.focusY = other.focusY;
        this.exposureProgress = other.exposureProgress;
        this.cameraId = other.cameraId;
    }

    /**
     * Compares every field exactly, so the -1 and -713 markers only match themselves. A new field
     * must go here, in the copy constructor and in both message methods.
     */
    public boolean differsFrom(SettingsSnapshot other) {
        return videoMode != other.videoMode || flashMode != other.flashMode || zoom != other.zoom
                || backCamera != other.backCamera || timerMode != other.timerMode || soundEnabled != other.soundEnabled
                || focusX != other.focusX || focusY != other.focusY || exposureProgress != other.exposureProgress
                || cameraId != other.cameraId;
    }

    public static CameraCommand toMessage(SettingsSnapshot settings) {
        CaptureSettings captureSettings = CaptureSettings.newBuilder()
                .setFlashMode(settings.flashMode)
                .setZoom(settings.zoom)
                .setStabilization(settings.backCamera)
                .setTimerMode(settings.timerMode)
                .setBurst(settings.soundEnabled)
                .setFocusDistance(settings.focusX)
                .setExposureCompensation(settings.focusY)
                .setQuality(settings.exposureProgress)
                .build();
        return CameraCommand.newBuilder()
                .setType(CameraCommand.CommandType.SETTINGS_SYNC)
                .setEnabled(settings.videoMode)
                .setPayload(ByteString.copyFrom(ByteBuffer.allocate(Integer.BYTES).putInt(settings.cameraId).array()))
                .setCaptureSettings(captureSettings)
                .build();
    }

    /**
     * Throws a RuntimeException for settings this version cannot read (a flash or timer mode
     * from a newer peer).
     */
    public static SettingsSnapshot fromMessage(CameraCommand message) {
        CaptureSettings captureSettings = message.getCaptureSettings();
        // UNRECOGNIZED is protobuf's value for an enum number this build does not know.
        if (captureSettings.getFlashMode() == CaptureSettings.FlashMode.UNRECOGNIZED
                || captureSettings.getTimerMode() == CaptureSettings.TimerMode.UNRECOGNIZED) {
            throw new IllegalArgumentException("Unsupported settings message");
        }
        SettingsSnapshot settings = new SettingsSnapshot();
        settings.videoMode = message.getEnabled();
        settings.flashMode = captureSettings.getFlashMode();
        settings.zoom = captureSettings.getZoom();
        settings.backCamera = captureSettings.getStabilization();
        settings.timerMode = captureSettings.getTimerMode();
        settings.soundEnabled = captureSettings.getBurst();
        settings.focusX = captureSettings.getFocusDistance();
        settings.focusY = captureSettings.getExposureCompensation();
        settings.exposureProgress = captureSettings.getQuality();
        // A payload that is not exactly 4 bytes, an empty one for instance, gives camera 0.
        settings.cameraId = message.getPayload().size() == Integer.BYTES ? message.getPayload().asReadOnlyByteBuffer().getInt() : 0;
        return settings;
    }
}
