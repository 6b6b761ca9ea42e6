package com.fenterix.remotecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenterix.remotecamera.Activities.PermissionsActivity;

import app.wifi.direct.P2pShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does: Robolectric creates TheApplication from the manifest, then the
 * manifest's launcher activity, and follows every activity it starts. Prints the activity on
 * screen with its visible texts (and those of a dialog over it) and writes a PNG of that screen
 * into the build folder (target/start-screen.png). The phone's Wi-Fi Direct service is
 * P2pShadow: discovery works and finds no peers.
 *
 * <pre>mvn -B -q test -Dtest=AppStart                          (no permissions: PermissionsActivity)
 * mvn -B -q test -Dtest=AppStart -Dstart.permissions=granted (permissions granted: MainActivity)</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = P2pShadow.class)
public class AppStart {

    /**
     * Prints the screen the app ends on and writes its PNG. It asserts nothing.
     */
    @Test
    public void start() throws Exception {
        // Any other value, or none, leaves the permissions ungranted.
        Activity screen = start("granted".equals(System.getProperty("start.permissions"))).get();
        // The build folder (target/ by default) is the one holding the resources Robolectric reads.
        Properties config = new Properties();
        try (InputStream in = AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            // Properties.load throws on a null stream, so the test fails if the build has not
            // produced this file.
            config.load(in);
        }
        File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "start-screen.png");
        System.out.println(describe(screen));
        writePng(screen, png);
        System.out.println("Screen written to " + png);
    }

    /**
     * Launches the app and returns the activity it ends on.
     */
    public static ActivityController<? extends Activity> start(boolean grantPermissions) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (grantPermissions) {
            // Granted before the launch intent is built, so the first activity's permission check
            // already sees them.
            shadowOf(app).grantPermissions(PermissionsActivity.REQUIRED_PERMISSIONS);
        }
        // Null if the manifest names no launcher activity. The loop then does not run and start
        // returns null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = null;
        // Each started activity is created in turn; a chain longer than a few screens is a fault.
        for (int i = 0; intent != null && i < 5; i++) {
            // setup() creates, starts and resumes the activity and makes its window visible, so
            // the views are measured for the PNG.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            // Let the screen settle as on a phone: posted work runs and the fade-ins end.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Null when the activity started nothing, which ends the loop on this screen.
            intent = shadowOf(screen.get()).getNextStartedActivity();
        }
        // After five screens, the fifth is returned even if it started another.
        return screen;
    }

    /**
     * Assumes a FragmentActivity; any other activity fails the cast.
     */
    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("On screen: " + activity.getClass().getSimpleName());
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                out.append(", ").append(fragment.getClass().getSimpleName());
            }
        }
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            out.append("\n  ").append(text);
        }
        // Only the latest dialog is listed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\nDialog over it:");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                out.append("\n  ").append(text);
            }
        }
        return out.toString();
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view, or one with no visible area on screen, contributes nothing, and neither
        // do its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each text stays on one printed line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are drawn in order: one that covers the whole group hides those before it.
            List<String> childTexts = new ArrayList<>();
            // Walked from the topmost child down, prepending each child's texts to keep drawing
            // order. With children A, B and C where B covers the group, C and B are read and A is
            // skipped.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                childTexts.addAll(0, visibleTexts(group.getChildAt(i)));
                if (covers(group, group.getChildAt(i))) {
                    break;
                }
            }
            texts.addAll(childTexts);
        }
        return texts;
    }

    private static boolean covers(View parent, View view) {
        // Child bounds are in the parent's content coordinates, so the parent's visible area
        // starts at its scroll offset.
        if (!view.isShown() || view.getLeft() > parent.getScrollX() || view.getTop() > parent.getScrollY()
                || view.getRight() < parent.getScrollX() + parent.getWidth()
                || view.getBottom() < parent.getScrollY() + parent.getHeight()) {
            return false;
        }
        // A translucent or missing background does not hide what lies under the view.
        if (view.getBackground() != null && view.getBackground().getOpacity() == PixelFormat.OPAQUE) {
            return true;
        }
        // A transparent group still hides what lies under it when one of its children covers it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (covers(view, ((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws the activity's window, and a dialog showing over it in the middle, as the phone shows
     * them.
     */
    static void writePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Set before drawing, so animations are drawn at their current state rather than at their
        // start.
        setFrameTime(decor);
        // Sized from the decor view. A window that was never laid out has width 0, and
        // createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            setFrameTime(dialogView);
            // Translucent black over the activity, as a dialog dims what lies beneath it.
            canvas.drawColor(0x99000000);
            // Centres the dialog. For example, a 1080 px screen and an 800 px dialog give a 140 px
            // left offset.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                    (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * No frame is drawn here, so a window's drawing time stays 0 and animations would be drawn at
     * their start; this sets it to now, as the phone's next frame would.
     */
    private static void setFrameTime(View root) {
        // Reached by reflection because View has no setter for its drawing time.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
    }
}
