// Stand-in for MaterialDrawableBuilder (net.steamcrafted:materialiconlib is not served here): no icon
// font; each icon is one plain solid shape of its own in the given colour, 24dp square.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialDrawableBuilder {

    /**
     * The icons the app asks for; each is drawn as the shape named beside it.
     */
    public enum IconValue {
        /**
         * Only these eight values exist here, each drawn as a plain shape; the library's IconValue
         * names every icon of its icon font.
         */
        RENAME_BOX,   // square
        IMAGE,        // circle
        SPEAKER,      // triangle pointing right
        TRANSLATE,    // diamond
        MESSAGE,      // wide bar
        STAR,         // triangle pointing up
        SHARE,        // tall bar
        ACCESS_POINT  // triangle pointing down
    }

    private final int size;
    private IconValue icon = IconValue.RENAME_BOX;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        // Always 24dp square; the library's builder can also change the size, for example with
        // setSizeDp.
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        return new ShapeIcon(icon, color, size);
    }

    private static final class ShapeIcon extends Drawable {
        private final IconValue icon;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ShapeIcon(IconValue icon, int color, int size) {
            this.icon = icon;
            this.size = size;
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float l = b.left + b.width() * 0.15f;
            float t = b.top + b.height() * 0.15f;
            float r = b.right - b.width() * 0.15f;
            float bo = b.bottom - b.height() * 0.15f;
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            path.reset();
            switch (icon) {
                case IMAGE:
                    canvas.drawCircle(cx, cy, (r - l) / 2f, paint);
                    return;
                case MESSAGE:
                    canvas.drawRect(l, cy - (bo - t) / 4f, r, cy + (bo - t) / 4f, paint);
                    return;
                case SHARE:
                    canvas.drawRect(cx - (r - l) / 4f, t, cx + (r - l) / 4f, bo, paint);
                    return;
                case SPEAKER:
                    path.moveTo(l, t);
                    path.lineTo(r, cy);
                    path.lineTo(l, bo);
                    break;
                case TRANSLATE:
                    path.moveTo(cx, t);
                    path.lineTo(r, cy);
                    path.lineTo(cx, bo);
                    path.lineTo(l, cy);
                    break;
                case STAR:
                    path.moveTo(cx, t);
                    path.lineTo(r, bo);
                    path.lineTo(l, bo);
                    break;
                case ACCESS_POINT:
                    path.moveTo(l, t);
                    path.lineTo(r, t);
                    path.lineTo(cx, bo);
                    break;
                default:
                    canvas.drawRect(l, t, r, bo, paint);
                    return;
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
