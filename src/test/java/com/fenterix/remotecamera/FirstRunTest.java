/*
 * Drives the app's first launch under Robolectric: LoadingActivity opens the permissions screen
 * for a result, the permissions screen asks through Dexter, and the tutorial pages are checked.
 * The helpers build the permissions screen with the tutorial flag, play the user's answer to
 * Dexter's prompt, and search view trees for text. texts, shownDialog and find are
 * package-visible, and MainScreenTest reuses them. The main looper only moves when a test calls
 * idle, so delayed posts such as animations and dialogs run at points the test chooses. The
 * default locale is put back after each test because some tests switch the app's language through
 * the stored locale.
 */
package com.fenterix.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenterix.remotecamera.Activities.LoadingActivity;
import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.Activities.PermissionsActivity;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;
import com.fenterix.remotecamera.Utils.TutorialFragment;
import com.karumi.dexter.DexterActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * The first run: LoadingActivity, the permissions screen with Dexter's prompt, the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Captured once when the class loads, before any test changes the language, so that tearDown
     * can restore it.
     */
    private static final Locale START_LOCALE = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // ButterKnife's click debounce is static and comes back on through a post that an earlier
        // test may have left unrun.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        // Loading the app with a stored locale changes the JVM-wide default, as the first test
        // asserts. Without this reset, later tests would resolve strings in that language.
        Locale.setDefault(START_LOCALE);
    }

    private static void idle(int millis) {
        // Runs the main looper's tasks that fall due within the given time and advances the clock;
        // idle(0) runs only what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The permissions screen as LoadingActivity opens it; tutorialShown: the tutorial was seen. */
    private PermissionsActivity permissions(boolean tutorialShown) {
        // The extra tells the screen whether the tutorial was already seen. With true, the screen
        // skips it, as the grant test checks.
        Intent intent = new Intent(app, PermissionsActivity.class).putExtra(AppConstants.tutorialShownKey, tutorialShown);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test clicks anything.
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        // A second of looper time lets the screen's delayed posts run before the caller checks
        // visibilities.
        idle(1000);
        return screen;
    }

    /**
     * Dexter's prompt: the DexterActivity the screen started asks the system, and the user grants
     * the given permissions and denies the others.
     */
    private void answerPrompt(Activity screen, String... granted) {
        // Taking the started intent removes it from the queue, so each prompt is answered once and
        // a later call sees the next one.
        Intent prompt = shadowOf(screen).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), prompt.getComponent().getClassName());
        // Starting DexterActivity from the captured intent makes it send the permission request to
        // Robolectric's system.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, prompt).setup().get();
        // the system's own prompt
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dexter).getNextStartedActivity().getAction());
        // The request holds the permissions Dexter asked for and the request code its result must
        // carry back.
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        List<String> grant = Arrays.asList(granted);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED. With no
            // granted arguments every entry is -1, which the permanent-denial test relies on.
            results[i] = grant.contains(request.requestedPermissions[i]) ? 0 : -1;
        }
        // Granting in the application shadow as well makes later permission checks agree with the
        // answer just delivered.
        shadowOf(app).grantPermissions(granted);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs what Dexter posts after the result, so the screen's listener has reacted before the
        // caller asserts.
        idle(0);
    }

    /** The dialog on screen showing the given text, or null. */
    static Dialog shownDialog(String text) {
        // getShownDialogs also keeps dialogs that have been dismissed, so isShowing filters them
        // out. The first match in the order the dialogs were shown is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // contains matches a substring, so the text can be a title inside a longer dialog
            // body.
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void loadingAsksForPermissionsThenOpensTheMainScreen() {
        // The language LoadingActivity applies on start; the default locale then reads as German.
        ImageUtils.saveString(app, "locale", "de");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals("de", Locale.getDefault().getLanguage());

        // LoadingActivity starts the permissions screen for a result, and the test pins the
        // request code it uses.
        ShadowActivity.IntentForResult asked = shadowOf(loading).getNextStartedActivityForResult();
        assertEquals(39304, asked.requestCode);
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The default of true means the assertion passes only if the screen explicitly put false;
        // on a first run the tutorial has not been seen.
        assertFalse(asked.intent.getBooleanExtra(AppConstants.tutorialShownKey, true));

        // Feeds back what PermissionsActivity returns on success: RESULT_OK with permissions_data
        // set to true.
        shadowOf(loading).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("permissions_data", true));
        Intent main = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the permissions screen showed the tutorial, the main screen does not again
        assertTrue(main.getBooleanExtra(AppConstants.tutorialShownKey, false));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void leavingThePermissionsScreenEndsTheApp() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // RESULT_CANCELED with no data is what the caller gets when the permissions screen is left
        // by back. After it, nothing else may be started.
        shadowOf(loading).receiveResult(shadowOf(loading).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(loading.isFinishing());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void grantingAllThroughDexterFinishesWithPermissionsData() {
        PermissionsActivity screen = permissions(true);
        // once the tutorial was seen, only the done button comes up
        assertEquals(View.GONE, screen.findViewById(R.id.tutorial_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fabDonePermissions).getVisibility());
        // The all-permissions button asks for every required permission in one Dexter prompt,
        // answered below with all of them granted.
        screen.findViewById(R.id.all_permission_button).performClick();
        answerPrompt(screen, PermissionsActivity.REQUIRED_PERMISSIONS);
        // Lets the screen's posts after the grant run before its result is checked.
        idle(500);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("permissions_data", false));
    }

    @Test
    public void permanentDenialOffersTheAppSettings() {
        PermissionsActivity screen = permissions(true);
        // The camera button first shows a help dialog, and that dialog's positive button starts
        // the Dexter prompt.
        screen.findViewById(R.id.camera_permission_button).performClick();
        Dialog help = shownDialog(screen.getString(R.string.permission_camera_title));
        help.findViewById(R.id.button_positive).performClick();
        // denied without "ask again": the system will not ask any more
        answerPrompt(screen);

        // button1 is the AlertDialog's positive button, here on the dialog offering the settings.
        shownDialog(screen.getString(R.string.go_to_settings)).findViewById(android.R.id.button1).performClick();
        idle(0);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The part of the data URI after its scheme names this app's package.
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
        // Offering the settings does not close the permissions screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void doneShakesWhatIsMissingAndReopensItsHelp() {
        // Three permissions are granted up front and location is not among them, so only the
        // location button should shake.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsActivity screen = permissions(true);
        screen.findViewById(R.id.fabDonePermissions).performClick();

        // The shake is a view animation, so a non-null getAnimation marks each button that shook.
        assertNotNull(screen.findViewById(R.id.location_permission_button).getAnimation());
        assertNull(screen.findViewById(R.id.camera_permission_button).getAnimation());
        // The missing permission's help dialog opens after a delay, within 300 ms of looper time.
        idle(300);
        assertNotNull(shownDialog(screen.getString(R.string.permission_location_title)));
        assertNull(shownDialog(screen.getString(R.string.permission_camera_title)));
        assertFalse(screen.isFinishing());
    }

    /** The texts of the tutorial's pages, left to right. */
    private static String pages(Activity screen) {
        // The tutorial is the fragment held in tutorial_container.
        TutorialFragment tutorial = (TutorialFragment) ((androidx.fragment.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.tutorial_container);
        ViewPager pager = tutorial.getViewPager();
        // A ViewPager's children need not be in page order, so the pages are sorted by their left
        // edge. Two pages at the same left would keep only the later one.
        TreeMap<Integer, String> byLeft = new TreeMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            byLeft.put(pager.getChildAt(i).getLeft(), texts(pager.getChildAt(i)));
        }
        return String.join("", byLeft.values());
    }

    /** The texts a view holds, shown or not. */
    static String texts(View view) {
        // A TextView's text is taken as it is, including from subclasses such as Button, whatever
        // its visibility.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // The loop condition is false at once for a view that is not a ViewGroup, so a leaf with
        // no text yields an empty string. Children are visited depth-first in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void firstRunShowsTheTutorialPagesAndSkipHidesIt() throws Exception {
        // AppStart.start(false) runs the app as on a first run, and the cast shows the screen it
        // ends on is the permissions screen.
        PermissionsActivity screen = (PermissionsActivity) AppStart.start(false).get();
        View container = screen.findViewById(R.id.tutorial_container);
        View done = screen.findViewById(R.id.fabDonePermissions);
        assertEquals(screen.getString(R.string.tutorial_page_first) + screen.getString(R.string.tutorial_page_second)
                + screen.getString(R.string.tutorial_page_third), pages(screen));
        // The seen flag is stored as soon as the tutorial is shown, before the user dismisses it.
        assertTrue(ImageUtils.getBoolean(app, AppConstants.tutorialShownKey, false));
        // The done button stays hidden while the tutorial covers the screen.
        assertNotEquals(View.VISIBLE, done.getVisibility());

        find(container, TextView.class, "Skip").performClick();
        // A second of looper time lets the tutorial's closing finish before the container is
        // checked.
        idle(1000);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
    }

    @Test
    public void rightToLeftLanguageShowsThePagesInReverse() throws Exception {
        ImageUtils.saveString(app, "locale", "ar");
        // Arabic is written right to left. The expected string starts with the third page because
        // that page is now the leftmost.
        Activity screen = AppStart.start(false).get();
        assertEquals(screen.getString(R.string.tutorial_page_third) + screen.getString(R.string.tutorial_page_second)
                + screen.getString(R.string.tutorial_page_first), pages(screen));
    }

    /** The first view of the type under view, and if text is given, showing that text. */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // With text null, any view of the type matches. When text is given, type must be TextView
        // or a subclass, because the view is cast to TextView.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        // Searches depth-first in child order and returns the first match; it returns null when
        // nothing under view matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
