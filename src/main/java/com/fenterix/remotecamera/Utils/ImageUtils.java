/*
 * Static helpers shared by the camera and the screens: reading the peer's status answers, turning
 * a YUV_420_888 camera image into NV21 bytes, keeping the camera settings and other values in
 * preferences, and finding the app's saved media. The camera settings are stored as a Base64
 * SETTINGS_SYNC message in the AppConstants.prefsName file under camera_settings, so loadSettings
 * reads back the message saveSettings wrote. The other getters and setters use the default
 * preferences instead. Every write goes through apply, so it returns before the value reaches
 * disk.
 */
package com.fenterix.remotecamera.Utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Image;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;

import com.fenterix.remotecamera.Activities.SavedDevice;

import app.camera.command.CameraCommand;
import app.connection.SettingsSnapshot;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public final class ImageUtils {

    private static final String settingsKey = "camera_settings";

    private ImageUtils() {
    }

    /**
     * True when the peer accepted the command; a busy or failed peer answers otherwise.
     */
    public static boolean isSuccessResponse(CameraCommand response) {
        // A null response counts as a failure, as do STATUS_BUSY and STATUS_FAILURE.
        return response != null && response.getType() == CameraCommand.CommandType.STATUS_OK;
    }

    /**
     * Same test under another name; switchCamera turns its stream only when this is true.
     */
    public static boolean isAcknowledged(CameraCommand response) {
        return isSuccessResponse(response);
    }

    /**
     * Copies a YUV_420_888 camera image into one NV21 array: the full Y plane, then V and U
     * interleaved at half resolution. Row and pixel strides of the planes are honoured.
     */
    public static byte[] imageToNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Full-size luma plus two half-width, half-height chroma planes: 640x480 gives 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();

        ByteBuffer yBuffer = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // The strides skip any padding at row ends: with row stride 704 and pixel stride
                // 1, row 2, column 5 is byte 1413.
                nv21[pos++] = yBuffer.get(row * yRowStride + col * yPixelStride);
            }
        }

        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        // YUV_420_888 gives the U and V planes the same row and pixel strides, so the U plane's
        // strides index both.
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * uvRowStride + col * uvPixelStride;
                // NV21 stores V before U in each pair; with pixel stride 2 and row stride 640,
                // chroma row 1, column 3 reads index 646.
                nv21[pos++] = vBuffer.get(index);
                nv21[pos++] = uBuffer.get(index);
            }
        }
        return nv21;
    }

    public static SettingsSnapshot defaultSettings() {
        // A new instance on each call, so changing it affects no other caller.
        return new SettingsSnapshot();
    }

    /**
     * The settings saved last, or the defaults when none were saved or they can't be read.
     */
    public static SettingsSnapshot loadSettings(Context context) {
        // A named preferences file, kept apart from the default preferences the other getters use.
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        String saved = prefs.getString(settingsKey, null);
        if (saved == null) {
            return defaultSettings();
        }
        try {
            // Reverses saveSettings: Base64 to protobuf bytes to a snapshot. parseFrom throws on
            // damaged bytes and fromMessage on an unknown flash or timer mode; both end in the
            // defaults.
            return SettingsSnapshot.fromMessage(CameraCommand.parseFrom(Base64.decode(saved, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultSettings();
        }
    }

    public static void saveSettings(Context context, SettingsSnapshot settings) {
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        // The stored value is the same SETTINGS_SYNC message that is sent to the peer,
        // Base64-encoded.
        prefs.edit().putString(settingsKey, Base64.encodeToString(SettingsSnapshot.toMessage(settings).toByteArray(), Base64.DEFAULT)).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // The default preferences, which TheApplication and LocalizedActivity read "locale" from.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * When the ads were last taken away (a purchase or a rewarded ad), in milliseconds.
     */
    public static long getLastPromptTime(Context context) {
        // 0 when the value was never set.
        return preferences(context).getLong("last_prompt_time", 0);
    }

    public static void setLastPromptTime(Context context, long time) {
        preferences(context).edit().putLong("last_prompt_time", time).apply();
    }

    /**
     * Verbose display lists every peer, not only the ones whose name carries the "##" marker.
     */
    public static boolean isVerboseEnabled(Context context) {
        return getBoolean(context, "verbose_display", false);
    }

    public static void putVerboseDisplay(Context context, boolean enabled) {
        saveBoolean(context, "verbose_display", enabled);
    }

    public static String getDeviceLanguage(Context context) {
        // The context is not used: this is the JVM default locale's language code, such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 ask for no extra package details; NameNotFoundException means the package is
            // not installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's page in the store.
     */
    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * The pictures and videos the app saved (their paths hold "SayCheese"), newest first; with
     * latestOnly just the newest one. The flag of each is true for a picture.
     */
    public static ArrayList<SavedDevice> getSavedMedia(Context context, boolean latestOnly) {
        ArrayList<SavedDevice> saved = new ArrayList<>();
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MEDIA_TYPE};
        // The placeholders are filled from args in order: image type, video type, then the path
        // pattern.
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND "
                + MediaStore.Files.FileColumns.DATA + " LIKE ?";
        // The % wildcards match "SayCheese" anywhere in the file path.
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), "%SayCheese%"};
        // The Files table holds both images and videos, sorted newest first by DATE_TAKEN; a null
        // cursor yields an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                columns, selection, args, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return saved;
        }
        try {
            // Stops when rows run out or, with latestOnly, once one entry is in the list.
            while (cursor.moveToNext() && !(latestOnly && saved.size() == 1)) {
                // Column indexes follow the columns array: 0 _ID, 1 DATA, 2 TITLE, 3 MEDIA_TYPE.
                boolean isImage = cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                Uri collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // The content URI is the matching collection plus the row id, so image id 42 ends
                // in images/media/42.
                saved.add(new SavedDevice(ContentUris.withAppendedId(collection, cursor.getLong(0)),
                        cursor.getString(1), cursor.getString(2), isImage));
            }
        } finally {
            // In finally, so the cursor is closed even when a read throws.
            cursor.close();
        }
        return saved;
    }
}
