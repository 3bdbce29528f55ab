/*
 * Shows a disclaimer screen whose texts come from ResourceUtils string lookups, and hides each
 * section whose text is empty. A mail button opens a send chooser addressed to the disclaimer mail
 * string. For the stored country "de", the laws text is switched to a second string once the
 * device date reaches a fixed start date.
 */
package com.selretec.avis.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.utils.ResourceUtils;
import com.selretec.avis.utils.Tracking;

import java.util.Date;
import java.util.GregorianCalendar;

public class DisclaimerActivity extends OrientationActivity {

	private static final String TAG = "Avis.DisclaimerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.DISCLAIMER_ACTIVITY);
	
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.disclaimer);

		AvisApplication.setTitle(this, getString(R.string.service_disc));

		final TextView address = (TextView) findViewById(R.id.textView1);
		final TextView phone = (TextView) findViewById(R.id.textView2);
		final TextView internet = (TextView) findViewById(R.id.textView6);
		final TextView laws = (TextView) findViewById(R.id.textView4);
		final TextView content = (TextView) findViewById(R.id.textView5);
		final Button mail = (Button) findViewById(R.id.button1);

		address.setText(ResourceUtils.getString(R.string.disc_address));
		phone.setText(ResourceUtils.getString(R.string.disc_telephon));
		internet.setText(ResourceUtils.getString(R.string.disc_internet));
		content.setText(ResourceUtils.getString(R.string.disc_content));
		mail.setText(ResourceUtils.getString(R.string.disc_mail));

		// An empty mail string hides the button, so its click handler never runs without an
		// address.
		if (mail.getText().length() == 0) 
			mail.setVisibility(View.GONE);

		// This is the same view as mail, looked up again to attach the handler.
		final Button email = (Button) findViewById(R.id.button1);
		email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    // An ACTION_SEND intent with the address in the EXTRA_EMAIL array, shown through a
			    // chooser titled with cmd_action so the user picks the app.
			    final Intent email = new Intent(Intent.ACTION_SEND);
			    email.putExtra(Intent.EXTRA_EMAIL, new String[]{ResourceUtils.getString(R.string.disc_mail)});
			    email.setType("text/html");
			    DisclaimerActivity.this.startActivity(Intent.createChooser(email, DisclaimerActivity.this.getString(R.string.cmd_action)));
			}
		});
		
		String discLaws = ResourceUtils.getString(R.string.disc_laws);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String country = prefs.getString("avis.country", "");
		// The country is compared ignoring case; any other country keeps the default laws text.
		if (country.equalsIgnoreCase("de")) {
			Date today = new Date();
			// The month argument of GregorianCalendar is zero-based; when the start date is on or
			// before now, the later text is used.
			Date validFrom = new GregorianCalendar(2013, 0, 1).getTime();
			if (validFrom.compareTo(today) <= 0)
				discLaws = ResourceUtils.getString(R.string.disc_laws_2013);
		}
		
		// An empty laws text hides its whole block; INVISIBLE keeps the block's space in the
		// layout, unlike GONE.
		if (discLaws.length() > 0) {
			laws.setText(discLaws);
		}
		else {
			findViewById(R.id.linearLayout3).setVisibility(View.INVISIBLE);
		}

		// The content block is hidden by the same rule, checking the string rather than the text
		// view.
		if (ResourceUtils.getString(R.string.disc_content).length() == 0) {
			findViewById(R.id.linearLayout4).setVisibility(View.INVISIBLE);
		}

	}

}
