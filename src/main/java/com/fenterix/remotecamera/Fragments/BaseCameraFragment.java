/*
 * Runs the touch controls of a camera screen that drives a remote device. Touches on the preview,
 * the sliders, the mode switch and the settings buttons each copy activity.settings into a
 * SettingsSnapshot, change one field and pass it to activity.sendSettings. Settings that come back
 * go through applySettings, which redraws each control by comparing against activity.settings
 * before it replaces that field and saves the change. The recording, countingDown and paused flags
 * gate input through isIdle, and startLoading and stopLoading bracket a countdown whose beeps run
 * on their own thread. lastTapTime is shared by tap-to-focus, the slider throttle and the
 * premium-message pacing.
 */
package com.fenterix.remotecamera.Fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.camera.command.CameraCommand;
import app.callback.ResponseCallback;
import app.connection.SettingsSnapshot;

import butterknife.ButterKnife;

import com.bumptech.glide.RequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.otaliastudios.cameraview.gesture.PinchGestureFinder;
import com.otaliastudios.cameraview.markers.AutoFocusTrigger;
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker;
import com.fenterix.remotecamera.Activities.CameraActivity;
import com.fenterix.remotecamera.Activities.GalleryActivity;
import com.fenterix.remotecamera.Activities.SavedDevice;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;
import com.fenterix.remotecamera.Utils.OrientationHelper;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import d.g.a.a.a.ViewExtensionsKt;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.ArrayList;

import kotlin.Unit;

public abstract class BaseCameraFragment extends Fragment {

    /**
     * Views
     */

    private ImageView pauseIcon;
    /**
     * Fixed index layout read by the getters below, 0 to 12. Every entry must be bound, because
     * applyOrientation and setControlsLocked walk the whole array without a null check.
     */
    ImageButton[] cameraSettingsButtons;
    /**
     * Views below with no findViewById call here are filled in by ButterKnife.bind in
     * onViewCreated, so none of them may be touched before that call.
     */
    ConstraintLayout cameraLayout;
    ImageButton buttonCapture;
    ImageView imageViewCaptureButton;
    SeekBar lightExpssureBar;
    private SeekBar zoomBar;
    LinearLayout layoutTimerOptions;
    LinearLayout layoutFlashOptions;
    StickySwitch stickySwitch;
    FrameLayout lightExposureLayout;
    /**
     * Spinning ring shown while countingDown is set; startLoading brings it to the front and
     * stopLoading hides it with alpha 0.
     */
    ColorfulRingProgressView loadingAnimation;
    /**
     * Transparent layer over the preview that takes taps for focus and pinches for zoom, and hosts
     * cameraPreview for the focus marker.
     */
    FrameLayout screenPlaceholder;


    CameraActivity activity;
    /**
     * Pulses the capture button's alpha while recording; it is built in onViewCreated, started by
     * startRecording and ended by stopRecording.
     */
    private ObjectAnimator captureAnimator;
    MediaPlayer mediaPlayer;
    private ToneGenerator toneGenerator;
    /**
     * Separate handlers let focusAt cancel its pending marker end without cancelling the exposure
     * slider's pending hide, and the reverse.
     */
    private Handler focusHandler;
    private Handler exposureHandler;
    protected boolean recording = false;
    /**
     * Volatile because the runCountdown thread reads it on each loop pass, while the UI thread
     * sets it in startLoading and stopLoading.
     */
    protected volatile boolean countingDown = false;
    protected boolean paused = false;
    /**
     * Shared time stamp in milliseconds. showPremiumMessage and sendZoomThrottled set it. A
     * preview tap within 500 ms of it is not turned into a focus request, a zoom send waits until
     * more than 20 ms have passed, and a pinch repeats the premium message only after 1000 ms.
     */
    private long lastTapTime = 0;
    com.otaliastudios.cameraview.markers.MarkerLayout cameraPreview;
    /**
     * Created near the end of onViewCreated, after the preview touch listener that calls it, so it
     * exists before any touch can arrive.
     */
    PinchGestureFinder gestureDetector;
    private DefaultAutoFocusMarker focusController;

    /**
     * Last progress of each slider, saved on every change so onStopTrackingTouch can send the
     * final position. They start at 0 and 50 before any change.
     */
    private int zoomLevel = 0;
    private int exposureLevel = 50;

    /**
     * Closes whichever of the two option menus is open, animating each back into its own anchor
     * button; a menu that is not visible is left alone. Each press on the preview calls it.
     */
    private void hideOptionMenus() {
        if (layoutTimerOptions.getVisibility() == View.VISIBLE) {
            ViewExtensionsKt.circularClose(layoutTimerOptions, getTimerButton(), () -> Unit.INSTANCE);
        }
        if (layoutFlashOptions.getVisibility() == View.VISIBLE) {
            ViewExtensionsKt.circularClose(layoutFlashOptions, getFlashButton(), () -> Unit.INSTANCE);
        }
    }

    /**
     * These getters give names to the fixed slots of cameraSettingsButtons: the seven main buttons
     * use slots 0 to 5 and 12, the flash choices use 6 to 8 and the timer choices use 9 to 11.
     */
    private ImageButton getFlashAutoButton() {
        return cameraSettingsButtons[8];
    }

    private ImageButton getFlashButton() {
        return cameraSettingsButtons[1];
    }

    private ImageButton getFlashOffButton() {
        return cameraSettingsButtons[6];
    }

    private ImageButton getFlashOnButton() {
        return cameraSettingsButtons[7];
    }

    private ImageButton getFlipCameraButton() {
        return cameraSettingsButtons[3];
    }

    private ImageButton getGalleryButton() {
        return cameraSettingsButtons[0];
    }

    private ImageButton getKeepConnectionButton() {
        return cameraSettingsButtons[12];
    }

    private ImageButton getTimerButton() {
        return cameraSettingsButtons[2];
    }

    private ImageButton getTimerOffButton() {
        return cameraSettingsButtons[10];
    }

    private ImageButton getTimer10Button() {
        return cameraSettingsButtons[11];
    }

    private ImageButton getTimer3Button() {
        return cameraSettingsButtons[9];
    }

    private ImageButton getSwitchCameraButton() {
        return cameraSettingsButtons[5];
    }

    private ImageButton getVolumeButton() {
        return cameraSettingsButtons[4];
    }

    /**
     * Fades the exposure slider in over 200 ms and restarts its 5 second hide timer. Clearing
     * exposureHandler first means only the latest call counts: calls at 0 s and 3 s start the
     * fade-out at about 8 s, not 5 s.
     */
    private void showLightExposure() {
        lightExposureLayout.setVisibility(View.VISIBLE);
        lightExposureLayout.animate().alpha(1.0f).setDuration(200);
        exposureHandler.removeCallbacksAndMessages(null);
        exposureHandler.postDelayed(new Runnable() {

            public void run() {
                // The delayed runnable can fire after the activity is gone, so it stops before
                // touching views.
                if (activity.isDestroyed()) {
                    return;
                }
                lightExposureLayout.animate().alpha(0f).setDuration(200);
                // This 250 ms delay is a bit longer than the 200 ms fade, so the view is set to
                // GONE only after it has gone transparent.
                // Posted on exposureHandler, so the next showLightExposure cancels it too.
                exposureHandler.postDelayed(new Runnable() {
                    public void run() {
                        lightExposureLayout.setVisibility(View.GONE);
                    }
                }, 250);
            }
        }, 5000);
    }

    /**
     * Also sets lastTapTime, so a preview tap right after the snackbar is not read as a focus tap,
     * and a pinch will not repeat the message for 1000 ms.
     */
    private void showPremiumMessage(int resourceId) {
        lastTapTime = System.currentTimeMillis();
        de.mateware.snacky.Snacky.Builder messageBuilder = de.mateware.snacky.Snacky.builder();
        messageBuilder.setActivity(activity);
        messageBuilder.setActionText(R.string.buy);
        messageBuilder.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Buy action asks the activity to purchase the product id
                // "unlock_camera_features".
                activity.requestPurchase("unlock_camera_features");
            }
        });
        messageBuilder.setText(resourceId);
        messageBuilder.setDuration(Snackbar.LENGTH_LONG);
        Snackbar messageSnackbar = messageBuilder.build();
        messageSnackbar.setActionTextColor(getResources().getColor(R.color.accent));
        messageSnackbar.show();
    }

    /**
     * Starts the countdown state. Controls become unclickable but keep full alpha because
     * decreaseAlpha is false, and bringToFront keeps the ring over the preview layers.
     */
    protected void startLoading() {
        countingDown = true;
        setControlsLocked(true, false);
        loadingAnimation.bringToFront();
        loadingAnimation.setAlpha(1);
        loadingAnimation.animateIndeterminate();
    }

    /**
     * Plays up to ten long beeps, 800 ms apart, on a new thread, so this method returns at once.
     * The loop checks countingDown before each beep, so stopLoading ends it at the next pass; an
     * interrupt also ends it.
     */
    protected void runCountdown() {
        Thread timerThread = new Thread() {
            @Override
            public void run() {
                final int start = 10;
                for (int i = start; i >= 1; i--) {
                    if (!countingDown) {
                        break;
                    }
                    playBeep(true);
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        timerThread.start();

    }

    /**
     * Shows the start message, sets the flag and starts the pulsing alpha animation. markRecording
     * sets only the flag.
     */
    public void startRecording() {
        de.mateware.snacky.Snacky.Builder messageBuilder = de.mateware.snacky.Snacky.builder();
        messageBuilder.setActivity(activity);
        messageBuilder.setText(R.string.video_start);
        messageBuilder.setDuration(Snackbar.LENGTH_SHORT);
        Snackbar messageSnackbar = messageBuilder.build();
        messageSnackbar.show();
        recording = true;
        captureAnimator.start();
    }

    /**
     * Clears countingDown, which also ends a runCountdown loop at its next check, and unlocks the
     * controls without changing their alpha.
     */
    protected void stopLoading() {
        countingDown = false;
        setControlsLocked(false, false);
        loadingAnimation.setAlpha(0);
        loadingAnimation.stopAnimateIndeterminate();
    }

    /**
     * Returns early when not recording, so onPause and setPaused can call it at any time without
     * showing a stray "video end" message.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }

        de.mateware.snacky.Snacky.Builder messageBuilder = de.mateware.snacky.Snacky.builder();
        messageBuilder.setActivity(activity);
        messageBuilder.setText(R.string.video_end);
        messageBuilder.setDuration(Snackbar.LENGTH_SHORT);
        Snackbar messageSnackbar = messageBuilder.build();
        messageSnackbar.show();
        recording = false;
        captureAnimator.end();
        // The animator was moving alpha between 1 and 0.5, so the button is set back to full alpha
        // once it is ended.
        buttonCapture.setAlpha(1f);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused screen cannot keep recording, so the recording state and its pulse are stopped
        // here.
        paused = true;
        stopRecording();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any countdown or loading state left from before the pause, so controls are
        // unlocked when the screen comes back.
        stopLoading();
        paused = false;
    }

    /**
     * The last beep's tone generator and the capture sound's player go with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    protected void setExposureProgress(int exposureProgress) {
        // The value is compared with the stored exposure progress. When they match, the slider is
        // not re-shown or moved. This is checked before applySettings replaces activity.settings.
        if (activity.settings.exposureProgress == exposureProgress) {
            return;
        }
        showLightExposure();
        lightExpssureBar.setProgress(exposureProgress);
    }

    /**
     * No compare or animation here, unlike exposure. The zoom bar's listener sends only when
     * fromUser is true, so this programmatic move does not echo back to the device.
     */
    protected void setZoomProgress(int zoomProgress) {
        zoomBar.setProgress(zoomProgress);
    }

    /**
     * Shows or hides the pause icon and locks the controls with dimming (alpha 0.5) while paused.
     * Unpausing leaves recording off.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        pauseIcon.bringToFront();
        pauseIcon.setAlpha(paused ? 1f : 0f);
        setControlsLocked(paused, true);
        if (paused) {
            stopRecording();
        }
    }

    /**
     * Synchronized because the countdown thread calls it off the UI thread. Each call releases the
     * previous generator and creates a new one, so only one is held. True picks TONE_SUP_PIP for
     * 50 ms and false picks TONE_CDMA_PIP for 150 ms.
     */
    protected synchronized void playBeep(boolean longBeep) {
        // Beeps only when settings.soundEnabled is true; the volume button toggles it.
        if (!activity.settings.soundEnabled) {
            return;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(longBeep ? ToneGenerator.TONE_SUP_PIP : ToneGenerator.TONE_CDMA_PIP, longBeep ? 50 : 150);
    }

    /**
     * The switch's RIGHT side means video and LEFT means photo; the capture button and its overlay
     * icon change to match.
     */
    protected void setVideoMode(boolean isVideo) {
        stickySwitch.setDirection(isVideo ? StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT, true, false);
        buttonCapture.setImageResource(isVideo ? R.drawable.ic_take_video : R.drawable.ic_take_picture);
        imageViewCaptureButton.setImageResource(isVideo ? R.drawable.ic_videocam_24px : R.drawable.ic_camera_alt_24px);
    }

    /**
     * Animates the keep-connection button between the floppy and saved icons. The callback given
     * to toggleButton saves the KEY_SAVE_DEVICES flag and shows a toast that matches the new
     * value.
     */
    protected void updateSaveIcon(final boolean isSaved) {
        ViewExtensionsKt.toggleButton(getKeepConnectionButton(), !isSaved, 180, R.drawable.ic_floppy, R.drawable.ic_saved, it -> {
            ImageUtils.saveBoolean(activity.getApplicationContext(), AppConstants.KEY_SAVE_DEVICES, isSaved);
            if (isSaved) {
                Toast.makeText(activity.getApplicationContext(), "From now all devices will be saved!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity.getApplicationContext(), "Devices won't be saved", Toast.LENGTH_SHORT).show();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The parameter is ignored; the animation direction comes from activity.settings.backCamera. That
     * is why applySettings calls this before activity.settings is replaced.
     */
    protected void updateFlipIcon(boolean backCamera) {
        ViewExtensionsKt.toggleButton(getFlipCameraButton(), activity.settings.backCamera, 180, R.drawable.ic_flip_camera_android_24px, R.drawable.ic_flip_camera_android_24px, it -> Unit.INSTANCE);
    }

    protected void updateVolumeIcon(boolean isSound) {
        // When the stored setting differs from the new one, the change is animated. When they match,
        // the icon is set directly with no animation.
        if (activity.settings.soundEnabled != isSound) {
            ViewExtensionsKt.toggleButton(getVolumeButton(), activity.settings.soundEnabled, 180, R.drawable.ic_volume_off_24px, R.drawable.ic_volume_up_24px, it -> Unit.INSTANCE);
        } else {
            if (isSound) {
                getVolumeButton().setImageResource(R.drawable.ic_volume_up_24px);
            } else {
                getVolumeButton().setImageResource(R.drawable.ic_volume_off_24px);
            }
        }
    }

    /**
     * Idle means not recording, not counting down and not paused. The capture button, the mode
     * switch and other callers use it to decide whether to accept input.
     */
    public boolean isIdle() {
        return !recording && !countingDown && !paused;
    }

    /**
     * Sets only the flag, without the snackbar or pulse that startRecording adds.
     */
    public void markRecording() {
        recording = true;
    }

    /**
     * Like the beep, this only plays while settings.soundEnabled is on. Any previous MediaPlayer is
     * released first so only one is held.
     */
    protected void playCaptureSound() {
        if (!activity.settings.soundEnabled) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.capture_sound);
        mediaPlayer.start();
    }

    private void sendZoomCommand(int value, boolean isZoom) {
        // Works on a copy, so activity.settings changes only once the activity applies what it
        // sends. The same helper carries exposure.
        SettingsSnapshot settings = new SettingsSnapshot(activity.settings);
        if (isZoom) {
            settings.zoom = value;
        } else {
            settings.exposureProgress = value;
        }
        activity.sendSettings(settings);
    }

    /**
     * Slider changes arrive many times a second, so a value is sent only when more than 20 ms have
     * passed since lastTapTime, which each send then resets. Changes at 0, 10 and 25 ms send at 0
     * and 25 ms; the release handler sends the final value anyway.
     */
    private void sendZoomThrottled(int value, boolean isZoom) {
        if (System.currentTimeMillis() - lastTapTime > 20) {
            sendZoomCommand(value, isZoom);
            lastTapTime = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the view fields used below, so it must come before any of them are used.
        ButterKnife.bind(this, view);

        // Handler() with no looper binds to the thread that runs onViewCreated, so the delayed
        // focus and exposure runnables run there.
        focusHandler = new Handler();
        exposureHandler = new Handler();

        activity = (CameraActivity) getActivity();

        screenPlaceholder.bringToFront();
        focusController = new DefaultAutoFocusMarker();

        // MarkerLayout is added inside screenPlaceholder and given the autofocus marker, so
        // focusAt can draw the marker at pixel coordinates of the placeholder.
        cameraPreview = new com.otaliastudios.cameraview.markers.MarkerLayout(activity);
        screenPlaceholder.addView(cameraPreview);
        cameraPreview.onMarker(com.otaliastudios.cameraview.markers.MarkerLayout.TYPE_AUTOFOCUS, focusController);

        // The listener handles the press itself. It dims to 0.7 on down and on up restores alpha
        // and calls performClick, so any click listener on the button fires only through this
        // path. Other actions return false.
        buttonCapture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In photo mode a busy screen refuses the press with a message. In video mode the
                // press goes through, so the user can tap again to stop a recording.
                if (!isIdle() && !activity.settings.videoMode) {
                    activity.showBusyMessage();
                    return true;
                }

                // In video mode a running countdown swallows the press with no message.
                if (activity.settings.videoMode && countingDown) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonCapture.setAlpha(0.7f);
                        return true;
                    case MotionEvent.ACTION_UP:
                        buttonCapture.setAlpha(1f);
                        buttonCapture.performClick();
                        return true;
                }
                return false;
            }
        });

        // When not idle, the mode change is refused and applySettings is called with the stored
        // settings, which moves the switch back to its current mode. Otherwise a copy with the new
        // videoMode is sent.
        stickySwitch.setOnSelectedChangeListener((direction, s) -> {
            if (!isIdle()) {
                activity.showBusyMessage();
                applySettings(activity.settings);
                return;
            }
            SettingsSnapshot settings = new SettingsSnapshot(activity.settings);
            settings.videoMode = direction == StickySwitch.Direction.RIGHT;
            activity.sendSettings(settings);
        });

        pauseIcon = view.findViewById(R.id.ivPause);

        // Puts the newest saved item's thumbnail on the gallery button; with an empty list the
        // button keeps its layout image.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<SavedDevice> savedDevices = ImageUtils.getSavedMedia(activity.getApplicationContext(), true);
                if (savedDevices.size() > 0) {
                    loadSavedDeviceThumbnail(savedDevices.get(0));
                }
            }
        });

        imageViewCaptureButton.bringToFront();

        pauseIcon.setAlpha(0f);

        // Alpha goes from 1 to 0.5 and back without end, REVERSE making it pulse rather than jump;
        // it runs only between startRecording and stopRecording.
        captureAnimator = ObjectAnimator.ofFloat(buttonCapture, "alpha", 1f, 0.5f);
        captureAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        captureAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        zoomBar = view.findViewById(R.id.seekBarZoom);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                zoomLevel = progress;
                if (activity.boughtCamera && fromUser) {
                    sendZoomThrottled(zoomLevel, true);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!activity.boughtCamera) {
                    showPremiumMessage(R.string.zoom_premium_feature);
                    return;
                }

                sendZoomCommand(zoomLevel, true);
            }
        });

        lightExpssureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                exposureLevel = progress;
                if (activity.boughtCamera && fromUser) {
                    sendZoomThrottled(exposureLevel, false);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!activity.boughtCamera) {
                    showPremiumMessage(R.string.light_premium_feature);
                    return;
                }
                sendZoomCommand(exposureLevel, false);
            }
        });

        // Starts with countingDown cleared, controls unlocked and the loading ring hidden.
        stopLoading();

        // Each button is bound by its CameraButton name; bindButtonAction's switch decides what
        // the press does.
        bindButtonAction(getFlipCameraButton(), CameraButton.FLIP_SELFIE);
        bindButtonAction(getTimerButton(), CameraButton.TIMER);
        bindButtonAction(getGalleryButton(), CameraButton.GALLERY);
        bindButtonAction(getFlashButton(), CameraButton.FLIP_FLASH);
        bindButtonAction(getSwitchCameraButton(), CameraButton.FLIP_CAMERAS);
        bindButtonAction(getVolumeButton(), CameraButton.VOLUME);
        bindButtonAction(getKeepConnectionButton(), CameraButton.KEEP_CONNECTION);

        bindButtonAction(getFlashOnButton(), CameraButton.FLASH_ON);
        bindButtonAction(getFlashOffButton(), CameraButton.FLASH_OFF);
        bindButtonAction(getFlashAutoButton(), CameraButton.FLASH_AUTO);

        bindButtonAction(getTimer3Button(), CameraButton.TIMER_3);
        bindButtonAction(getTimerOffButton(), CameraButton.TIMER_OFF);
        bindButtonAction(getTimer10Button(), CameraButton.TIMER_10);

        // A press closes any open option menu. A release becomes a focus request unless it comes
        // within 500 ms of lastTapTime or a recording is running.
        screenPlaceholder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == e.ACTION_DOWN) {
                    hideOptionMenus();
                } else if (e.getAction() == e.ACTION_UP) {
                    if (System.currentTimeMillis() - lastTapTime <= 500) {
                        // just do nothing
                    } else if (!recording) {
                        SettingsSnapshot previousSettings = new SettingsSnapshot(activity.settings);
                        // The tap is turned into fractions of the placeholder size. On a 1080 by
                        // 1920 layer a tap at (540, 480) gives fx 0.5, fy 0.25; with rotation 90
                        // or -90 the two swap, giving 0.25 and 0.5.
                        float fx = e.getX() / screenPlaceholder.getWidth();
                        float fy = e.getY() / screenPlaceholder.getHeight();

                        if (activity.rotation == -90 || activity.rotation == 90) {
                            float fy2 = fy;
                            fy = fx;
                            fx = fy2;
                        }

                        previousSettings.focusX = fx;
                        previousSettings.focusY = fy;
                        activity.sendSettings(previousSettings);

                        // The marker is drawn locally at the raw pixel point right away, without
                        // waiting for the settings to come back.
                        focusAt(e.getX(), e.getY());
                    }
                }

                // Every touch, including the suppressed ones, is fed to the pinch detector; only
                // the touches it reports as a pinch zoom, as its factor outlasts the pinch.
                // Returning false lets the click listener below receive the event.
                if (gestureDetector.onTouchEvent(e)) handleZoomGesture(gestureDetector, null);
                return false;
            }
        });

        // An empty click listener makes the layer clickable, which keeps the touch listener above
        // receiving the full press-to-release sequence.
        screenPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the preview area
            }
        });

        // The pinch finder measures against the fragment's root view size and uses the activity as
        // its context.
        gestureDetector = new PinchGestureFinder(new com.otaliastudios.cameraview.gesture.GestureFinder.Controller() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public int getHeight() {
                return view.getHeight();
            }

            @Override
            public int getWidth() {
                return view.getWidth();
            }
        });

        gestureDetector.setActive(true);

        TooltipCompat.setTooltipText(getFlashButton(), "Enable/disable flash");
        TooltipCompat.setTooltipText(getTimerButton(), "Set timer delay");
        TooltipCompat.setTooltipText(getFlipCameraButton(), "Switch front\\back camera");
        TooltipCompat.setTooltipText(getGalleryButton(), "Gallery");
        TooltipCompat.setTooltipText(getVolumeButton(), "Turn off\\on sound");
        TooltipCompat.setTooltipText(getSwitchCameraButton(), "Switch camera device");
        TooltipCompat.setTooltipText(getKeepConnectionButton(), "Save remote device - next time connect automatically without request. May not work on some devices.");

        // Shows the saved icon at start when devices are already set to be saved; otherwise the
        // layout image stays.
        if (ImageUtils.getBoolean(activity.getApplicationContext(), AppConstants.KEY_SAVE_DEVICES, false)) {
            getKeepConnectionButton().setImageResource(R.drawable.ic_saved);
        }
    }

    /**
     * Logs a CAPTURE_EVENT with the id under "item_id". Any exception from the analytics call is
     * caught and printed, so a logging failure does not stop the capture flow.
     */
    protected void logCaptureEvent(String eventId) {
        try {
            Bundle data = new Bundle();
            data.putString("item_id", eventId);
            activity.analytics.logEvent("CAPTURE_EVENT", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the focus marker for a focus point that comes with incoming settings. -1 on either
     * axis means no point, and a point equal to the stored one is skipped. applySettings calls
     * this before it replaces activity.settings, so that comparison sees the old point.
     */
    private void setFocusPoint(float x, float y) {
        if (x == -1 || y == -1 || (x == activity.settings.focusX && y == activity.settings.focusY)) {
            return;
        }

        float fx = x;
        float fy = y;
        // Undoes the swap made on tap, then scales back to pixels: (0.25, 0.5) at rotation 90
        // becomes (0.5, 0.25), or (540, 480) on a 1080 by 1920 layer.
        if (activity.rotation == -90 || activity.rotation == 90) {
            float fy2 = fy;
            fy = fx;
            fx = fy2;
        }

        float px = fx * screenPlaceholder.getWidth();
        float py = fy * screenPlaceholder.getHeight();
        focusAt(px, py);
    }

    /**
     * Shows the exposure slider, starts the focus marker at the point and ends it 2000 ms later.
     * Clearing focusHandler first means a new tap cancels the end due for the previous one, so
     * only the latest marker ends, two seconds after its own tap.
     */
    protected void focusAt(float x, float y) {
        showLightExposure();
        focusHandler.removeCallbacksAndMessages(null);
        cameraPreview.onEvent(com.otaliastudios.cameraview.markers.MarkerLayout.TYPE_AUTOFOCUS, new PointF[]{new PointF(x, y)});
        focusController.onAutoFocusStart(AutoFocusTrigger.GESTURE, new PointF(x, y));
        focusHandler.postDelayed(new Runnable() {

            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                focusController.onAutoFocusEnd(AutoFocusTrigger.GESTURE, true, new PointF(x, y));
            }
        }, 2000);
    }

    /**
     * Zoom is kept as 0 to 100 in settings and used by the pinch finder as 0 to 1, with 0 and 1
     * passed as its range. Zoom 40 gives 0.4; a pinch that moves it to 0.55 sends 55. An unchanged
     * value returns before any message or send.
     */
    private void handleZoomGesture(com.otaliastudios.cameraview.gesture.GestureFinder gestureLayout, com.otaliastudios.cameraview.CameraOptions event) {
        float oldValue = activity.settings.zoom / 100f;
        float newValue = gestureLayout.computeValue(oldValue, 0f, 1f);
        if (newValue == oldValue) {
            return;
        }

        // Without the purchase, the premium message appears at most once per second, because
        // showPremiumMessage resets lastTapTime.
        if (!activity.boughtCamera) {
            if (System.currentTimeMillis() - lastTapTime > 1000) {
                showPremiumMessage(R.string.zoom_premium_feature);
            }
            return;
        }

        sendZoomThrottled((int) (newValue * 100), true);
    }

    /**
     * Puts the given capture on the gallery button, cropped to a circle.
     */
    protected void showThumbnail(Bitmap bitmap) {
        RequestBuilder<Drawable> thumbnailRequest = com.bumptech.glide.Glide.with(requireContext()).load(bitmap);
        thumbnailRequest.thumbnail(0.1f);
        thumbnailRequest.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(getGalleryButton());
    }

    /**
     * Images show their own content; any other saved item shows the play image, both cropped to a
     * circle.
     */
    private void loadSavedDeviceThumbnail(SavedDevice device) {
        ImageView galleryButton = getGalleryButton();
        if (device.isImage()) {
            com.bumptech.glide.Glide.with(requireContext()).load(device.getUri()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(galleryButton);
        } else {
            com.bumptech.glide.Glide.with(requireContext()).load(R.drawable.ic_play_bg).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(galleryButton);
        }
    }

    /**
     * ON and AUTO have their own icons; any other mode shows the flash-off icon.
     */
    protected void applyFlashMode(CameraCommand.CaptureSettings.FlashMode flashMode) {
        switch (flashMode) {
            case ON:
                getFlashButton().setImageResource(R.drawable.ic_flash_on);
                break;
            case AUTO:
                getFlashButton().setImageResource(R.drawable.ic_flash_auto);
                break;
            default:
                getFlashButton().setImageResource(R.drawable.ic_flash_off);
                break;
        }
    }

    /**
     * THREE and TEN have their own icons; any other mode shows the timer-off icon.
     */
    private void updateTimerIcon(CameraCommand.CaptureSettings.TimerMode timerMode) {
        switch (timerMode) {
            case THREE:
                getTimerButton().setImageResource(R.drawable.ic_timer_3);
                break;
            case TEN:
                getTimerButton().setImageResource(R.drawable.ic_timer_10);
                break;
            default:
                getTimerButton().setImageResource(R.drawable.ic_timer_off);
                break;
        }
    }

    /**
     * Brings the screen in line with settings from the device. The order matters: the flip,
     * volume, focus and exposure updates read activity.settings as the old values, so the new
     * snapshot is stored only at the end. The snapshot is saved to storage only when differsFrom
     * reports a change.
     */
    public void applySettings(SettingsSnapshot settings) {
        setVideoMode(settings.videoMode);
        applyFlashMode(settings.flashMode);
        setZoomProgress(settings.zoom);
        // The flip icon animates only when the camera side really changes, since updateFlipIcon
        // itself animates on each call.
        if (activity.settings.backCamera != settings.backCamera) {
            updateFlipIcon(settings.backCamera);
        }
        updateTimerIcon(settings.timerMode);
        updateVolumeIcon(settings.soundEnabled);
        setFocusPoint(settings.focusX, settings.focusY);
        setExposureProgress(settings.exposureProgress);

        if (activity.settings.differsFrom(settings)) {
            ImageUtils.saveSettings(activity.getApplicationContext(), settings);
        }
        activity.settings = settings;
    }

    /**
     * Rotates every settings button, the capture overlay icon and the pause icon so they stay
     * upright as the device turns.
     */
    public void applyOrientation(OrientationHelper.Orientation orientation) {
        for (ImageButton button : cameraSettingsButtons) {
            rotateView(button, orientation);
        }
        rotateView(imageViewCaptureButton, orientation);
        rotateView(pauseIcon, orientation);
    }

    /**
     * Locks or unlocks the settings buttons, the mode switch, the capture button and the zoom bar;
     * with decreaseAlpha the locked views are also dimmed to 0.5.
     */
    public void setControlsLocked(boolean disabled, boolean decreaseAlpha) {
        for (ImageButton button : cameraSettingsButtons) {
            setViewLocked(button, disabled, decreaseAlpha);
        }
        setViewLocked(stickySwitch, disabled, decreaseAlpha);
        setViewLocked(buttonCapture, disabled, decreaseAlpha);
        setViewLocked(zoomBar, disabled, decreaseAlpha);

        // setClickable does not stop a SeekBar from being dragged, so the zoom bar is also
        // disabled.
        zoomBar.setEnabled(!disabled);
    }

    private void setViewLocked(View view, boolean disabled, boolean decreaseAlpha) {
        view.setClickable(!disabled);
        if (decreaseAlpha) {
            view.setAlpha(disabled ? 0.5f : 1f);
        }
    }

    /**
     * Over 450 ms, PORTRAIT turns the view to -90 degrees, LANDSCAPE to 0 and REVERSED_LANDSCAPE
     * to -180; any other value leaves it as it is. A null view is skipped.
     */
    private void rotateView(View view, OrientationHelper.Orientation orientation) {
        if (view == null) {
            return;
        }
        switch (orientation) {
            case PORTRAIT:
                view.animate().rotation(-90).setDuration(450).start();
                break;
            case LANDSCAPE:
                view.animate().rotation(0).setDuration(450).start();
                break;
            case REVERSED_LANDSCAPE:
                view.animate().rotation(-180).setDuration(450).start();
                break;
        }
    }

    /**
     * Actions that bindButtonAction can attach. Buttons are linked to them by name in
     * onViewCreated, not by the order of the values.
     */
    public enum CameraButton {GALLERY, FLIP_SELFIE, TIMER, FLIP_CAMERAS, FLIP_FLASH, VOLUME, KEEP_CONNECTION, TIMER_3, TIMER_OFF, TIMER_10, FLASH_OFF, FLASH_ON, FLASH_AUTO}

    private void bindButtonAction(ImageButton button, final CameraButton buttonType) {
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each press works on a copy, so activity.settings changes only when the device's
                // reply comes back through applySettings.
                SettingsSnapshot previousSettings = new SettingsSnapshot(activity.settings);
                boolean sendFlag = true;
                // While counting down, every settings button is refused with a busy message before
                // the switch runs.
                if (countingDown) {
                    activity.showBusyMessage();
                    return;
                }

                switch (buttonType) {
                    case FLIP_SELFIE:
                        previousSettings.backCamera = !activity.settings.backCamera;
                        break;
                    case TIMER:
                        // Opening a menu changes no setting, so nothing is sent; the choice made
                        // in the menu sends it.
                        ViewExtensionsKt.circularReveal(layoutTimerOptions, button);
                        sendFlag = false;
                        break;
                    case GALLERY:
                        Intent target = new Intent(getActivity(), GalleryActivity.class);
                        startActivity(target);
                        sendFlag = false;
                        break;
                    case FLIP_CAMERAS:
                        // Switching devices goes straight through the connection, not through
                        // settings. A reply that is not acknowledged, or an error, shows the busy
                        // message.
                        activity.connection.switchCamera(activity.deviceAddress, new ResponseCallback() {
                            @Override
                            public void onSuccess(CameraCommand message) {
                                if (!ImageUtils.isAcknowledged(message)) {
                                    activity.showBusyMessage();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                activity.showBusyMessage();
                            }
                        });
                        sendFlag = false;
                        break;
                    case FLASH_AUTO:
                        // Each flash or timer choice closes its menu into the anchor button and
                        // sets only that one field in the copy before it is sent.
                        ViewExtensionsKt.circularClose(layoutFlashOptions, getFlashButton(), () -> Unit.INSTANCE);
                        previousSettings.flashMode = CameraCommand.CaptureSettings.FlashMode.AUTO;
                        break;
                    case FLASH_ON:
                        ViewExtensionsKt.circularClose(layoutFlashOptions, getFlashButton(), () -> Unit.INSTANCE);
                        previousSettings.flashMode = CameraCommand.CaptureSettings.FlashMode.ON;
                        break;
                    case FLASH_OFF:
                        ViewExtensionsKt.circularClose(layoutFlashOptions, getFlashButton(), () -> Unit.INSTANCE);
                        previousSettings.flashMode = CameraCommand.CaptureSettings.FlashMode.OFF;
                        break;
                    case FLIP_FLASH:
                        ViewExtensionsKt.circularReveal(layoutFlashOptions, button);
                        sendFlag = false;
                        break;
                    case VOLUME:
                        previousSettings.soundEnabled = !activity.settings.soundEnabled;
                        break;
                    case KEEP_CONNECTION:
                        // Flips the stored save-devices flag; updateSaveIcon saves the new value
                        // and shows the toast, so nothing is sent to the device.
                        updateSaveIcon(!ImageUtils.getBoolean(activity.getApplicationContext(), AppConstants.KEY_SAVE_DEVICES, false));
                        sendFlag = false;
                        break;
                    case TIMER_3:
                        ViewExtensionsKt.circularClose(layoutTimerOptions, getTimerButton(), () -> Unit.INSTANCE);
                        previousSettings.timerMode = CameraCommand.CaptureSettings.TimerMode.THREE;
                        break;
                    case TIMER_10:
                        ViewExtensionsKt.circularClose(layoutTimerOptions, getTimerButton(), () -> Unit.INSTANCE);
                        previousSettings.timerMode = CameraCommand.CaptureSettings.TimerMode.TEN;
                        break;
                    case TIMER_OFF:
                        ViewExtensionsKt.circularClose(layoutTimerOptions, getTimerButton(), () -> Unit.INSTANCE);
                        previousSettings.timerMode = CameraCommand.CaptureSettings.TimerMode.TIMER_OFF;
                        break;
                    default:
                        sendFlag = false;
                }

                // Only changes to camera settings reach the device; menus, the gallery, the device
                // switch and the save toggle clear sendFlag.
                if (sendFlag) {
                    activity.sendSettings(previousSettings);
                }
            }
        });
    }
}
