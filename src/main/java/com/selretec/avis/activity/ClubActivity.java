/*
 * Lets the user pick one of five numbered clubs by tapping its image, and stores the choice with a
 * customer number in the default shared preferences under "avis.club" and "avis.wizard". onCreate
 * shows the check box of the stored club. onClick either clears the stored club when its own image
 * is tapped again, or opens a dialog for the number and, on OK, marks and saves the tapped club.
 * The static helpers read the same club number to give a display name or a fixed request word, and
 * return an empty string for 0 or any value outside 1 to 5.
 */
package com.selretec.avis.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.Tracking;

public class ClubActivity extends OrientationActivity implements View.OnClickListener {

	private static final String TAG = "Avis.ClubActivity";

	/**
	 * Club numbers stored under "avis.club", where 0 means no club; each number N also matches the
	 * view ids imageViewN and checkBoxN by name.
	 */
	private static final int CLUB_1 = 1;
	private static final int CLUB_2 = 2;
	private static final int CLUB_3 = 3;
	private static final int CLUB_4 = 4;
	private static final int CLUB_5 = 5;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.CLUB_ACTIVITY);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.club);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_logo);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The boxes are disabled so they only show state; the club is changed through the images.
		findViewById(R.id.checkBox1).setEnabled(false);
		findViewById(R.id.checkBox2).setEnabled(false);
		findViewById(R.id.checkBox3).setEnabled(false);
		findViewById(R.id.checkBox4).setEnabled(false);
		findViewById(R.id.checkBox5).setEnabled(false);
		
		// the check box of the stored club is looked up by its numbered id name
		if (prefs.getInt("avis.club", 0) != 0) {
			CheckBox checkBox = (CheckBox) findViewById(getResources().getIdentifier("checkBox" + prefs.getInt("avis.club", 0), "id", getPackageName()));
			if (checkBox != null) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(true);
			}
		}

		findViewById(R.id.imageView1).setOnClickListener(this);
		findViewById(R.id.imageView2).setOnClickListener(this);
		findViewById(R.id.imageView3).setOnClickListener(this);
		findViewById(R.id.imageView4).setOnClickListener(this);
		findViewById(R.id.imageView5).setOnClickListener(this);
	}

	@Override
	public void onClick(final View card) {
		// A tap on the image of the stored club deselects it; any other tap, including when no
		// club is stored, opens the dialog. Example: with club 3 stored, tapping imageView3 clears
		// it, while tapping imageView2 asks for a number.
		if (prefs.getInt("avis.club", 0) != 0 && card.getId() == getResources().getIdentifier("imageView" + prefs.getInt("avis.club", 0), "id", getPackageName())) {
			CheckBox checkBox = (CheckBox) findViewById(getResources().getIdentifier("checkBox" + prefs.getInt("avis.club", 0), "id", getPackageName()));
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
				checkBox.setChecked(false);
				
				// Clearing the club also blanks the stored customer number.
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString("avis.wizard","");
				editor.putInt("avis.club",0);
				editor.commit();
			} 
		} else {
			final EditText edit = new EditText(this);
			edit.setMaxLines(1);
			// The number is capped at six characters and prefilled with the stored one, so it can
			// be edited.
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			edit.setText(prefs.getString("avis.wizard", ""));
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(AvisApplication.px(5d), 0, AvisApplication.px(5d), 0);
			edit.setLayoutParams(params);
			new AlertDialog.Builder(this).setMessage(getString(R.string.search_customerNumber)).setIcon(android.R.drawable.ic_dialog_info).setCancelable(true).setView(edit)
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// All five boxes are hidden first, so only the new club's box is
							// visible afterwards.
							findViewById(R.id.checkBox1).setVisibility(View.GONE);
							findViewById(R.id.checkBox2).setVisibility(View.GONE);
							findViewById(R.id.checkBox3).setVisibility(View.GONE);
							findViewById(R.id.checkBox4).setVisibility(View.GONE);
							findViewById(R.id.checkBox5).setVisibility(View.GONE);

							int cb = 0;
							int club = 0;
							// Maps the tapped image to its check box id and club number.
							switch (card.getId()) {
							case R.id.imageView1:
								cb = R.id.checkBox1;
								club = CLUB_1;
								break;
							case R.id.imageView2:
								cb = R.id.checkBox2;
								club = CLUB_2;
								break;
							case R.id.imageView3:
								cb = R.id.checkBox3;
								club = CLUB_3;
								break;
							case R.id.imageView4:
								cb = R.id.checkBox4;
								club = CLUB_4;
								break;
							case R.id.imageView5:
								cb = R.id.checkBox5;
								club = CLUB_5;
								break;
							}

							CheckBox checkBox = (CheckBox) findViewById(cb);
							if (checkBox != null) {
								checkBox.setVisibility(View.VISIBLE);
								checkBox.setChecked(true);
							}
							
							final SharedPreferences.Editor editor = prefs.edit();
							// Saves the entered text, even when empty, together with the club, and
							// blanks "avis.awd"; commit writes before the name and phone check
							// below reads the preferences.
							editor.putString("avis.wizard",edit.getText().toString());
							editor.putInt("avis.club",club);
							editor.putString("avis.awd","");
							editor.commit();
							
							dialog.dismiss();
							// After saving, a note is shown if first name, last name or phone is
							// still empty.
							if (prefs.getString("avis.firstName", "").length() == 0 || prefs.getString("avis.lastName", "").length() == 0 || prefs.getString("avis.phone", "").length() == 0) {
								ActivityHelper.showAlert(ClubActivity.this, R.string.customerNumber_note);
							}
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						// Cancel leaves every stored value unchanged; since the dialog is
						// cancelable, back does the same.
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
		}
	}

	/**
	 * Returns the localized name of a club number from the application context; any number outside
	 * 1 to 5, including 0, gives an empty string.
	 */
	public static String clubName(int club) {
		final Context context = AvisApplication.getAppContext();
		String name = "";

		  switch (club) {
		    case CLUB_1:
		      name = context.getString(R.string.club_1);
		      break;
		    case CLUB_2: 
		      name = context.getString(R.string.club_2);
		      break;
		    case CLUB_3: 
		      name = context.getString(R.string.club_3);
		      break;
		    case CLUB_4: 
		      name = context.getString(R.string.club_4);
		      break;
		    case CLUB_5: 
		      name = context.getString(R.string.club_5);
		      break;
		    }
		  
		  return name;
	}

	/**
	 * Reads the stored club and maps it to a fixed lowercase word, for example a stored 2 gives
	 * "azur", and no club gives "".
	 */
	public static String clubParameter() {
		final Context context = AvisApplication.getAppContext();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final int club = prefs.getInt("avis.club", 0);
		
	  String name = "";

	  switch (club) {
	    case CLUB_1:
	    	name = "mouv";
	      break;
	    case CLUB_2: 
	    	name = "azur";
	      break;
	    case CLUB_3: 
	    	name = "senior";
	      break;
	    case CLUB_4: 
	    	name = "business";
	      break;
	    case CLUB_5: 
	    	name = "presidents";
	      break;
	    }
	  
	  return name;
	}

}
