package com.fenterix.remotecamera.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.i_2;
import com.fenterix.remotecamera.Activities.GalleryActivity;
import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.Activities.RegistrationActivity;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.ImageUtils;

import app.connection.SettingsSnapshot;
import app.ui.OnSettingChangeListener;
import app.ui.SettingItem;
import app.ui.SettingOption;
import app.ui.SettingsAdapter;

import net.steamcrafted.materialiconlib.a_2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Settings tab: builds the option list and routes taps on its items to their actions.
 */
public class SettingsFragment extends BaseTabFragment implements OnSettingChangeListener {

	SettingsAdapter adapter;
	ListView aboutList;
	TextView nameText;
	MainActivity mainActivity;

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	private void sendFeedbackEmail() {
		Intent Email = new Intent(Intent.ACTION_SEND);
		// This MIME type narrows the chooser to email apps; with none installed, the chooser
		// launch throws and a toast is shown instead.
		Email.setType("message/rfc822");
		Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
		Email.putExtra(Intent.EXTRA_SUBJECT, "SayCheese feedback");
		
		try {
		    a(Intent.createChooser(Email, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(p(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareApp() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Download SayCheese at https://play.google.com/store/apps/details?id=com.fenterix.remotecamera");
		sendIntent.setType("text/plain");
		a(sendIntent);
	}

	/**
	 * Read-modify-write of the stored settings, so other fields of the snapshot stay unchanged.
	 */
	private void setSoundEnabled(boolean value) {
		SettingsSnapshot snapshot = ImageUtils.loadSettings(mainActivity.getApplicationContext());
		snapshot.flag = value;
		ImageUtils.saveSettings(mainActivity.getApplicationContext(), snapshot);
	}

	private void showLanguageDialog() {
		final String[] items = {I().getString(R.string.english), I().getString(R.string.hebrew), I().getString(R.string.spanish)};
		MaterialDialog.d_2 builder = new MaterialDialog.d_2(p());
		builder.b(I().getString(R.string.choose_language));
		builder.a(items);
		// Preselected index -1 means no choice starts highlighted; the indexes in the switch must
		// follow the order of items.
		builder.a(-1, new MaterialDialog.i_2() {
			@Override
			public boolean a(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				switch (which) {
					case 0:
						changeLanguage("en");
						break;
					case 1:
						changeLanguage("he");
						break;
					case 2:
						changeLanguage("es");
						break;
				}
				return true;
			}
		});
		builder.a(I().getString(R.string.change));
		builder.c();
	}

	/**
	 * Silently does nothing when the fragment is not added or the list view is not yet bound;
	 * otherwise it rebuilds the whole adapter, so calling it again refreshes state-dependent texts
	 * such as the sound description.
	 */
	public void populateSettingsItems() {

		if (!S())
			return;

		if (aboutList != null) {
			aboutList.setFocusable(true);
			aboutList.setClickable(true);
		}
		else
			return;
		
		ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		{
			boolean soundEnabled = ImageUtils.loadSettings(mainActivity.getApplicationContext()).flag;
			boolean isVerboseForDevice = ImageUtils.isNonVerboseDevice(mainActivity.getApplicationContext());
			String title1 = I().getString(R.string.rename_item_title);
			String description1 = I().getString(R.string.rename_item_description);
			Drawable icon1 = a_2.a(mainActivity.getApplicationContext()).a(a_2.b_2.RENAME_BOX).b(I().getColor(R.color.accent)).a();
			items.add(new SettingItem(title1, description1, icon1, 0, SettingOption.RenameDevice));

			String title2 = I().getString(R.string.gallery);
			String description2 = I().getString(R.string.gallery_description);
			Drawable icon2 = a_2.a(mainActivity.getApplicationContext()).a(a_2.b_2.IMAGE).b(I().getColor(R.color.accent)).a();
			items.add(new SettingItem(title2, description2, icon2, 0, SettingOption.Gallery));

			String title = I().getString(R.string.sound_title);
			String description = I().getString(soundEnabled ? R.string.disable_sound_description : R.string.enable_sound_description);
			Drawable icon = a_2.a(p().getApplicationContext()).a(a_2.b_2.SPEAKER).b(I().getColor(R.color.accent)).a();
			// The numeric field is 2 when sound is on, 1 when off, and 0 for items without a
			// toggle state.
			items.add(new SettingItem(title, description, icon, soundEnabled ? 2 : 1, SettingOption.EnableDisableSound));

			String title7 = I().getString(R.string.help_translate_title);
			String description7 = I().getString(R.string.help_translate_description);
			Drawable icon7 = a_2.a(p().getApplicationContext()).a(a_2.b_2.TRANSLATE).b(I().getColor(R.color.accent)).a();
			items.add(new SettingItem(title7, description7, icon7, 0, SettingOption.HelpTranslate));

			String title3 = I().getString(R.string.feedback_item_title);
			String description3 = I().getString(R.string.feedback_item_description);
			Drawable icon3 = a_2.a(p().getApplicationContext()).a(a_2.b_2.MESSAGE).b(I().getColor(R.color.accent)).a();
			items.add(new SettingItem(title3, description3, icon3, 0, SettingOption.Feedback));

			String title5 = I().getString(R.string.rate_item_title);
			String description5 = I().getString(R.string.rate_item_description);
			Drawable icon5 = a_2.a(p().getApplicationContext()).a(a_2.b_2.STAR).b(I().getColor(R.color.accent)).a();
			items.add(new SettingItem(title5, description5, icon5, 0, SettingOption.RateSayCheeze));

			String title6 = I().getString(R.string.share_item_title);
			String description6 = I().getString(R.string.share_item_description);
			Drawable icon6 = a_2.a(p().getApplicationContext()).a(a_2.b_2.SHARE).b(I().getColor(R.color.accent)).a();
			items.add(new SettingItem(title6, description6, icon6, 0, SettingOption.ShareSayCheeze));

			String title4 = I().getString(R.string.verbose_display);
			String description4 = I().getString(isVerboseForDevice ? R.string.non_verbose_devices_settings_desc : R.string.verbose_devices_settings_desc);
			Drawable icon4 = a_2.a(p().getApplicationContext()).a(a_2.b_2.ACCESS_POINT).b(I().getColor(R.color.accent)).a();
			items.add(new SettingItem(title4, description4, icon4, 0, SettingOption.VerboseDisplay));

			adapter = new SettingsAdapter(p().getApplicationContext(), this, items);
			aboutList.setAdapter(adapter);
		}
	}

	/**
	 * Updates both the app and the system resources plus the default locale, stores the language
	 * code, then restarts MainActivity so every screen inflates again under the new locale.
	 */
	public void changeLanguage(String lang) {
		Locale myLocale = new Locale(lang);
		Resources res = I();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.setLocale(myLocale);

		Locale.setDefault(myLocale);
		// Needed so right-to-left languages such as Hebrew flip the layout.
		conf.setLayoutDirection(myLocale);
		res.updateConfiguration(conf, dm);
		Resources.getSystem().updateConfiguration(conf, null);

		ImageUtils.savePreference(p().getApplicationContext(), "locale", myLocale.getLanguage().toLowerCase());
		a(new Intent(p(), MainActivity.class));
		p().finish();
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		mainActivity = (MainActivity) p();

		nameText = (TextView) view.findViewById(R.id.settings_name);
		if (mainActivity != null && mainActivity.peerManager.username != null) {
			// Only the "##" marker is stripped from the stored name for display.
			nameText.setText(mainActivity.peerManager.username.replace("##", ""));
		}
		else
			nameText.setText(R.string.app_name);


		aboutList = (ListView)view.findViewById(R.id.lvAbout);
		ImageView userImage = (ImageView)view.findViewById(R.id.userCountryImageView);
		
		populateSettingsItems();
		
		aboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				SettingItem item = (SettingItem) aboutList.getAdapter().getItem(position);
				SettingOption option = item.getOption();
				// Not every option handled here is added by populateSettingsItems; SetLanguage and
				// ShowAd can only come from items built elsewhere.
				switch (option) {
					case EnableDisableSound:
						setSoundEnabled(!ImageUtils.loadSettings(mainActivity.getApplicationContext()).flag);
						populateSettingsItems();
						break;
					case ShareSayCheeze:
						shareApp();
						break;
					case RateSayCheeze:
						ImageUtils.rateApp(p());
						break;
					case Feedback:
						sendFeedbackEmail();
						break;
					case SetLanguage:
						showLanguageDialog();
						break;
					case HelpTranslate:
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translations.example/collaboration/project/167429"));
						a(intent);
						break;
					case VerboseDisplay:
						if (!ImageUtils.isNonVerboseDevice(mainActivity.getApplicationContext()))
							mainActivity.showVerboseDialog();
						else
							mainActivity.setVerboseDisplay(false);
						break;
					case ShowAd:
						mainActivity.loadRewardedAd();
						break;
					case RenameDevice:
						Intent renameintent = new Intent(mainActivity, RegistrationActivity.class);
						a(renameintent, 22117);
						// Runs right after launching registration, not after it returns; the new
						// name is applied in the result callback using request code 22117.
						populateSettingsItems();
						break;
					case Gallery:
						mainActivity.logEvent("Gallery");
						Intent intentg = new Intent(p(), GalleryActivity.class);
						// Falls through into default, which only breaks, so the behaviour is the
						// same as a break.
						a(intentg);
					default:
						break;
				}
			}
		});

		i_2 mInterstitialAd = mainActivity.interstitialAd;

		// Shows the interstitial only when one exists, is loaded, and the activity allows it now.
		if (mInterstitialAd != null && mInterstitialAd.b() && mainActivity.shouldShowAd()) {
			mainActivity.interstitialAd.c();
		}
	}

	@Override
	public void onToggle(int position, boolean value) {
		
	}

	@Override
	public void onStreamStarted() {
		
	}

	@Override
	public void a(int requestCode, int resultCode, Intent data) {
		super.a(requestCode, resultCode, data);
		// The request code must match the one used when launching registration; the name is
		// applied only on success and when the extra is present.
		if (requestCode == 22117 && resultCode == Activity.RESULT_OK) {
			String newUserName = data.getStringExtra("widi_username");
			if (newUserName != null) {
				mainActivity.peerManager.setUsername(newUserName);
				nameText.setText(newUserName);
			}
		}
	}
}
