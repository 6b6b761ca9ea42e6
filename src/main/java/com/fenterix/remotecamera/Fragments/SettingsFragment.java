/*
 * Builds the settings list from saved preferences and turns taps on its rows into actions:
 * toggling sound, sharing, rating, sending feedback, opening a translation page, switching the
 * verbose device display, renaming the device and opening the gallery. Each rebuild reads the
 * current values through ImageUtils, so row descriptions match the saved state; a toggle writes
 * the value back and then rebuilds. Renaming opens a registration screen for a result with request
 * code 22117, and onActivityResult applies the name it returns. Changing the language updates the
 * locale, stores it and restarts MainActivity. After setup, an interstitial ad loaded by the main
 * activity may be shown.
 */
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
import com.google.android.gms.ads.InterstitialAd;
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

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragment extends BaseTabFragment implements OnSettingChangeListener {

	/**
	 * Replaced with a new instance on every call to populateSettingsItems.
	 */
	SettingsAdapter adapter;
	ListView aboutList;
	TextView nameText;
	/**
	 * Set by cast in onViewCreated and null before then; most methods here dereference it.
	 */
	MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	private void sendFeedbackEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The rfc822 type restricts the chooser to apps that handle mail; the catch below turns a
		// missing handler into a toast.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SayCheese feedback");
		
		try {
		    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareApp() {
		// Sends plain text through the system share action, with no chooser wrapped around it.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Download SayCheese at https://play.google.com/store/apps/details?id=com.fenterix.remotecamera");
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	/**
	 * Load, change and save the whole snapshot, so other stored settings keep their loaded values.
	 */
	private void setSoundEnabled(boolean value) {
		SettingsSnapshot snapshot = ImageUtils.loadSettings(mainActivity.getApplicationContext());
		snapshot.soundEnabled = value;
		ImageUtils.saveSettings(mainActivity.getApplicationContext(), snapshot);
	}

	private void showLanguageDialog() {
		final String[] items = {getResources().getString(R.string.english), getResources().getString(R.string.hebrew), getResources().getString(R.string.spanish)};
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title(getResources().getString(R.string.choose_language));
		builder.items(items);
		// The index of the selected entry picks the language code: 0 gives "en", 1 "he", 2 "es";
		// -1 means no entry is preselected, and any other index does nothing.
		builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
			@Override
			public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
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
		builder.positiveText(getResources().getString(R.string.change));
		builder.show();
	}

	public void populateSettingsItems() {

		// getResources would fail on a detached fragment, and aboutList is null before
		// onViewCreated; both cases return without building anything.
		if (!isAdded())
			return;

		if (aboutList != null) {
			aboutList.setFocusable(true);
			aboutList.setClickable(true);
		}
		else
			return;
		
		ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		{
			// Both values are read fresh on each rebuild, so after a toggle the sound and verbose
			// descriptions show the saved state.
			boolean soundEnabled = ImageUtils.loadSettings(mainActivity.getApplicationContext()).soundEnabled;
			boolean isVerboseForDevice = ImageUtils.isVerboseEnabled(mainActivity.getApplicationContext());
			String title1 = getResources().getString(R.string.rename_item_title);
			String description1 = getResources().getString(R.string.rename_item_description);
			Drawable icon1 = MaterialDrawableBuilder.with(mainActivity.getApplicationContext()).setIcon(MaterialDrawableBuilder.IconValue.RENAME_BOX).setColor(getResources().getColor(R.color.accent)).build();
			items.add(new SettingItem(title1, description1, icon1, 0, SettingOption.RenameDevice));

			String title2 = getResources().getString(R.string.gallery);
			String description2 = getResources().getString(R.string.gallery_description);
			Drawable icon2 = MaterialDrawableBuilder.with(mainActivity.getApplicationContext()).setIcon(MaterialDrawableBuilder.IconValue.IMAGE).setColor(getResources().getColor(R.color.accent)).build();
			items.add(new SettingItem(title2, description2, icon2, 0, SettingOption.Gallery));

			String title = getResources().getString(R.string.sound_title);
			// The description offers the opposite action: when sound is on it describes disabling
			// it.
			String description = getResources().getString(soundEnabled ? R.string.disable_sound_description : R.string.enable_sound_description);
			Drawable icon = MaterialDrawableBuilder.with(getActivity().getApplicationContext()).setIcon(MaterialDrawableBuilder.IconValue.SPEAKER).setColor(getResources().getColor(R.color.accent)).build();
			// The fourth argument is 2 when sound is on and 1 when it is off; every other row
			// passes 0.
			items.add(new SettingItem(title, description, icon, soundEnabled ? 2 : 1, SettingOption.EnableDisableSound));

			String title7 = getResources().getString(R.string.help_translate_title);
			String description7 = getResources().getString(R.string.help_translate_description);
			Drawable icon7 = MaterialDrawableBuilder.with(getActivity().getApplicationContext()).setIcon(MaterialDrawableBuilder.IconValue.TRANSLATE).setColor(getResources().getColor(R.color.accent)).build();
			items.add(new SettingItem(title7, description7, icon7, 0, SettingOption.HelpTranslate));

			String title3 = getResources().getString(R.string.feedback_item_title);
			String description3 = getResources().getString(R.string.feedback_item_description);
			Drawable icon3 = MaterialDrawableBuilder.with(getActivity().getApplicationContext()).setIcon(MaterialDrawableBuilder.IconValue.MESSAGE).setColor(getResources().getColor(R.color.accent)).build();
			items.add(new SettingItem(title3, description3, icon3, 0, SettingOption.Feedback));

			String title5 = getResources().getString(R.string.rate_item_title);
			String description5 = getResources().getString(R.string.rate_item_description);
			Drawable icon5 = MaterialDrawableBuilder.with(getActivity().getApplicationContext()).setIcon(MaterialDrawableBuilder.IconValue.STAR).setColor(getResources().getColor(R.color.accent)).build();
			items.add(new SettingItem(title5, description5, icon5, 0, SettingOption.RateSayCheeze));

			String title6 = getResources().getString(R.string.share_item_title);
			String description6 = getResources().getString(R.string.share_item_description);
			Drawable icon6 = MaterialDrawableBuilder.with(getActivity().getApplicationContext()).setIcon(MaterialDrawableBuilder.IconValue.SHARE).setColor(getResources().getColor(R.color.accent)).build();
			items.add(new SettingItem(title6, description6, icon6, 0, SettingOption.ShareSayCheeze));

			String title4 = getResources().getString(R.string.verbose_display);
			String description4 = getResources().getString(isVerboseForDevice ? R.string.non_verbose_devices_settings_desc : R.string.verbose_devices_settings_desc);
			Drawable icon4 = MaterialDrawableBuilder.with(getActivity().getApplicationContext()).setIcon(MaterialDrawableBuilder.IconValue.ACCESS_POINT).setColor(getResources().getColor(R.color.accent)).build();
			items.add(new SettingItem(title4, description4, icon4, 0, SettingOption.VerboseDisplay));

			// A new adapter is set each time, so the click listener's position lookups always use
			// the rows of the latest build.
			adapter = new SettingsAdapter(getActivity().getApplicationContext(), this, items);
			aboutList.setAdapter(adapter);
		}
	}

	/**
	 * Example: "he" sets a Hebrew locale and a right-to-left layout direction. The app and system
	 * Resources configurations and the process default locale are all updated, the code is stored
	 * under "locale", and MainActivity is restarted so its views are inflated with the new
	 * resources.
	 */
	public void changeLanguage(String lang) {
		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.setLocale(myLocale);

		Locale.setDefault(myLocale);
		conf.setLayoutDirection(myLocale);
		res.updateConfiguration(conf, dm);
		Resources.getSystem().updateConfiguration(conf, null);

		// getLanguage returns the language code in lower case; that value is what is saved.
		ImageUtils.saveString(getActivity().getApplicationContext(), "locale", myLocale.getLanguage().toLowerCase());
		startActivity(new Intent(getActivity(), MainActivity.class));
		getActivity().finish();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mainActivity = (MainActivity) getActivity();

		nameText = view.findViewById(R.id.settings_name);
		if (mainActivity != null && mainActivity.peerManager.deviceName != null) {
			// Removes every "##" from the stored name before showing it; for example "Phone##" is
			// shown as "Phone".
			nameText.setText(mainActivity.peerManager.deviceName.replace("##", ""));
		}
		else
			nameText.setText(R.string.app_name);


		aboutList = view.findViewById(R.id.lvAbout);
		ImageView userImage = view.findViewById(R.id.userCountryImageView);
		
		// Must come after aboutList is assigned, because populateSettingsItems returns early while
		// it is null.
		populateSettingsItems();
		
		aboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Maps the tapped position to its row through the current adapter, then acts on
				// the row's option rather than its position.
				SettingItem item = (SettingItem) aboutList.getAdapter().getItem(position);
				SettingOption option = item.getOption();
				// populateSettingsItems adds no SetLanguage or ShowAd row.
				switch (option) {
					case EnableDisableSound:
						// Saves the inverted sound setting, then rebuilds so the row description
						// shows the new state.
						setSoundEnabled(!ImageUtils.loadSettings(mainActivity.getApplicationContext()).soundEnabled);
						populateSettingsItems();
						break;
					case ShareSayCheeze:
						shareApp();
						break;
					case RateSayCheeze:
						ImageUtils.rateApp(getActivity());
						break;
					case Feedback:
						sendFeedbackEmail();
						break;
					case SetLanguage:
						showLanguageDialog();
						break;
					case HelpTranslate:
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translations.example/collaboration/project/167429"));
						startActivity(intent);
						break;
					case VerboseDisplay:
						// Turning verbose display on goes through the activity's dialog; turning
						// it off is applied at once.
						if (!ImageUtils.isVerboseEnabled(mainActivity.getApplicationContext()))
							mainActivity.showVerboseDialog();
						else
							mainActivity.setVerboseDisplay(false);
						break;
					case ShowAd:
						mainActivity.loadRewardedAd();
						break;
					case RenameDevice:
						Intent renameintent = new Intent(mainActivity, RegistrationActivity.class);
						// The request code must match the check in onActivityResult, or the
						// returned name is ignored.
						startActivityForResult(renameintent, 22117);
						populateSettingsItems();
						break;
					case Gallery:
						// Logs the event and opens the gallery, then falls through to default,
						// which does nothing more.
						mainActivity.logEvent("Gallery");
						Intent galleryIntent = new Intent(getActivity(), GalleryActivity.class);
						startActivity(galleryIntent);
					default:
						break;
				}
			}
		});

		InterstitialAd mInterstitialAd = mainActivity.interstitialAd;

		// Runs on each view creation; the ad is shown only if it has finished loading and the
		// activity's shouldShowAd check also passes.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded() && mainActivity.shouldShowAd()) {
			mainActivity.interstitialAd.show();
		}
	}

	/**
	 * Empty: no row here reacts to a toggle callback; sound is changed through the item click
	 * handler.
	 */
	@Override
	public void onToggle(int position, boolean value) {
		
	}

	/**
	 * Empty: a stream start needs no change to the settings screen.
	 */
	@Override
	public void onStreamStarted() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful rename result is handled; a null name extra leaves the peer name and
		// label unchanged.
		if (requestCode == 22117 && resultCode == Activity.RESULT_OK) {
			String newUserName = data.getStringExtra("widi_username");
			if (newUserName != null) {
				// The name read from the "widi_username" extra is set on the peer manager and
				// shown in the header label.
				mainActivity.peerManager.setDisplayName(newUserName);
				nameText.setText(newUserName);
			}
		}
	}
}
