/*
 * Shows the app's saved photos and videos in the Album library's gallery screen. Each saved item's
 * URI string gets a one-character type marker in front: '1' for images and '0' for videos. Tapping
 * an item strips the marker, then opens a video in an external viewer or offers an image through a
 * share chooser. Cancelling the gallery closes the activity.
 */
package com.fenterix.remotecamera.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatActivity;

import com.fenterix.remotecamera.Utils.GlideImageLoader;
import com.fenterix.remotecamera.Utils.ImageUtils;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.ItemAction;
import com.yanzhenjie.album.api.GalleryWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<SavedDevice> savedMedia = ImageUtils.getSavedMedia(getApplicationContext(), false);
        AlbumConfig.Builder builder = AlbumConfig.newBuilder(this);
        builder.setAlbumLoader(new GlideImageLoader());
        // Album is initialized with a Glide-based image loader before any gallery wrapper is
        // created.
        Album.initialize(builder.build());
        ArrayList<String> gallery = new ArrayList<>();
        for (SavedDevice media : savedMedia) {
            String prefix = "0";
            if(media.isImage()) {
                prefix = "1";
            }
            // Example: an image whose URI string is U is stored as "1" followed by U, and a video
            // as "0" followed by U. substring(1) later removes that single marker.
            gallery.add(prefix + media.getUri().toString());
        }
        GalleryWrapper galleryWrapper = (GalleryWrapper) Album.gallery(this);
        galleryWrapper.checkedList(gallery);
        galleryWrapper.itemClick(new ItemAction<String>() {
            @Override
            public void onAction(Context context, String image) {
                // itemClick gets the prefixed strings, so the first character chooses the action.
                if (image.startsWith("0")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            // From Android 7 (N), StrictMode rejects file URIs sent in intents.
                            // This reflective call switches that check off for the whole process
                            // before a video URI is handed out; if it fails, the exception is only
                            // printed.
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(image.substring(1)), "video/*");
                    GalleryActivity.this.startActivity(Intent.createChooser(intent, null));
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "I took this image with SayCheese. Download now at https://play.google.com/store/apps/details?id=com.example.remotecamera");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image.substring(1)));
                    shareIntent.setType("image/*");
                    // Grants the receiving app read access to the shared image URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivities(new Intent[]{Intent.createChooser(shareIntent, "Share with")});
                }
            }
        });
        galleryWrapper.onCancel(new Action<String>() {
            @Override
            public void onAction(String text) {
                GalleryActivity.this.finish();
            }
        });
        galleryWrapper.start();
    }
}
