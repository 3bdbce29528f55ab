/*
 * Settings screen that shows and edits the user's stored preferences: search perimeter, saving
 * favourites, country, personal and customer data, cost control, and a frequent-flyer category
 * that is built in code. onCreate fills every summary from the default SharedPreferences and
 * registers this activity as change listener. onPreferenceChange then refuses text with Russian or
 * Greek characters, refreshes summaries and keeps "avis.wizard" and "avis.awd" mutually exclusive.
 * The country is picked in a dialog that stores the code found at the same index in R.array.codes
 * as the chosen name in R.array.country. The flyer program is picked in another activity, and
 * onActivityResult refreshes its summary afterwards.
 */
package com.selretec.avis.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.activity.FrequentFlyerListActivity;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.ResourceUtils;

public class Preferences extends PreferenceActivity implements
Preference.OnPreferenceChangeListener {

	private static final String TAG = "Avis.Preferences";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is created, so this call has to
		// come before super.onCreate.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		AvisApplication.setTitle(this, getString(R.string.start_3));

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		SeekBarPreference perimeter = (SeekBarPreference) findPreference("avis.perimeter");
		perimeter.setKey("avis.perimeter");
		// The default of 30 is used both for this summary and for the slider value, so a fresh
		// install shows "30" followed by the distance unit.
		perimeter.setSummary(prefs
				.getInt("avis.perimeter", 30)
				+ " " + getString(R.string.distance_unit));

		final int p = prefs.getInt("avis.perimeter", 30);
		perimeter.setValue(p);
		perimeter.setOnPreferenceChangeListener(this);

		CheckBoxPreference saveFav = (CheckBoxPreference) findPreference("avis.saveFav");
		saveFav.setKey("avis.saveFav");
		saveFav.setChecked(prefs.getBoolean("avis.saveFav", true));
		saveFav.setOnPreferenceChangeListener(this);

		final Preference countryPref = this
				.findPreference("avis.country");
		countryPref.setKey("avis.country");
		final String code = prefs.getString("avis.country", "");
		final String[] countries = this.getResources().getStringArray(
				R.array.country);
		final int index = this.countryIndex(code);
		// countryIndex returns -1 when the stored code is missing, e.g. the empty default, and the
		// summary is then blank; this relies on the country and codes arrays being parallel.
		countryPref.setSummary(index >= 0 ? countries[index] : "");

		countryPref
		.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				final String code = prefs.getString(
						"avis.country", "");
				// Recomputed on every click, so the dialog preselects the country stored now; an
				// index of -1 leaves no item checked.
				final int index = Preferences.this.countryIndex(code);

				final AlertDialog builder = new AlertDialog.Builder(
						Preferences.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.choose_country)
				.setSingleChoiceItems(R.array.country, index,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						// AvisApplication.deleteCountryList runs before the new code is written
						// and committed.
						AvisApplication.deleteCountryList();
						SharedPreferences.Editor editor = prefs
								.edit();
						editor.putString(
								"avis.country",
								Preferences.this.getResources()
								.getStringArray(
										R.array.codes)[whichButton]);
						editor.commit();
						ResourceUtils.getString(R.string.country_name);
						dialog.dismiss();

						// update summary in preferences
						countryPref.setSummary(whichButton >= 0 ? countries[whichButton] : "");
					}

				}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create();
				builder.show();


				return true;
			}
		});
		final EditTextPreference wizard = (EditTextPreference) this
				.findPreference("avis.wizard");
		wizard.setKey("avis.wizard");
		// Only the displayed summary is upper-cased; the stored value keeps its case.
		wizard.setSummary(prefs.getString("avis.wizard", "").toUpperCase());
		wizard.setOnPreferenceChangeListener(this);

		final EditTextPreference firstName = (EditTextPreference) this
				.findPreference("avis.firstName");
		firstName.setKey("avis.firstName");
		firstName.setSummary(prefs.getString("avis.firstName", ""));
		firstName.setOnPreferenceChangeListener(this);

		final EditTextPreference lastName = (EditTextPreference) this
				.findPreference("avis.lastName");
		lastName.setKey("avis.lastName");
		lastName.setSummary(prefs.getString("avis.lastName", ""));
		lastName.setOnPreferenceChangeListener(this);

		final EditTextPreference street = (EditTextPreference) this
				.findPreference("avis.street");
		street.setKey("avis.street");
		street.setSummary(prefs.getString("avis.street", " "));
		street.setOnPreferenceChangeListener(this);

		final EditTextPreference zipCode = (EditTextPreference) this
				.findPreference("avis.zip");
		zipCode.setKey("avis.zip");
		zipCode.setSummary(prefs.getString("avis.zip", " "));
		zipCode.setOnPreferenceChangeListener(this);

		final EditTextPreference city = (EditTextPreference) this
				.findPreference("avis.city");
		city.setKey("avis.city");
		city.setSummary(prefs.getString("avis.city", " "));
		city.setOnPreferenceChangeListener(this);

		final EditTextPreference phone = (EditTextPreference) this
				.findPreference("avis.phone");
		phone.setKey("avis.phone");
		phone.setSummary(prefs.getString("avis.phone", " "));
		phone.setOnPreferenceChangeListener(this);


		final EditTextPreference awdNumber = (EditTextPreference) this
				.findPreference("avis.awd");
		awdNumber.setKey("avis.awd");
		awdNumber.setSummary(prefs.getString("avis.awd", " ").toUpperCase());
		awdNumber.setOnPreferenceChangeListener(this);
		// Same as wizard being empty: the customer number can be edited only while no wizard value
		// is stored.
		awdNumber.setEnabled(!(prefs.getString("avis.wizard", "").length() != 0));
		awdNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				boolean result = false;

				// When a wizard value exists, the hint alert is shown and true consumes the click;
				// returning false lets the normal edit dialog open.
				if (prefs.getString("avis.wizard", "").length() != 0) {
					ActivityHelper.showAlert(Preferences.this, R.string.customerNumber_hint);
					result = true;
				}

				return result;
			}
		});

		
		final EditTextPreference costControl = (EditTextPreference) this
				.findPreference("avis.costControl");
		costControl.setKey("avis.costControl");
		costControl.setSummary(prefs.getString("avis.costControl", " "));
		costControl.setOnPreferenceChangeListener(this);
		
	
		
		final PreferenceCategory cat = new PreferenceCategory(this);
		cat.setTitle(this.getString(R.string.flyer_title));
		// Places the built category at this position among the root screen's preferences.
		cat.setOrder(5);

		// A plain Preference stores nothing by itself; its summary comes from "avis.flyer.program"
		// as read from preferences here and in onActivityResult.
		final Preference program = new Preference(this);
		program.setTitle(this.getString(R.string.flyer_partner));
		program.setSummary(prefs.getString("avis.flyer.program", " "));
		program.setKey("avis.flyer.program");
		program.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// REQUEST_FREQUENT_FLYER is matched in onActivityResult to refresh the program summary.
				Preferences.this.startActivityForResult(new Intent(
						Preferences.this, FrequentFlyerListActivity.class),
						Constants.REQUEST_FREQUENT_FLYER);
				return true;
			}
		});

		// Because it gets a key, this EditTextPreference stores its text under "avis.flyer.number"
		// like the XML-defined fields.
		final EditTextPreference number = new EditTextPreference(this);
		number.setKey("avis.flyer.number");
		number.setTitle(this.getString(R.string.flyer_number));
		number.setSummary(prefs.getString("avis.flyer.number", " "));
		number.setOnPreferenceChangeListener(this);
		number.setDialogTitle(this.getString(R.string.flyer_number));

		final PreferenceScreen root = (PreferenceScreen) this
				.findPreference("screen");
		// The category has to be attached to the screen before children are added, because a group
		// that is not in a hierarchy cannot take preferences.
		root.addPreference(cat);
		cat.addPreference(program);
		cat.addPreference(number);

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Text containing any Russian or Greek character clears the field and its stored value,
		// then the thrown exception jumps to the alert so the summary is not updated and the text
		// is refused. A non-String value ends in the same alert through the cast failure.
		if (preference instanceof EditTextPreference) {
			try {
				String value = (String) newValue;
				for(char c: value.toCharArray()) {
					if (AvisApplication.isRussianCharacter(String.valueOf(c)) || AvisApplication.isGreekCharacter(String.valueOf(c))) {
						((EditTextPreference) preference).setText("");
						preference.getEditor()
						.putString(preference.getKey(),
								"").commit();
						throw new Exception();
					}
				}
				// Reached only when every character passed, so the summary shows exactly the text
				// that is about to be stored.
				preference.setSummary((String) newValue);
			} catch (Exception e) {
				ActivityHelper.showAlert(this, R.string.http_err_character);
				return false;
			}
		}
		// The slider's summary is rebuilt from getValueText instead of newValue.
		if (preference instanceof SeekBarPreference) {
			preference.setSummary(((SeekBarPreference) preference)
					.getValueText());
		}

		// check, if a cdp number is given and disable customer number if true
		if (preference.getKey().equals("avis.wizard")) {
			// Refused text has already returned false above, so a stored customer number is
			// cleared only when a valid wizard value is accepted.
			if ( ((String)newValue).length() > 0 ) {
				EditTextPreference awdNumber = (EditTextPreference) this
						.findPreference("avis.awd");
				awdNumber.setSummary("");
				awdNumber.setEnabled(false);

				// delete the customer number from the preferences and notify the user, if other required data is missing
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString("avis.awd", "");
				editor.commit();

				// notify user when not all user data exists in preferences
				if ((prefs.getString("avis.firstName", "").length() == 0) ||
						(prefs.getString("avis.lastName", "").length() == 0) ||
						(prefs.getString("avis.phone", "").length() == 0)) {
					// Fires only if first name, last name or phone is still empty; the wizard
					// value is accepted either way.
					ActivityHelper.showAlert(this, R.string.customerNumber_note);
				}

			}
		}

		if (preference.getKey().equals("avis.wizard")) {
			if ( ((String)newValue).length() == 0 ) {
				EditTextPreference awdNumber = (EditTextPreference) this
						.findPreference("avis.awd");
				// Clearing the wizard value enables the customer number again, but the number
				// erased earlier is not restored.
				awdNumber.setEnabled(true);
			}
		}

		// Returning true lets the preference store newValue.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// resultCode is not checked, so the summary is re-read even when the list activity was
		// cancelled; here the default is "" rather than the " " used in onCreate.
		if (requestCode == Constants.REQUEST_FREQUENT_FLYER) {
			this.findPreference("avis.flyer.program").setSummary(
					prefs.getString("avis.flyer.program", ""));
		}
	}

	/**
	 * Case-insensitive linear search for the first match in R.array.codes; with codes {"x","y"}
	 * and input "Y" it returns 1, and with no match it returns -1.
	 */
	private int countryIndex(String code) {
		int index = -1;
		final String[] codes = this.getResources().getStringArray(R.array.codes);
		for (int i = 0; i < codes.length; i++) {
			final String c = codes[i];
			if (c.equalsIgnoreCase(code)) {
				index = i;
				break;
			}
		}
		return index;
	}
}
