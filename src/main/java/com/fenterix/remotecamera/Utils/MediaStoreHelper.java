/*
 * Writes captured media into the device's shared media store. saveImage inserts an image row and
 * streams the JPEG bytes into it; before Android Q it also adds a small thumbnail through
 * createThumbnail, and any failure deletes the row so no empty entry remains. Videos take one of
 * two paths by version: before Q, createVideoUri only creates a row with a file path, while from Q
 * saveVideoInBackground copies a finished file into the store on its own thread. Each method
 * checks the version itself and does nothing, or returns null, on the other side.
 */
package com.fenterix.remotecamera.Utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.fenterix.remotecamera.Activities.CameraActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaStoreHelper {

    /**
     * Returns the new row's uri as a string, or null when the bytes are null or any step throws.
     * The current time in milliseconds is appended to the title, name and description, so with
     * title 'Photo' and time 123 the name is 'Photo 123'.
     */
    public static final String saveImage(ContentResolver contentResolver, byte[] image, String title, String description, Context ctx){

        Uri uri = null;
        String stringUrl = null;    /* value to be returned */

        // getting current time and date
        String curTime = System.currentTimeMillis()+"";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title+" "+curTime);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title+" "+curTime);
        values.put(MediaStore.Images.Media.DESCRIPTION, description+" "+curTime);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds, while DATE_TAKEN below uses milliseconds, as the
        // store's columns expect.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // Before Q the row names an absolute file path in the app's save directory; from Q the
        // store places the file itself under the relative folder.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            long curTimeLong = System.currentTimeMillis();
            File directory = CameraActivity.getSaveDirectory(ctx);
            values.put(MediaStore.Images.ImageColumns.DATA, directory.getAbsolutePath() + "/" + curTimeLong + ".jpg");
        } else {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/SayCheese");
        }


        try{
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outStream;
            if(image != null) {
                outStream = contentResolver.openOutputStream(uri);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(outStream);
                    bos.write(image);
                    bos.flush();
                } catch (IOException e) {
                    // Passed on, so the catch below deletes the inserted row.
                    throw e;
                } finally {
                    outStream.close();
                }

                // Before Q, the code builds a 50x50 micro thumbnail from the store's mini
                // thumbnail, when the store has one; the saved image stays either way.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    long id = ContentUris.parseId(uri);
                    Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    if (miniThumb != null) {
                        createThumbnail(contentResolver, miniThumb, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
                    }
                }
            } else {
                // Null bytes leave nothing to store, so the row just inserted is removed and null
                // is returned.
                contentResolver.delete(uri, null, null);
                uri = null;
            }
        } catch (Exception e) {
            // An exception escaping the thumbnail step also lands here and deletes the image that
            // was already written.
            if (uri != null) {
                contentResolver.delete(uri, null, null);
                uri = null;
            }
        }

        if (uri != null){
            stringUrl = uri.toString();
        }
        return stringUrl;
    }


    /**
     * Before Q, inserts a video row whose DATA path is the save directory plus the current
     * milliseconds and '.mp4', and returns the store's uri, or null if the insert fails; from Q it
     * inserts nothing and returns null.
     */
    public static Uri createVideoUri(ContentResolver contentResolver, Context ctx){
        // Only for older versions of Android.

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return null;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "Saved From FenteRix.mp4");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "Saved From FenteRix.mp4");
        values.put(MediaStore.Video.Media.DESCRIPTION, "Saved From FenteRix.mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        File directory = CameraActivity.getSaveDirectory(ctx);
        values.put(MediaStore.Video.Media.DATA, directory.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp4");

        return contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Returns at once; the copy runs on a new thread and reports nothing back, so the caller
     * cannot tell when the file has moved or whether the copy failed.
     */
    public static void saveVideoInBackground(final ContentResolver contentResolver, Context ctx, final File file){
        // Only for API Version >= Q (29)

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return;

        new Thread() {

            @Override
            public void run() {

                ContentValues videoValues = new ContentValues();
                videoValues.put(MediaStore.Video.Media.TITLE, "video by SayCheese");
                videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                videoValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                videoValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                videoValues.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/" + "SayCheese Videos");

                // The row goes to the primary external volume, under DCIM in a 'SayCheese Videos'
                // folder set by RELATIVE_PATH.
                Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri uri = contentResolver.insert(collection, videoValues);
                try {
                    // the file first: when it cannot be opened, no output stream is left open
                    FileInputStream in = new FileInputStream(file);
                    OutputStream out = contentResolver.openOutputStream(uri);

                    // Copies in 1024-byte chunks; read returns -1 at the end of the file, which
                    // ends the loop, and never returns 0 here because the buffer is not empty.
                    byte[] buf = new byte[1024];
                    int len = -1;
                    try {
                        while ((len = in.read(buf)) > 0){
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.flush();
                        out.close();
                        in.close();
                    }
                    // the original file is removed only after a complete copy
                    boolean deleted = file.delete();
                    Log.d(AppConstants.logTag, "Old file is deleted: "+deleted);
                }

                catch (IOException e) {
                    e.printStackTrace();
                    // no empty video row is left behind
                    contentResolver.delete(uri, null, null);
                }
            }
        }.start();
    }

    /**
     * Scales the bitmap to the target size on each axis separately, so the aspect ratio is not
     * kept: a 512x384 mini thumbnail gets scales of 50/512 and 50/384 and becomes 50x50. It then
     * inserts a thumbnail row tied to the image id, writes the bitmap as JPEG at quality 100 and
     * returns it, or returns null when the insert gives no uri or writing throws IOException.
     */
    private static final Bitmap createThumbnail(ContentResolver contentResolver, Bitmap bitmap,
                                                long origId, float targetWidth, float targetHeight, int kind) {
        Matrix matrix = new Matrix();
        float scaleX = targetWidth / bitmap.getWidth();
        float scaleY = targetHeight / bitmap.getHeight();
        matrix.setScale(scaleX, scaleY);


        Bitmap curThumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        // The image id is cast to int, so the link holds only for ids within int range.
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) origId);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, curThumb.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, curThumb.getWidth());

        Uri url = contentResolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        if (url == null) {
            return null;
        }

        try {
            OutputStream thumbOut = contentResolver.openOutputStream(url);

            curThumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return curThumb;
        } catch (IOException ex) {
            return null;
        }
    }

}
