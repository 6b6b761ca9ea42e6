/*
 * Applies a chosen language to a context: wrap adjusts the context's configuration and returns it
 * wrapped, and the four static helpers read or write the configuration's locale through the API
 * for each version, the locale list from N and the plain locale field before it.
 */
package com.fenterix.remotecamera.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context ctx) {
        super(ctx);
    }

    /**
     * language must not be null, as equals is called on it; an empty string leaves the locale
     * alone but still sets the layout direction.
     */
    public static ContextWrapper wrap(Context context, String language) {

        if(language.equals("iw")) // For Hebrew
            language = "he";

        Configuration config = context.getResources().getConfiguration();
        config.setLayoutDirection(new Locale(language));
        Locale sysLocale = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getLocaleApi24(config);
        } else {
            sysLocale = getLocaleLegacy(config);
        }

        // Example: with an English system and language 'he' the two differ, so the default locale
        // and the configuration switch to Hebrew; when the languages match, the context comes back
        // wrapped but unchanged.
        if (!language.equals("")&& !sysLocale.getLanguage().equals(language)) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocaleApi24(config, locale);
            } else {
                setLocaleLegacy(config, locale);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
            // The system resources also receive the new configuration, so lookups through
            // Resources.getSystem follow the chosen locale.
            Resources.getSystem().updateConfiguration(config, Resources.getSystem().getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config){
        return config.locale;
    }

    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocaleApi24(Configuration config){
        return config.getLocales().get(0);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocaleApi24(Configuration config, Locale locale){
        config.setLocale(locale);
    }
}
