/*
 * Startup screen that applies the saved language, then either asks for permissions through
 * PermissionsActivity or goes straight to MainActivity. On Android 6 and later, every permission
 * in PermissionsActivity.REQUIRED_PERMISSIONS must already be granted to skip the permission step.
 * It finishes once MainActivity has been started or permissions are refused.
 */
package com.fenterix.remotecamera.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;

import java.util.Locale;

public class LoadingActivity extends LocalizedActivity {

    /**
     * Passed on to MainActivity; loaded from preferences in onCreate and forced to true after
     * permissions are accepted.
     */
    boolean tutorialShown = true;

    private boolean hasPermissions() {
        // Below Android 6 (M) permissions are granted at install time, so there is nothing to
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (String permission : PermissionsActivity.REQUIRED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    // do we have permission?
                    return false;
                }
            }
            return true;
        }
    }

    private void openMainActivity() {
        // MainActivity receives the tutorial flag and whether a given package is installed. finish
        // then removes this screen, so back does not return to it.
        boolean wikygameInstalled = ImageUtils.isPackageInstalled("com.example.wikygame",
                getPackageManager());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(AppConstants.tutorialShownKey, tutorialShown);
        intent.putExtra(AppConstants.wikigameInstalledKey, wikygameInstalled);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of PermissionsActivity. Only RESULT_OK with permissions_data true moves on to
            // MainActivity; any other result closes the app.
            case 39304: {
                if (resultCode == Activity.RESULT_OK) {
                    boolean acceptedPermissions = data.getBooleanExtra("permissions_data", false);
                    if (acceptedPermissions) {
                        tutorialShown = true;
                        openMainActivity();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // The saved locale code, or the device language if none is saved, is applied to this
        // activity's resources, the process default Locale and the system resources.
        String language = ImageUtils.getString(this, "locale", ImageUtils.getDeviceLanguage(this));
        Locale locale = new Locale(language);
        Resources res = LoadingActivity.this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        // setLocale is used from Android 7 (N); older versions set the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        Locale.setDefault(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, dm);
        Resources.getSystem().updateConfiguration(config, null);
        tutorialShown = ImageUtils.getBoolean(getApplicationContext(), AppConstants
                .tutorialShownKey, false);
        if (!hasPermissions()) {
            Intent intent = new Intent(getBaseContext(), PermissionsActivity.class);
            intent.putExtra(AppConstants.tutorialShownKey, tutorialShown);
            startActivityForResult(intent, 39304);
        } else {
            // The launch counter starts at 1 when unset, so the first stored value is 2; it grows
            // only on launches where permissions are already held.
            ImageUtils.saveInt(LoadingActivity.this, "timeInApp",
                    ImageUtils.getInt(LoadingActivity.this, "timeInApp", 1)+1);
            openMainActivity();
        }
    }
}
