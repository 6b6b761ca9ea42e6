/*
 * Shows a live preview that arrives over a stream connection, and sends remote photo and video
 * requests. A Handler-posted runnable polls the stream's frame buffer about every 40 ms. It
 * mirrors and rotates each decoded bitmap to allow for the frame's reported rotation and the
 * activity's rotation, then puts it in the image view. Lifecycle and pause callbacks stop or
 * restart that loop. The capture button either sends a video request or starts a photo capture,
 * after a countdown if the timer setting asks for one. A captured frame is saved to the media
 * store on a background thread and shown as a small thumbnail.
 */
package com.fenterix.remotecamera.Fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.fenterix.remotecamera.Activities.CameraActivity;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.MediaStoreHelper;

import app.camera.DecodedFrame;
import app.camera.Frame;
import app.camera.FrameBuffer;
import app.camera.SocketConnection;
import app.camera.StreamConnector;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class CameraStreamFragment extends BaseCameraFragment {
    /**
     * Created in onViewCreated without a looper argument, so it posts to the main thread and
     * streamUpdater may touch views directly; the stop and restart helpers need it to be non-null,
     * so they only work after onViewCreated.
     */
    private Handler handler;
    private ImageView streamView;
    private TextView countDownText;



    /**
     * The runnable reposts itself only at the end of run, so removing the pending post ends the
     * polling loop.
     */
    private void stopStreamUpdates() {
        handler.removeCallbacks(streamUpdater);
    }

    /**
     * Restarts frame polling 200 ms from now; a post still pending is removed first, so only one
     * loop runs on the handler.
     */
    private void restartStreamUpdates() {
        stopLoading();
        handler.removeCallbacks(streamUpdater);
        handler.postDelayed(streamUpdater, 200);
    }

    /**
     * Zero captures at once on the calling thread; otherwise the countdown runs off the UI thread.
     * Example with 3: the text shows 3, 2, 1 one second apart with a beep each, and after the last
     * one-second sleep the capture is requested, about 3 seconds after the call.
     */
    private void captureAfterCountdown(final int seconds) {
        if(seconds == 0) {
            countDownText.setText("");
            countDownText.setVisibility(View.GONE);
            startLoading();
            activity.connection.requestCapture(activity.deviceAddress, activity.responseListener);
        }
        else {
            countDownText.setVisibility(View.VISIBLE);
            countDownText.setText(""+seconds);
            // Count down once per second, then trigger the capture
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        for(int i = seconds; i >= 1; i--) {
                            final int finalI = i;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countDownText.setText("" + finalI);
                                    playBeep(false);
                                }
                            });
                            // The sleep runs on the worker thread so the UI stays responsive;
                            // every view change is posted back with runOnUiThread.
                            Thread.sleep(1000);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The countdown text is emptied here but stays visible, unlike the
                                // zero-second path, which also sets it to GONE.
                                countDownText.setText("");
                                startLoading();
                                activity.connection.requestCapture(activity.deviceAddress, activity.responseListener);
                            }
                        });
                    } catch(InterruptedException e) {
                        // An interrupt during a sleep ends the loop before the capture request is
                        // posted, so no capture is made.
                        e.printStackTrace();
                    }
                }
            };

            t.start();
        }
    }

    @Override
    public void startRecording() {
        super.startRecording();
        // After the base class has handled the start of recording, hides the loading indicator
        // that the capture button showed when it sent the video request.
        stopLoading();
    }


    public void showTutorial() {
        // Anchors a one-time prompt on the capture button; the state listener is empty, so closing
        // the prompt triggers nothing.
        new MaterialTapTargetPrompt.Builder(activity).setTarget(buttonCapture).setPrimaryText("Camera Screen").setSecondaryText("NOTE: stream resolution is low in order to bring live stream. Taken pictures & videos will be captured in FULL resolution.").setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(MaterialTapTargetPrompt tutorial, int index) {}
        }).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopStreamUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        restartStreamUpdates();
    }

    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);
        // Pausing ends the preview loop; unpausing restarts it through the same 200 ms delay used
        // by onResume.
        if(paused)
            stopStreamUpdates();
        else
            restartStreamUpdates();
    }

    /**
     * Maps the timer setting to a countdown length; any value other than TEN or THREE leaves 0,
     * which captures without a countdown.
     */
    @Override
    public void markRecording() {
        super.markRecording();
        int seconds = 0;
        switch (activity.settings.timerMode) {
            case TEN:
                seconds = 10;
                break;
            case THREE:
                seconds = 3;
                break;
        }

        captureAfterCountdown(seconds);
    }

    // Shows the next decoded stream frame and reschedules itself while a stream connector exists
    private Runnable streamUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Returning here skips the repost at the end of run, so with no connector the loop
                // stops until restartStreamUpdates is called again.
                StreamConnector connector = activity.connection.getStreamConnector();
                if(connector == null)
                    return;

                SocketConnection connection = connector.getStreamThread();
                if(connection != null) {
                    FrameBuffer buffer = connection.getQueue();
                    if(buffer != null) {
                        // May throw InterruptedException, which is caught below; when it returns
                        // null nothing is drawn, but the loop still reposts.
                        DecodedFrame frameData = buffer.takeDecodedFrame();
                        if(frameData != null) {
                            // Shadows the activity field with a fresh lookup, which is null once
                            // the fragment is detached, so no drawing happens then.
                            CameraActivity activity = (CameraActivity) getActivity();

                            if(activity != null) {
                                // Example: a frame rotation of 90 with an activity rotation of 90
                                // gives 0, so no rotation is added; a frame rotation of 270 with
                                // an activity rotation of 0 gives 270.
                                int rotation = -activity.rotation + frameData.rotation;

                                // Mirror the frame, then rotate it to match the display
                                Matrix matrix = new Matrix();

                                // The flip axis depends on whether the frame is sideways;
                                // postRotate is appended after the scale, so the flip is applied
                                // before the rotation.
                                if(Math.abs(frameData.rotation) == 270 || Math.abs(frameData.rotation) == 90)
                                    matrix.postScale(1, -1, 0, 0);
                                else
                                    matrix.postScale(-1, 1, 0, 0);

                                if (rotation != 0)
                                    matrix.postRotate(rotation);

                                // createBitmap offsets the transformed bounds back to the origin,
                                // so the negative scales around (0,0) still give a visible bitmap;
                                // the final true turns on filtering.
                                frameData.bitmap = Bitmap.createBitmap(frameData.bitmap, 0, 0, frameData.bitmap.getWidth(), frameData.bitmap.getHeight(), matrix, true);

                                streamView.setImageBitmap(frameData.bitmap);
                            }
                        }
                    }
                }


            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A 40 ms delay caps polling at about 25 frames per second.
            handler.postDelayed(this, 40);
        }
    };



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageViewCaptureButton.setImageResource(R.drawable.ic_camera_alt_24px);

        countDownText = view.findViewById(R.id.textCountDown);

        streamView = view.findViewById(R.id.ivStreamView);

        handler = new Handler();

        handler.removeCallbacks(streamUpdater);

        buttonCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When busy, photo mode shows the busy message and stops; video mode goes on so
                // that a press during recording can still reach requestVideo.
                if(!isIdle()) {
                    if (!activity.settings.videoMode) {
                        activity.showBusyMessage();
                        return;
                    }
                }

                if(activity.settings.videoMode) {
                    // Passes the current recording flag; the loading indicator is only shown when
                    // that flag is false, that is, when the press starts a recording.
                    activity.connection.requestVideo(activity.deviceAddress, recording);

                    if (!recording)
                        startLoading();
                }
                else {
                    startLoading();
                    // markRecording picks the countdown from the timer setting and then requests
                    // the capture.
                    markRecording();
                }
            }
        });


        Snackbar cameraModeSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.remote_shutter_now_text, Snackbar.LENGTH_LONG);
        cameraModeSnackbar.setTextColor(getResources().getColor(R.color.icons));
        cameraModeSnackbar.setBackgroundTint(getResources().getColor(R.color.success));
        cameraModeSnackbar.show();

        if(activity.tutorialPending) {
            showTutorial();
            // Clearing the flag makes the tutorial show only once per activity instance.
            activity.tutorialPending = false;
        }


        applySettings(activity.settings);
    }


    public void onImageCaptured(final Frame frame) {
        stopLoading();
        // Resets the recording flag, so the capture button is ready for the next shot.
        recording = false;

        // Writing to the media store is I/O, so it runs on its own thread while the thumbnail is
        // decoded.
        Thread t = new Thread() {
            public void run() {
                MediaStoreHelper.saveImage(activity.getApplicationContext().getContentResolver(), frame.data, "Image captured by SayCheese app", "SayCheese remote camera image", requireContext());
            }
        };

        t.start();

        // Decodes at most 100x100 for the thumbnail; the callback checks isAdded because it may
        // run after the fragment has been removed.
        com.otaliastudios.cameraview.CameraUtils.decodeBitmap(frame.data, 100, 100, bitmap -> {
            if(!isAdded())
                return;

            if(bitmap != null) {
                showThumbnail(bitmap);
                playCaptureSound();
            }
        });
    }
}
