package com.fenterix.remotecamera.Utils;

import android.net.Uri;
import android.widget.ImageView;

import com.fenterix.remotecamera.R;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

public class GlideImageLoader implements AlbumLoader {
    @Override
    public void load(ImageView imageView, AlbumFile item) {
        String path = item.getPath();
        load(imageView, path);
    }

    @Override
    public void load(ImageView imageView, String path) {

        // the first character marks the type ("1" a photo, "0" a video), the rest is the uri
        String type = path.substring(0,1);
        boolean isPhoto = type.equals("1");
        path = path.substring(1);
        Uri uri = Uri.parse(path);
        path = uri.getPath();

        // Only a photo is loaded from its uri through Glide; a video shows the play drawable.
        if(isPhoto){
            com.bumptech.glide.Glide.with(imageView.getContext())
                    .load(uri)
                    .placeholder(R.drawable.album_ic_video_camera_white)
                    .error(R.drawable.android_phone)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_play_bg);
        }
    }
}
