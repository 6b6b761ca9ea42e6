package com.fenterix.remotecamera.Activities;

import android.net.Uri;

public class SavedDevice {

    private Uri uri;
    private boolean flagged;

    /**
     * Only uri and flagged are stored; adress and broadcaster are not kept.
     */
    public SavedDevice(Uri uri, String adress, String broadcaster, boolean flagged) {
        this.uri = uri;
        this.flagged = flagged;
    }

    public Uri getUri() {
        return this.uri;
    }

    public boolean getFlagged() { return flagged; }
}
