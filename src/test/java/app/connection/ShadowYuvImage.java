/*
 * Replaces YuvImage.compressToJpeg under Robolectric and encodes the result with ImageIO. Each
 * pixel in rect takes its own luma and the V,U pair shared by its 2x2 block, found after the luma
 * plane through the image's width and height.
 */
package app.connection;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Test stand-in: Robolectric has no YuvImage.compressToJpeg (it writes nothing), so the frames a
 * test hands to FrameBuffer are turned into JPEG here, NV21 to RGB, with the JDK's encoder.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int width = real.getWidth();
        byte[] nv21 = real.getYuvData();
        BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int row = y + rect.top;
                int col = x + rect.left;
                int luma = nv21[row * width + col] & 0xff;
                // Chroma starts after height*width luma bytes, one V,U pair per 2x2 block: width
                // 64, height 48, row 5, col 7 gives 3072 + 2*64 + 3*2 = 3206.
                int chroma = real.getHeight() * width + (row / 2) * width + (col / 2) * 2;
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344 * u - 0.714 * v);
                int b = clamp(luma + 1.772 * u);
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        try {
            // ImageIO.write returns false when no writer handles the format, and an IOException is
            // also reported as false.
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(double value) {
        // Limits the value to 0 to 255, then the cast truncates toward zero.
        return (int) Math.max(0, Math.min(255, value));
    }
}
