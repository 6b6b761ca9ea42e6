/*
 * Runs MainActivity under Robolectric with P2pShadow and checks the settings list and the screens
 * it starts, the shop, the ad slots, the rename flow, a stored right-to-left locale and the
 * gallery. Each test builds its own activity through start() or AppStart, and tearDown undoes the
 * static state that outlives a test: the billing catalog and granted skus, the ad fill flag and
 * the default locale. The helpers drive the UI by clicking the bottom buttons, reading the
 * fragment in fragment_container, tapping list rows and searching the view tree depth-first.
 * Products and paid purchases exist only when a test calls BillingClient.setTestCatalog and
 * grantPurchase before start(). An in-memory ContentProvider registered under the media store
 * authority backs the gallery test.
 */
package com.fenterix.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.fenterix.remotecamera.Activities.GalleryActivity;
import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.Activities.PermissionsActivity;
import com.fenterix.remotecamera.Activities.RegistrationActivity;
import com.fenterix.remotecamera.Fragments.ShopFragment;
import com.fenterix.remotecamera.Utils.ImageUtils;
import com.fenterix.remotecamera.Utils.MediaStoreHelper;
import com.google.android.gms.ads.MobileAds;
import com.yanzhenjie.album.Album;

import app.ui.PeerItem;
import app.wifi.direct.P2pShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * MainActivity's settings tab and what it starts (rename, gallery), the shop screen on the billing
 * stand-in, and the ads stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pShadow.class)
public class SettingsAndShopTest {
    /**
     * Default locale captured when the test instance is built, so tearDown can put it back if a
     * test changes it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set by start() or AppStart.start; a test that never sets it, like the gallery test, skips
     * the lifecycle teardown.
     */
    private ActivityController<? extends Activity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Grants every permission in PermissionsActivity.REQUIRED_PERMISSIONS before any activity
        // starts, so all tests run with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsActivity.REQUIRED_PERMISSIONS);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The catalog and granted set in BillingClient are static and would carry into the next
        // test; clearing them returns the store to selling nothing.
        BillingClient.resetTestStore();
        MobileAds.setTestFill(false);
        Locale.setDefault(locale);
    }

    private void start() {
        // setup() takes the activity through create, start and resume; idle() then runs what was
        // posted to the main looper during startup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = (MainActivity) controller.get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by one second and runs the tasks due in that window;
        // every UI action here is followed by it, so posted callbacks such as BillingClient's have
        // landed before the asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ShopFragment openShop() {
        activity.findViewById(R.id.bottom_shop).performClick();
        idle();
        return (ShopFragment) shown();
    }

    private ListView openSettings() {
        activity.findViewById(R.id.settings).performClick();
        idle();
        return shown().getView().findViewById(R.id.lvAbout);
    }

    private static void tap(ListView rows, int position) {
        // A null view with the position as id is enough to fire the list's item click listener
        // without a laid-out row.
        rows.performItemClick(null, position, position);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first TextView, depth-first, whose text equals the string exactly, or null when
     * none matches.
     */
    private static View withText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        // The ViewGroup check runs on every pass, so leaf views end the recursion; children are
        // searched in order and the first hit is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void settingsRowsStartTheirActions() {
        start();
        WifiP2pDevice printer = new WifiP2pDevice();
        printer.deviceName = "Printer";
        printer.deviceAddress = "aa:00";
        // One peer, added straight to activity.peers, is what the device list is later expected to
        // count.
        activity.peers.add(new PeerItem(printer.deviceName, printer));
        ListView rows = openSettings();
        // Expected row order; the taps below rely on it: 1 gallery, 3 translate, 4 feedback, 5
        // rate, 6 share, 7 verbose display.
        int[] titles = {R.string.rename_item_title, R.string.gallery, R.string.sound_title, R.string.help_translate_title,
                R.string.feedback_item_title, R.string.rate_item_title, R.string.share_item_title, R.string.verbose_display};
        assertEquals(titles.length, rows.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(activity.getString(titles[i]), text(row, R.id.tv_setting_title));
            assertNotNull(((ImageView) row.findViewById(R.id.iv_setting_icon)).getDrawable());
        }
        // Reading the next started intent consumes it, so each assertion sees only the intent of
        // the row just tapped.
        tap(rows, 1);
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(rows, 3);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        tap(rows, 4);
        // The feedback row's started intent carries the ACTION_SEND intent inside EXTRA_INTENT
        // rather than being it.
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        tap(rows, 5);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        tap(rows, 6);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());

        // verbose display asks first; the device list then shows the phone without the app's mark
        tap(rows, 7);
        // Confirms the dialog by clicking the view whose text is album_ok.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.album_ok)).performClick();
        assertTrue(ImageUtils.isVerboseEnabled(activity));
        assertEquals(activity.getString(R.string.non_verbose_devices_settings_desc),
                text(rows.getAdapter().getView(7, null, rows), R.id.tv_setting_description));
        activity.onBackPressed();
        idle();
        // With verbose display on, the view pager on the device list holds one page for the one
        // peer.
        assertEquals(1, ((ViewPager) shown().getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        // Turning the option off takes a single tap: no dialog is confirmed before the flag reads
        // false.
        tap(openSettings(), 7);
        assertFalse(ImageUtils.isVerboseEnabled(activity));
    }

    @Test
    public void shopSellsNothingAndOpensTheMarket() {
        start();
        ShopFragment shop = openShop();
        // The catalog is empty, so BillingClient answers the product query with ITEM_UNAVAILABLE
        // and no list; the shop is expected to show this toast when it opens.
        assertEquals("Unable to start billing service. Please restart the application", ShadowToast.getTextOfLatestToast());
        // Clearing the toast lets the next assertion prove that the buy click raised it again.
        ShadowToast.reset();
        shop.getView().findViewById(R.id.shop_camera_features).performClick();
        idle();
        assertEquals("Unable to start billing service. Please restart the application", ShadowToast.getTextOfLatestToast());
        // Without a paid flow the stored purchase flag stays false and the button keeps its buy
        // label.
        assertFalse(ImageUtils.getBoolean(activity, "keyboughtcamera", false));
        assertEquals(activity.getString(R.string.buy), text(shop.getView(), R.id.camera_features_buy));

        // Both entries are expected to open the same store page.
        for (int entry : new int[]{R.id.support_us_app, R.id.disable_ads}) {
            shop.getView().findViewById(entry).performClick();
            idle();
            assertEquals("market://details?id=com.example.wikygame", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void grantedPurchaseUnlocksPremium() {
        // Catalog and granted sku are set before start() so that anything the activity asks the
        // store during startup already sees them.
        Map<String, String> prices = new HashMap<>();
        prices.put("unlock_camera_features", "$1.99");
        prices.put("support_us_small", "$0.99");
        BillingClient.setTestCatalog(prices);
        BillingClient.grantPurchase("unlock_camera_features");
        MobileAds.setTestFill(true);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        ShopFragment shop = openShop();
        // The listed price is expected after " - " at the end of each product label, e.g. "$0.99"
        // gives the support label plus " - $0.99".
        assertTrue(text(shop.getView(), R.id.tv_camera_features_buy).endsWith(" - $1.99"));
        assertEquals(activity.getString(R.string.shop_support_small) + " - $0.99", text(shop.getView(), R.id.tv_support_small));
        // For a granted sku the flow posts OK with a purchase whose token is "token." plus the
        // sku, which acknowledgePurchase then accepts as owned; idle() runs both posted answers.
        shop.getView().findViewById(R.id.shop_camera_features).performClick();
        idle();
        assertTrue(ImageUtils.getBoolean(activity, "keyboughtcamera", false));
        assertEquals(activity.getString(R.string.bought), text(shop.getView(), R.id.camera_features_buy));
        // The paid state also hides the banner on the activity, not only the shop label.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void bannerShowsAndTheInterstitialOnce() {
        MobileAds.setTestFill(true);
        start();
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(activity.interstitialAd.isLoaded());
        // shown once; the reload after it closes finds no fill
        MobileAds.setTestFill(false);
        openSettings();
        // Fill comes back on only after the reload has run, so a false isLoaded() shows the ad was
        // used up rather than never loaded.
        MobileAds.setTestFill(true);
        assertFalse(activity.interstitialAd.isLoaded());
    }

    @Test
    public void noAdsOnceBought() {
        MobileAds.setTestFill(true);
        // Stored in preferences before start() so MainActivity reads it at creation; no
        // interstitial object is expected to exist then.
        ImageUtils.saveBoolean(RuntimeEnvironment.getApplication(), "keyboughtcamera", true);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertNull(activity.interstitialAd);
    }

    @Test
    public void renameGivesTheDeviceItsMarkedName() {
        start();
        // Row 0 is the rename row; it starts RegistrationActivity for a result, which is built
        // here from that very intent.
        tap(openSettings(), 0);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, asked.intent).setup().get();
        View screen = registration.getWindow().getDecorView();
        EditText name = (EditText) find(screen, v -> v instanceof EditText);
        View ok = withText(screen, registration.getString(android.R.string.ok));
        // With the field empty the length check fails: the error is set on the field and the
        // activity stays open.
        ok.performClick();
        assertEquals(registration.getString(R.string.invalid_username_length_error), name.getError().toString());
        assertFalse(registration.isFinishing());

        name.setText("Kitchen");
        ok.performClick();
        // the list is paused while the registration screen is in front
        controller.pause();
        // Delivers the result intent RegistrationActivity set to MainActivity, as if it were
        // returning from that screen.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(registration).getResultIntent());
        controller.resume();
        // The saved device name is expected with "##" added, and the same name on the Wi-Fi P2P
        // service, read through its shadow's systemName field, while the settings header shows it
        // without the suffix.
        assertEquals("Kitchen##", activity.peerManager.deviceName);
        Object p2p = Shadow.extract(activity.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE));
        assertEquals("Kitchen##", ReflectionHelpers.getField(p2p, "systemName"));
        assertEquals("Kitchen", text(shown().getView(), R.id.settings_name));
    }

    @Test
    public void storedHebrewLaysTheScreensOutRightToLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageUtils.saveString(app, "locale", "iw");
        // Hands the current configuration back to the application so that it applies the stored
        // locale.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("he", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // the app's start: LoadingActivity, then MainActivity
        controller = AppStart.start(true);
        activity = (MainActivity) controller.get();
        // The layout direction of the main container is the check that the locale took effect on
        // the screen.
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById(R.id.fragment_container).getLayoutDirection());
    }

    @Test
    public void galleryListsSavedMediaAndOpensThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers MediaStoreProvider under MediaStore.AUTHORITY, so the helper's inserts and the
        // gallery's queries both reach its in-memory table.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreHelper.saveImage(app.getContentResolver(), new byte[]{1, 2}, "SayCheese Picture", "", app);
        ContentValues other = new ContentValues();
        other.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        // A second image, in DCIM/Camera and not saved through the helper; since only two items
        // are expected (the saved image and video), this one is expected to be left out.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, other);
        File video = new File(app.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{3, 4});
        MediaStoreHelper.saveVideoInBackground(app.getContentResolver(), app, video);
        // Waits up to 100 times 50 ms, about five seconds, until the cached clip no longer exists,
        // taken as the sign that the background save is done.
        for (int i = 0; i < 100 && video.exists(); i++) {
            Thread.sleep(50);
        }

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // GalleryActivity hands over to the album library's gallery, passing the item strings in
        // the checked list.
        Intent albumIntent = shadowOf(gallery).getNextStartedActivity();
        ArrayList<String> items = albumIntent.getStringArrayListExtra(Album.KEY_INPUT_CHECKED_LIST);
        assertEquals(2, items.size());
        com.yanzhenjie.album.app.gallery.GalleryActivity album =
                Robolectric.buildActivity(com.yanzhenjie.album.app.gallery.GalleryActivity.class, albumIntent).setup().get();
        idle();
        // Each item string is one prefix character before the content URI, as the substring(1)
        // check below shows; prefix "1" matches media_type 1, which the provider gives images.
        int image = items.get(0).startsWith("1") ? 0 : 1;
        album.onCurrentChanged(image);
        album.clickItem(image);
        Intent share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(items.get(image).substring(1), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        album.onCurrentChanged(1 - image);
        album.clickItem(1 - image);
        Intent view = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());

        album.onBackPressed();
        // Backing out of the album finishes GalleryActivity as well.
        assertTrue(gallery.isFinishing());
    }

    /**
     * The phone's media store: one table of the saved files, each with the path the store gives
     * it from its folder.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * In-memory database from SQLiteDatabase.create(null); its rows are gone with the
         * provider.
         */
        private SQLiteDatabase files;

        @Override
        public boolean onCreate() {
            files = SQLiteDatabase.create(null);
            files.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, media_type INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues();
            // The path is a fixed storage root plus relative_path and title, so the DCIM/Camera
            // insert with no title gives ".../DCIM/Camera/null"; a URI with a "video" path segment
            // is typed 3, any other 1.
            row.put("_data", "/storage/emulated/0/" + values.getAsString("relative_path") + "/" + values.getAsString("title"));
            row.put("title", values.getAsString("title"));
            row.put("media_type", uri.getPathSegments().contains("video") ? 3 : 1);
            row.put("datetaken", values.getAsLong("datetaken"));
            // The row id appended to the request URI becomes the item's content URI.
            Uri saved = ContentUris.withAppendedId(uri, files.insert("files", null, row));
            // what is written into the file (the reflection of ParcelFileDescriptor fails on Java 17)
            shadowOf(getContext().getContentResolver()).registerOutputStream(saved, new ByteArrayOutputStream());
            return saved;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The URI is ignored, so every query reads the one table with the caller's selection
            // and order.
            return files.query("files", columns, selection, args, null, null, order);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes the row whose id is the URI's last segment and ignores the selection.
            return files.delete("files", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
