/*
 * Pairs a decoded bitmap with the rotation carried over from its source frame.
 */
package app.camera;

import android.graphics.Bitmap;

public class DecodedFrame{

    public int rotation;
    public Bitmap bitmap;


    public DecodedFrame(int rotation, Bitmap bitmap) {
        this.rotation = rotation;
        this.bitmap = bitmap;
    }
}
