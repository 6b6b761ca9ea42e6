package com.fenterix.remotecamera.Utils;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.i_2;
import com.fenterix.remotecamera.R;

import media.gallery.loader.MediaFile;
import media.gallery.loader.MediaLoader;

public class GlideImageLoader implements MediaLoader {
    @Override
    public void load(ImageView imageView, MediaFile item) {
        String path = item.getPath();
        load(imageView, path);
    }

    @Override
    public void load(ImageView imageView, String path) {

        // the first character marks the type, the rest is the uri
        String type = path.substring(0,1);
        boolean isVideo = type.equals("1");
        path = path.substring(1);
        Uri uri = Uri.parse(path);
        path = uri.getPath();

        // Only the video branch loads the uri through Glide; every other type shows a fixed
        // drawable.
        if(isVideo){
            ((i_2) ((i_2) com.bumptech.glide.b_2.d(imageView.getContext())
                    .a(uri)
                    .a(R.drawable.album_ic_video_camera_white))
                    .b(R.drawable.android_phone))
                    .a(imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_play_bg);
        }
    }
}
