/*
 * Runs a CameraView inside the camera screen. The camera opens and closes with the fragment's view
 * lifecycle, each preview frame goes to the session socket's queue, and capture clicks become
 * pictures or videos. Setting changes that arrive through the base class, such as exposure, zoom,
 * flash, facing, sound and mode, are passed on to the CameraView. A taken picture is saved to the
 * media store on a background thread, shown as a thumbnail and sent over the connection, while a
 * video is saved and shown with a placeholder image. cameraOptions only exists after the camera
 * opens, so exposure changes made earlier are ignored.
 */
package com.fenterix.remotecamera.Fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.frame.Frame;
import com.fenterix.remotecamera.Activities.CameraActivity;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.MediaStoreHelper;

import app.camera.SocketConnection;
import app.camera.command.CameraCommand.CaptureSettings;

import java.io.File;

public class CameraFragment extends BaseCameraFragment {
    /**
     * Assigned in onViewCreated; most overrides below use it without a null check, so they expect
     * the view to exist already.
     */
    private CameraView cameraView;
    /**
     * Reports the camera's exposure range; it is null until onCameraOpened runs.
     */
    private com.otaliastudios.cameraview.CameraOptions cameraOptions;
    /**
     * Counts how many times the camera was reopened after unrecoverable errors. It is reset to 0
     * only when a video recording starts.
     */
    int retryCount = 0;

    /**
     * Turns a Uri into a filesystem path by checking, in order, for a content scheme, a file
     * scheme and then a document Uri. Returns an empty string when the context or uri is null,
     * when no branch matches, or when a query finds no row.
     */
    private String getFilePath(Context context, Uri uri) {
        String filePath = "";
        if (context == null || uri == null) {
            return filePath;
        } else if (isContentUri(uri)) {
            // For this authority the last path segment is used directly as the path, without a
            // query.
            if (isGooglePhotosUri(uri.getAuthority())) {
                filePath = uri.getLastPathSegment();
            } else {
                // With a null selection, the query returns every row of the Uri and the first
                // row's data column is used.
                filePath = queryDataColumn(activity.getContentResolver(), uri, null);
            }
        } else if (isFileUri(uri)) {
            filePath = uri.getPath();
        } else if (isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String uriAuthority = uri.getAuthority();
            if (isMediaDocument(uriAuthority)) {
                // Media document ids have the form "type:id". For example, "video:42" selects the
                // video collection with the selection "_id = 42". Any other number of parts leaves
                // the path empty.
                String[] split = documentId.split(":");
                if (split.length == 2) {
                    String docType = split[0];
                    String realDocId = split[1];
                    // An unknown type falls back to the images collection.
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if ("image".equals(docType)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(docType)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(docType)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String selection = "_id = " + realDocId;
                    filePath = queryDataColumn(getActivity().getContentResolver(), contentUri, selection);
                }
            } else if (isDownloadsDocument(uriAuthority)) {
                // The document id is parsed as a number and appended to the public downloads Uri;
                // an id that is not a number makes Long.valueOf throw.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                filePath = queryDataColumn(activity.getContentResolver(), contentUri, null);
            } else if (isExternalStorageDocument(uriAuthority)) {
                String[] split = documentId.split(":");
                if (split.length == 2) {
                    String type = split[0];
                    String realDocId = split[1];
                    // Only the primary volume is resolved. For example, "primary:DCIM/a.mp4"
                    // becomes the external storage directory followed by "/DCIM/a.mp4", and other
                    // volumes leave the path empty.
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + realDocId;
                    }
                }
            }
        }
        return filePath;
    }

    @Override
    protected void startLoading() {
        // The base loading runs first, and then the countdown starts.
        super.startLoading();
        runCountdown();
    }

    @Override
    public void startRecording() {
        super.startRecording();
        // Switching to video mode only when needed avoids resetting a mode that is already active.
        if (cameraView.getMode() != Mode.VIDEO) {
            cameraView.setMode(Mode.VIDEO);
        }
        // This guard keeps a second call from starting another video while one is running. The
        // recording flag is reset in onVideoRecordingEnd, not here.
        if (!cameraView.isTakingVideo()) {
            // Prefers an output location from a new media store entry, resolved to a path. When no
            // Uri is returned, the file is "<millis>.mp4" in the app's save directory.
            Uri videoUri = MediaStoreHelper.createVideoUri(activity.getContentResolver(), requireContext());
            File fileUri;
            if (videoUri != null) {
                fileUri = new File(getPath(getActivity(), videoUri));
            } else {
                fileUri = new File(CameraActivity.getSaveDirectory(activity.getApplicationContext()).getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp4");
            }

            cameraView.takeVideo(fileUri);
        }
    }

    private String getPath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    /**
     * The video is stopped only if one is running. The rest of the cleanup happens in the
     * listener's onVideoRecordingEnd.
     */
    @Override
    public void stopRecording() {
        super.stopRecording();
        if (cameraView.isTakingVideo()) {
            cameraView.stopVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The torch is switched on only while recording with flash ON, so pausing replaces it with
        // the configured flash mode and the light does not stay on.
        if (cameraView != null && cameraView.getFlash() == Flash.TORCH) {
            applyFlashMode(activity.settings.flashMode);
        }
    }

    @Override
    protected void setExposureProgress(int progress) {
        // -713 means there is no exposure value to apply
        if (cameraOptions != null && progress != -713) {
            // An unchanged value returns before the base class or the camera are touched.
            if (activity.settings.exposureProgress == progress) {
                return;
            }

            super.setExposureProgress(progress);

            // Maps progress 0 to 100 linearly onto the camera's exposure range. For example, with
            // min -2, max 2 and progress 75, the value is -2 + 4 × 0.75 = 1.
            float progressPercentage = progress / 100f;
            float maxValue = cameraOptions.getExposureCorrectionMaxValue();
            float minValue = cameraOptions.getExposureCorrectionMinValue();

            float allOffset = maxValue - minValue;
            // A range of zero or less means the camera offers no exposure correction, so nothing
            // is applied.
            if (allOffset <= 0) {
                return;
            }
            float progressValue = minValue + allOffset * progressPercentage;
            // Progress outside 0 to 100 gives a value outside the range and is dropped. For
            // example, 120 with the range above gives 2.8, which is above 2.
            if (progressValue > maxValue || progressValue < minValue) {
                return;
            }
            cameraView.setExposureCorrection(progressValue);
        }
    }

    @Override
    protected void setZoomProgress(int progress) {
        super.setZoomProgress(progress);
        // Progress 0 to 100 becomes the CameraView zoom fraction 0 to 1; for example, 50 gives
        // 0.5.
        float offset = (float) progress / 100f;
        cameraView.setZoom(offset);
    }

    @Override
    public void setVideoMode(boolean videoMode) {
        super.setVideoMode(videoMode);
        cameraView.setMode(videoMode ? Mode.VIDEO : Mode.PICTURE);
    }

    @Override
    protected void updateFlipIcon(boolean facing) {
        super.updateFlipIcon(facing);
        // true selects the back camera and false the front camera.
        cameraView.setFacing(facing ? com.otaliastudios.cameraview.controls.Facing.BACK : com.otaliastudios.cameraview.controls.Facing.FRONT);
    }

    /**
     * Shows a busy message while the screen is paused or counting down. In video mode a click
     * toggles recording; otherwise it takes a picture.
     */
    void onCaptureButtonClicked() {
        if (paused || countingDown) {
            activity.showBusyMessage();
        } else {
            if (activity.settings.videoMode) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            } else {
                markRecording();
            }
        }
    }

    @Override
    protected void updateVolumeIcon(boolean soundEnabled) {
        super.updateVolumeIcon(soundEnabled);
        // Sets both the view's click sound effects and the camera's own capture sounds.
        cameraView.setSoundEffectsEnabled(soundEnabled);
        cameraView.setPlaySounds(soundEnabled);
    }

    /**
     * Starts loading, which also runs the countdown, forces picture mode and requests a picture.
     * The result arrives in onPictureTaken, which stops the loading.
     */
    @Override
    public void markRecording() {
        startLoading();
        if (cameraView.getMode() != Mode.PICTURE) {
            cameraView.setMode(Mode.PICTURE);
        }
        cameraView.takePicture();
    }

    /**
     * Scheme checks ignore case, while the authority checks below compare the string exactly, so a
     * null authority is never a match.
     */
    private boolean isContentUri(Uri uri) {
        boolean isContentUri = false;
        if (uri != null) {
            String uriSchema = uri.getScheme();
            if ("content".equalsIgnoreCase(uriSchema)) {
                isContentUri = true;
            }
        }
        return isContentUri;
    }

    private boolean isDocumentUri(Context context, Uri uri) {
        boolean ret = false;
        if (context != null && uri != null) {
            ret = DocumentsContract.isDocumentUri(context, uri);
        }
        return ret;
    }

    private boolean isFileUri(Uri uri) {
        boolean isFileUri = false;
        if (uri != null) {
            String uriSchema = uri.getScheme();
            if ("file".equalsIgnoreCase(uriSchema)) {
                isFileUri = true;
            }
        }
        return isFileUri;
    }

    private boolean isExternalStorageDocument(String uriAuthority) {
        boolean ret = false;
        if ("com.android.externalstorage.documents".equals(uriAuthority)) {
            ret = true;
        }
        return ret;
    }

    private boolean isMediaDocument(String uriAuthority) {
        boolean ret = false;
        if ("com.android.providers.media.documents".equals(uriAuthority)) {
            ret = true;
        }
        return ret;
    }

    private boolean isDownloadsDocument(String uriAuthority) {
        boolean ret = false;
        if ("com.android.providers.downloads.documents".equals(uriAuthority)) {
            ret = true;
        }
        return ret;
    }

    private boolean isGooglePhotosUri(String uriAuthority) {
        boolean ret = false;
        if ("com.google.android.apps.photos.content".equals(uriAuthority)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reads the data column of the first row and closes the cursor whether or not a row was found.
     * The branches compare Uri references, not their values. Each branch looks up the column
     * "_data", because the MediaStore DATA constants also name that column.
     */
    private String queryDataColumn(ContentResolver resolver, Uri uri, String selection) {
        String dataFilePath = "";
        Cursor cursor =
                resolver.query(uri, null, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index;
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI || uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
                column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            } else if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            } else {
                column_index = cursor.getColumnIndex("_data");
            }
            dataFilePath = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }
        return dataFilePath;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraView = view.findViewById(R.id.camera_view);
        // Binding to the view's lifecycle owner, not the fragment's, lets the CameraView open and
        // close the camera as the view is created and destroyed.
        cameraView.setLifecycleOwner(getViewLifecycleOwner());
        // Processed frames are limited to 400 by 400 pixels, which keeps the frames passed to the
        // socket queue small.
        cameraView.setFrameProcessingMaxWidth(400);
        cameraView.setFrameProcessingMaxHeight(400);
        // Among preview sizes up to 800 pixels wide, the largest one is chosen.
        cameraView.setPreviewStreamSize(com.otaliastudios.cameraview.size.SizeSelectors.and(com.otaliastudios.cameraview.size.SizeSelectors.maxWidth(800), com.otaliastudios.cameraview.size.SizeSelectors.biggest()));

        imageViewCaptureButton.setImageResource(R.drawable.ic_camera_alt_24px);
        Snackbar bar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.camera_now_text, Snackbar.LENGTH_LONG);
        bar.setBackgroundTint(getResources().getColor(R.color.primary_dark));
        bar.show();

        cameraView.addFrameProcessor(new com.otaliastudios.cameraview.frame.FrameProcessor() {
            @Override
            public void process(Frame frame) {
                // Runs for each preview frame; when the session has no socket, the frame is
                // dropped.
                SocketConnection socket = activity.connection.getSession().getSocketConnection();
                if (socket != null) {
                    socket.getQueue().onFrame(frame);
                }
            }
        });
        cameraView.addCameraListener(new com.otaliastudios.cameraview.CameraListener() {
            @Override
            public void onCameraOpened(com.otaliastudios.cameraview.CameraOptions options) {
                super.onCameraOpened(options);
                // Saving the options here enables exposure changes from this point on.
                cameraOptions = options;
            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingStart();
                // Undoes the torch that onVideoRecordingStart turns on for flash ON and restores
                // the configured flash mode.
                if (cameraView.getFlash() == Flash.TORCH) {
                    applyFlashMode(activity.settings.flashMode);
                }
                recording = false;
                activity.connection.setRecordingState(activity.deviceAddress, true);
            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
                // Flash ON becomes the torch during video because a single flash cannot light a
                // recording.
                if (activity.settings.flashMode == CaptureSettings.FlashMode.ON) {
                    cameraView.setFlash(Flash.TORCH);
                }
                retryCount = 0;
                activity.connection.setRecordingState(activity.deviceAddress, false);
            }

            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);
                exception.printStackTrace();
                Log.d(AppConstants.logTag, "Got CameraException" + exception.isUnrecoverable() + "#" + exception.getReason());
                // Recoverable errors are only logged. An unrecoverable error reopens the camera
                // while retryCount is 0, 1 or 2, which allows three reopens; the fourth goes to
                // the connection's error handler.
                if (exception.isUnrecoverable()) {
                    if (retryCount <= 2) {
                        cameraView.open();
                        retryCount++;
                    } else {
                        activity.connection.errorHandler.handleError(exception);
                    }
                }
            }

            @Override
            public void onVideoTaken(VideoResult video) {
                super.onVideoTaken(video);
                // A video has no decoded frame here, so a fixed play image is used as its
                // thumbnail.
                Bitmap videoBitmap = BitmapFactory.decodeResource(CameraFragment.this.getResources(), R.drawable.ic_play_bg);
                showThumbnail(videoBitmap);
                MediaStoreHelper.saveVideoInBackground(activity.getApplicationContext().getContentResolver(), activity.getApplicationContext(), video.getFile());
                logCaptureEvent("VIDEO_TAKEN");
            }


            @Override
            public void onPictureTaken(final com.otaliastudios.cameraview.PictureResult picture) {
                recording = false;
                Log.d(AppConstants.logTag, "Picture was successfully taken!");
                logCaptureEvent("IMAGE_TAKEN");
                stopLoading();
                // The full-size picture is saved on a new thread so the media store write does not
                // block the listener's thread.
                new Thread() {
                    @Override
                    public void run() {
                        MediaStoreHelper.saveImage(activity.getApplicationContext().getContentResolver(), picture.getData(), "SayCheese Picture", "Picture produced by SayCheese application", CameraFragment.this.requireContext());
                    }
                }.start();
                // Only a bitmap of at most 100 by 100 pixels is decoded for the thumbnail.
                picture.toBitmap(100, 100, new com.otaliastudios.cameraview.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        Log.d(AppConstants.logTag, "Got image bitmap! saving it.");
                        showThumbnail(bitmap);
                    }
                });
                // The captured picture is sent to the device address held by the activity.
                activity.connection.sendPicture(activity.deviceAddress, picture, activity.responseListener);
            }
        });
        // applySettings turns the camera only on a change, so the one the settings name is set here.
        cameraView.setFacing(activity.settings.backCamera ? com.otaliastudios.cameraview.controls.Facing.BACK : com.otaliastudios.cameraview.controls.Facing.FRONT);
        applySettings(activity.settings);
    }

    @Override
    protected void focusAt(float x, float y) {
        super.focusAt(x, y);
        // Clamps the point to the view's bounds before focusing; for example, x = -5 becomes 0 and
        // an x beyond the width becomes the width.
        x = Math.max(0, Math.min(cameraView.getWidth(), x));
        y = Math.max(0, Math.min(cameraView.getHeight(), y));
        cameraView.startAutoFocus(x, y);
    }

    @Override
    protected void applyFlashMode(CaptureSettings.FlashMode mode) {
        super.applyFlashMode(mode);
        // Any mode other than ON or AUTO maps to flash off. The torch is never chosen here; only
        // recording sets it.
        switch (mode) {
            case ON:
                cameraView.setFlash(Flash.ON);
                break;
            case AUTO:
                cameraView.setFlash(Flash.AUTO);
                break;
            default:
                cameraView.setFlash(Flash.OFF);
                break;
        }
    }
}
