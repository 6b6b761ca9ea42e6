/*
 * Applies the user's stored locale process-wide when the application starts and again on each
 * configuration change it receives. applyLocale reads the "locale" preference, falling back to the
 * device language, and maps the old Hebrew code "iw" to "he". Unless the result equals the device
 * language, it sets the default Locale and rewrites both the application's and the system
 * Resources configuration.
 */
package com.fenterix.remotecamera.Activities;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.fenterix.remotecamera.Utils.ImageUtils;

import java.util.Locale;

public class TheApplication extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        applyLocale();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale();
    }

    private Configuration applyLocale() {
        // Nothing changes at API level 16 or below; the returned Configuration is non-null only
        // when a change was applied, and the callers here ignore it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        String locale = PreferenceManager.getDefaultSharedPreferences(this).getString("locale", ImageUtils.getDeviceLanguage(this));

        // Example: a stored "iw" on a device whose language reads "he" becomes "he", matches
        // below, and returns null without touching resources.
        locale = (locale.equals("iw")) ? "he" : locale;

        if (ImageUtils.getDeviceLanguage(this).equals(locale)) {
            return null;
        }

        Locale loc = new Locale(locale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Copies the base context's configuration so every other field stays as it is and only
        // locale and layout direction change.
        Configuration conf = new Configuration(getBaseContext().getResources().getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(loc);
        } else {
            conf.locale = loc;
        }
        Locale.setDefault(loc);
        // Layout direction follows the locale, so "he" switches layouts to right-to-left.
        conf.setLayoutDirection(loc);
        res.updateConfiguration(conf, dm);
        Resources.getSystem().updateConfiguration(conf, Resources.getSystem().getDisplayMetrics());
        return conf;
    }
}
