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

import d.k.a.c_2;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<SavedDevice> chats = ImageUtils.getSavedFiles(getApplicationContext(), false);
        c_2.b_2 builder = c_2.a(this);
        builder.a(new GlideImageLoader());
        d.k.a.b_2.a(builder.a());
        ArrayList<String> gallery = new ArrayList<>();
        for (SavedDevice chat : chats) {
            String prefix = "0";
            if(chat.isImage()) {
                prefix = "1";
            }
            gallery.add(prefix + chat.getUri().toString());
        }
        d.k.a.r.d_2 multi = (d.k.a.r.d_2) d.k.a.b_2.b(this);
        multi.a(gallery);
        multi.a(new d.k.a.h_2<String>() {
            @Override
            public void a(Context context, String image) {
                if (image.startsWith("0")) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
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
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivities(new Intent[]{Intent.createChooser(shareIntent, "Share with")});
                }
            }
        });
        multi.a(new d.k.a.a_2<String>() {
            @Override
            public void a(String text) {
                GalleryActivity.this.finish();
            }
        });
        multi.a();
    }
}
