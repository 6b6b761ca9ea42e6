package com.fenterix.remotecamera.Activities;

import android.net.Uri;

public class SavedDevice {

    private Uri uri;
    private boolean isImage;

    /**
     * Only uri and isImage are stored; path and title are not kept.
     */
    public SavedDevice(Uri uri, String path, String title, boolean isImage) {
        this.uri = uri;
        this.isImage = isImage;
    }

    public Uri getUri() {
        return this.uri;
    }

    public boolean isImage() { return isImage; }
}
