/*
 * Lets the user look up a reservation by id and last name, and opens it in
 * ReservationOverviewActivity. The search button checks the input on the UI thread, normalizes the
 * id with Reservation.simpleReservationId and requires it to have 11 characters. It then checks
 * whether the local database already holds that reservation, and only if not does it show a
 * progress dialog and run findReservation on a background thread. That runnable sends a GET built
 * by URLUtils and reads a binary reply; status 11 parses the reservation and opens the overview,
 * and other replies show alerts.
 */
package com.selretec.avis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.URLUtils;

import java.io.DataInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reservierung modifizieren.
 * 
 */
public class FindReservationActivity extends OrientationActivity {

	private static final String TAG = "AvisBranch.ChangedReservationActivity";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.find_reservation);
		AvisApplication.setTitle(this, getString(R.string.res_find));
		EditText resId = (EditText) findViewById(R.id.resId);
		// Pressing the editor action on the id field moves focus to the last-name field; returning
		// false lets the default handling continue.
		resId.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Soft-keyboard actions pass a null event, while hardware keys fire both down and
				// up; reacting only to down moves the focus once.
				if (event == null
						|| event.getAction() == KeyEvent.ACTION_DOWN) {
					((EditText) findViewById(R.id.lastname)).requestFocus();
				}
				return false;
			}
		});
		resId.requestFocus();
		findViewById(R.id.search_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View v) {
						String resId = ((EditText) findViewById(R.id.resId))
								.getText().toString();

						String name = ((EditText) findViewById(R.id.lastname))
								.getText().toString();

						// An empty last name returns silently, with no message.
						if (resId.length() < 0 || name.length() <= 0) {
							return;
						}

						resId = Reservation.simpleReservationId(resId);
						Activity ctx = FindReservationActivity.this;

						// The length is checked after normalization; for example, a normalized id
						// of 10 characters shows the search error without any network call.
						if (resId.length() != 11) {
							ActivityHelper.showErrorAlert(ctx,
									ctx.getString(R.string.search_err));
						} else {

							// Opened for this single check and closed right after it.
							AvisDatabase db = new AvisDatabase(
									FindReservationActivity.this);
							boolean exists = db.reservationExists(resId);
							db.close();
							// A reservation already stored locally gets an alert, and no request
							// is sent.
							if (exists) {
								ActivityHelper.showErrorAlert(ctx, ctx
										.getString(R.string.http_err_modify_exists));
							} else {
								progressDialog = AvisProgressDialog.show(ctx,
										ctx.getText(R.string.http_rec));
								// The network request runs off the UI thread.
								Thread thread = new Thread(findReservation);
								thread.start();
							}
						}
					}
				});
	}

	private Runnable findReservation = new Runnable() {
		public void run() {
			// Both fields are read and normalized again rather than passed in from the click
			// handler, so the values are those the fields hold when the thread runs.
			String resId = ((EditText) findViewById(R.id.resId)).getText()
					.toString();

			resId = Reservation.simpleReservationId(resId);

			String name = ((EditText) findViewById(R.id.lastname)).getText()
					.toString();
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse rp = client.execute(new HttpGet(
						URLUtils.findReservationURL(resId, name)));

				DataInputStream dis = new DataInputStream(rp.getEntity()
						.getContent());
				// The dialog is dismissed as soon as the response stream is open, before parsing
				// starts.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// If the first byte is 1, one byte is skipped and a status byte is read; any other
				// first byte is followed by a UTF error code.
				if (dis.readByte() == 1) {
					// No Error
					dis.skip(1);
					byte b = dis.readByte();
					switch (b) {
					// Status 11 parses the reservation from the rest of the stream, then switches
					// to the UI thread to open the overview with isReturnReservation set to true,
					// and finishes this screen.
					case 11:
						final Reservation res = ParseUtils
								.parseReturnedReservation(dis);
						Log.i(TAG, res.toString());

						runOnUiThread(new Runnable() {
							public void run() {

								// Return reservation, start activity
								Intent reservationOverView = new Intent(
										FindReservationActivity.this,
										ReservationOverviewActivity.class);
								reservationOverView.putExtra(
										"isReturnReservation", true);
								reservationOverView.putExtra("reservation", res);
								startActivity(reservationOverView);
								finish();
							}
						});
						break;
					// Status 1 shows a no-match alert; any other status shows the generic HTTP
					// error.
					case 1:
						ActivityHelper.showAlert(FindReservationActivity.this,
								R.string.http_err_nomatch);
						break;
					default:
						ActivityHelper.httpError(FindReservationActivity.this);
					}
				} else {
					// Fehlercode vom Server
					String code = dis.readUTF();
					String error = AvisApplication.errorMessage(code);
					ActivityHelper.showErrorAlert(
							FindReservationActivity.this, error);
				}

			} catch (Exception e) {
				// Any exception from the request or from parsing dismisses the dialog, is logged,
				// and shows the generic HTTP error.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Log.e(TAG, "handleHttpConnection", e);
				ActivityHelper.httpError(FindReservationActivity.this);
			} finally {
				// Shutting down in finally releases the connection on every path.
				client.getConnectionManager().shutdown();
			}
		}
	};
}
