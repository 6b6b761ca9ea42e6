/*
 * Reapplies the user's chosen locale, read from a stored "locale" string with the device language
 * as fallback, each time an activity built on this base is created and again on every resume.
 */
package com.fenterix.remotecamera.Activities;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fenterix.remotecamera.Utils.ImageUtils;

public abstract class LocalizedActivity extends androidx.appcompat.app.AppCompatActivity {
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only API levels above Jelly Bean, 17 and up, take this path; older devices keep the system
    // locale.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      com.fenterix.remotecamera.Utils.LocaleContextWrapper.wrap(this, ImageUtils.getString(getApplicationContext(), "locale", ImageUtils.getDeviceLanguage(this)));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      com.fenterix.remotecamera.Utils.LocaleContextWrapper.wrap(this, PreferenceManager.getDefaultSharedPreferences(this).getString("locale", ImageUtils.getDeviceLanguage(this)));
    }
  }
}
