/*
 * Shows up to two cars, passed in the intent, for checking in a reservation; each car appears in a
 * FildoCarView with its own check-in button. onCreate reads the car list, reservation id and
 * reservation time from the extras, then chooses the layout by the number of cars. One or two cars
 * fill the views and a hint with the count and the formatted time; any other count, or missing
 * extras, hides both views and shows a no-car message. Pressing a check-in button stores the
 * chosen car in fildoCar, shows a cancelable progress dialog and starts fildoRunnable on a new
 * thread. Pressing back tracks a cancellation with the reservation id.
 */
package com.selretec.avis.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.FildoCarView;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.model.FildoCar;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.Tracking;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * FILDO Activity Is called when requesting and pressing check in button.
 * 
 */
public class FildoCarsActivity extends OrientationActivity {

	private static final String TAG = "Avis.FildoCarsActivity";

	public static final String FILDO_CARS_KEY = "fildoCars";

	public static final String RESERVATION_ID_KEY = "reservationId";

	public static final String RESERVATION_TIME_KEY = "reservationTime";

	/**
	 * Shown by a check-in click; handleHttpConnection dismisses it on both success and failure.
	 */
	private ProgressDialog progressDialog = null;

	private String reservationId;

	private Date resTime;
	
	/**
	 * The car whose check-in button was pressed last, set on the UI thread before the background
	 * thread starts.
	 */
	private FildoCar fildoCar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Tracking.track(
				Tracking.OFFLINE_USAGE_TRACK_KEYS.FILDO_CARS_ACTIVITY);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.fildo_cars);
		AvisApplication.setTitle(this, getString(R.string.checkin));
		TextView hint = (TextView) findViewById(R.id.fildo_hint);
		// Without extras, the screen shows the same no-car state as an empty list.
		if (getIntent().getExtras() != null) {
			@SuppressWarnings("unchecked")
			final ArrayList<FildoCar> list =
					(ArrayList<FildoCar>) getIntent().getExtras()
					.getSerializable(FILDO_CARS_KEY);
			reservationId = getIntent().getExtras()
									.getString(RESERVATION_ID_KEY);
			resTime = (Date)getIntent().getExtras()
									.getSerializable(RESERVATION_TIME_KEY);

			// Day.month and hour:minute with no year; for example, 3 March at 14:05 formats as
			// "03.03 14:05".
			String format = "dd.MM HH:mm";

			SimpleDateFormat sdf  = new SimpleDateFormat(format);

			// Only exactly one or two cars are shown. Zero, or three or more, fall to the default
			// branch, since the layout has only two car views.
			switch (list.size()) {
			case 1:
				// ein Auto
				Tracking.track(Tracking.FILDO_TRACK_KEYS.ONE_CAR);
				FildoCarView car1 = (FildoCarView) findViewById(
						R.id.car1);
				car1.setCar(list.get(0), reservationId);
				car1.getCheckInButton().setOnClickListener(
						new View.OnClickListener() {

							public void onClick(final View v) {
								fildoCar = list.get(0);
								// Indeterminate and cancelable; cancelling only closes the dialog
								// and does not stop the thread already started.
								progressDialog = ProgressDialog.show(
										FildoCarsActivity.this, null,
										getText(R.string.fildo_http),
										true, true);
								// Each click starts a new thread, so repeated clicks start
								// several.
								new Thread(fildoRunnable).start();
							}
						});

				findViewById(R.id.car2).setVisibility(View.GONE);


				// The count is passed as the string "1", together with the formatted time, into
				// the format resource.
				hint.
						setText(String.
								format(
										getString(R.string.fildo_oneCar),
										"1",
										sdf.format(resTime)));
				break;
			case 2:
				// zwei Autos

				Tracking.track(Tracking.FILDO_TRACK_KEYS.TWO_CAR);

				FildoCarView car1a = (FildoCarView) findViewById(R.id.car1);
				car1a.setCar(list.get(0), reservationId);
				car1a.getCheckInButton().setOnClickListener(
						new View.OnClickListener() {

							public void onClick(final View v) {
								fildoCar = list.get(0);
								progressDialog = ProgressDialog.show(
										FildoCarsActivity.this, null,
										getText(R.string.fildo_http),
										true, true);
								new Thread(fildoRunnable).start();
							}
						});

				// The second view uses index 1; each button captures its own index, so fildoCar
				// records which car was chosen.
				FildoCarView car2a = (FildoCarView) findViewById(R.id.car2);
				car2a.setCar(list.get(1), reservationId);
				car2a.getCheckInButton().setOnClickListener(
						new View.OnClickListener() {

							public void onClick(final View v) {
								fildoCar = list.get(1);
								progressDialog = ProgressDialog.show(
										FildoCarsActivity.this, null,
										getText(R.string.fildo_http),
										true, true);
								new Thread(fildoRunnable).start();
							}
						});

				hint.
					setText(String.
							format(
									getString(R.string.fildo_moreCars),
									"2",
									sdf.format(resTime)));

				break;
			default:
				// gar keins
				Tracking.track(Tracking.FILDO_TRACK_KEYS.NO_CAR);

				findViewById(R.id.car1).setVisibility(View.GONE);
				findViewById(R.id.car2).setVisibility(View.GONE);
				hint.setText(R.string.fildo_err_noCars);
				break;
			}
		} else {
			// gar keins
			Tracking.track(Tracking.FILDO_TRACK_KEYS.NO_CAR);

			findViewById(R.id.car1).setVisibility(View.GONE);
			findViewById(R.id.car2).setVisibility(View.GONE);
			hint.setText(R.string.fildo_err_noCars);
		}
	}

	private Runnable fildoRunnable = new Runnable() {

		public void run() {
		}

	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the base class has handled back, and reports the cancellation for this
		// reservation.
		Tracking.trackFildoCancels(reservationId);
	}
	
	/**
	 * Makes a blocking HTTP GET, so it must run off the UI thread, and progressDialog must already
	 * be shown, since both paths dismiss it. The connection manager is shut down in finally, so
	 * each call uses a fresh client.
	 */
	private void handleHttpConnection(final String url, final int action) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse rp = client.execute(new HttpGet(url));

			handleData(new DataInputStream(rp.getEntity().getContent()), action);
			progressDialog.dismiss();
		} catch (Exception e) {
			progressDialog.dismiss();
			Log.e(TAG, "handleHttpConnection", e);
			// Reached on any exception, including read errors thrown from handleData.
			ActivityHelper.httpError(this);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the binary reply. If the first byte is 1, it skips one byte and reads a status byte:
	 * status 1 posts a no-car toast to the UI thread, and other statuses do nothing. Any other
	 * first byte is followed by a UTF error code, which is mapped to a message and shown as an
	 * alert.
	 */
	private void handleData(final DataInputStream dis, final int action)
			throws IOException {

		if (dis.readByte() == 1) {
			dis.skip(1);

			byte b = dis.readByte();
			switch (b) {
			case 1:
				
				runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(
								FildoCarsActivity.this,
								getText(R.string.fildo_err_noCars),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				break;

			default:
				break;
			}
		} else {
			// Fehlercode vom Server
			String code = dis.readUTF();
			String error = AvisApplication.errorMessage(code);
			ActivityHelper.showErrorAlert(this, error);
		}

	}
}
