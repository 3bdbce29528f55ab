/*
 * Lets the user choose a station by a typed query, a country list or the device's position, then
 * fetches that station's details and shows its address, contacts, opening hours, holidays and a
 * map pin. Every search runs handleHttpConnection on a new thread, and handleData reads the
 * response's leading bytes and then either opens a list screen with the parsed results or renders
 * the details on the UI thread. A pick from a list screen comes back through onActivityResult,
 * which sets the station and starts the details fetch. The fields station, details and
 * userLocation are shared between the UI thread and these worker threads. A location fix sets
 * userLocation before the geo search thread that reads it is started. The text and list searches
 * clear it, so the station list receives a position only after a position search.
 */
package com.selretec.avis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.components.OrientationMapActivity;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.City;
import com.selretec.avis.model.Country;
import com.selretec.avis.model.Station;
import com.selretec.avis.model.StationDetails;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.Tracking;
import com.selretec.avis.utils.URLUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * In add-favorite mode (the ADD_FAVORITE extra is true), the main button saves the chosen station
 * and closes the screen. Otherwise the main button opens a search with the chosen station.
 */
public class StationFinderActivity extends OrientationMapActivity implements LocationListener {
	public static final String ADD_FAVORITE = "addFavorite";
	// {{ fields
	private static final String TAG = "Avis.StationFinderActivity";

	/**
	 * The station currently chosen. It is null until one is set, and it is read by the worker
	 * threads and the favorite buttons.
	 */
	private Station station;
	/**
	 * The last parsed details. Together with station, they are kept across configuration changes.
	 */
	private StationDetails details;
	private boolean isMapShown;

	private LocationManager locationManager;

	// Location handling
	private LocationRunnable locationRunnbale;
	/**
	 * Counts the one-second ticks of locationStopRunnable during a position search. A fix or
	 * stopListening resets it to 0.
	 */
	private int locCounter = 0;
	/**
	 * True from the moment location updates are requested until a fix arrives or stopListening
	 * runs.
	 */
	private boolean locationSearch = false;
	/**
	 * Drives the one-second timeout ticks. It must be cleared when a fix arrives or the screen is
	 * destroyed, so no tick runs afterwards.
	 */
	private final Handler locationStopHandler = new Handler();
	/**
	 * Posts LocationRunnable. The handler is created with the activity, so the runnable runs on
	 * the UI thread.
	 */
	private final Handler locationHandler = new Handler();
	private Location userLocation; // user's position, used for the geo search
									// and passed on to the station list

	private boolean addFavorite = false;
	// }}

	// {{ methods
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.STATION_FINDER_ACTIVITY);
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it. This order is required by the Window API.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.stationfinder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_image_button);
		AvisApplication.setMapView(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.service_stations);
		// The extras are checked for null first, because the screen can be started without any.
		if (getIntent().getExtras() != null) {
			addFavorite = getIntent().getExtras().getBoolean(ADD_FAVORITE, false);
		}
		final Button next = (Button) findViewById(R.id.search_button);
		if (addFavorite) {
			next.setText(R.string.fav_save2);
		} else {
			next.setText(R.string.search_cmd);
		}

		// After a rotation, the station and details saved by onRetainNonConfigurationInstance are
		// shown again without a new network request.
		@SuppressWarnings("unchecked")
		Map<String, Object> retainedData = (Map<String, Object>) getLastNonConfigurationInstance();
		if (retainedData != null) {
			station = (Station) retainedData.get("station");
			details = (StationDetails) retainedData.get("details");
			if (station != null) {
				setDepartureStation(station);
			}
			if (details != null) {
				addStationDetails(details);
			}
		}

		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (addFavorite) {
					addAsFavorite(station, true);
				} else {
					// Start a search with this station
					final Intent result = new Intent(StationFinderActivity.this, SearchActivity.class);
					result.putExtra("station", station);
					result.putExtra("requestCode", Constants.REQUEST_BOTH_STATION);
					startActivity(result);
				}
			}
		});

		findViewById(R.id.dep_clear_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearDepartureStation();
			}
		});
		findViewById(R.id.dep_field).setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// The listener only acts on the release of Enter, so one key press starts one
				// search. It returns true only then, leaving all other keys to the text field.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {

					final EditText depField = (EditText) findViewById(R.id.dep_field);
					// A blank query does not start a search. Instead, the keyboard is forced open
					// and focus goes back to the field.
					if (depField.getText().toString().trim().length() > 0) {
						final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(depField.getWindowToken(), 0);
						progressDialog = AvisProgressDialog.show(StationFinderActivity.this, StationFinderActivity.this
								.getText(R.string.http_rec));
						// The query runs off the UI thread, and handleHttpConnection dismisses the
						// progress dialog when it ends.
						new Thread(departureRunnable).start();
					} else {
						final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(depField, InputMethodManager.SHOW_FORCED);
						depField.requestFocus();
					}
					result = true;
				}
				return result;
			}
		});

		findViewById(R.id.dep_list_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog = AvisProgressDialog.show(StationFinderActivity.this, StationFinderActivity.this
						.getText(R.string.http_rec));
				new Thread(departureListRunnable).start();
			}
		});

		findViewById(R.id.dep_pos_button).setOnClickListener(new OnClickListener() {
			public void onClick(final View view) {
				progressDialog = AvisProgressDialog.show(StationFinderActivity.this, StationFinderActivity.this
						.getText(R.string.http_rec));
				// The position search starts on the UI thread through locationHandler. Its result
				// arrives later in onLocationChanged or through the error alerts.
				locationRunnbale = new LocationRunnable(true);
				locationHandler.post(locationRunnbale);
			}
		});

		final ImageButton cmdButton = (ImageButton) this.findViewById(R.id.cmd_button);
		cmdButton.setBackgroundResource(R.drawable.plus_button);
		// The plus button stays hidden until setDepartureStation shows it.
		cmdButton.setVisibility(View.INVISIBLE);
		cmdButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addAsFavorite(station, false);
			}

		});

		// A station passed in the intent is shown at once and its details are fetched. Without
		// extras, the search button stays disabled until a details response enables it.
		if (getIntent().getExtras() != null) {
			final Station s = (Station) getIntent().getExtras().getSerializable("station");
			if (s != null) {
				cmdButton.setVisibility(View.VISIBLE);
				setDepartureStation(s);
				progressDialog = AvisProgressDialog.show(this, getText(R.string.http_rec));
				new Thread(searchRunnable).start();
			}
		} else {
			next.setEnabled(false);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed and dropped when the screen stops, so a later worker thread
		// finds null and skips it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// A position search still waiting for a fix ends with the screen.
		locationManager.removeUpdates(this);
		locationStopHandler.removeCallbacks(locationStopRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (isMapShown) {
			// While isMapShown is set, Back acts like the map's close button instead of leaving
			// the screen.
			findViewById(R.id.map_close_btn).performClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Both values are stored even when null. onCreate checks each one before restoring it.
		final Map<String, Object> data = new HashMap<String, Object>();
		data.put("station", station);
		data.put("details", details);
		return data;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes return a station extra. Any result that is not OK, or carries another
		// code, is ignored here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// List Template (Country/Town)
				case Constants.REQUEST_DEPARTURE_CODE_LIST:
				// Station List Template
				case Constants.REQUEST_DEPARTURE_STATION:
					final Station station = (Station) data.getExtras().getSerializable("station");
					setDepartureStation(station);
					progressDialog = AvisProgressDialog.show(this, getText(R.string.http_rec));
					new Thread(searchRunnable).start();
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves the station once, because a station that is already a favorite is not written again. A
	 * null station does nothing. With finish set, the screen returns RESULT_OK to its caller.
	 * Otherwise the plus button is disabled and a confirmation dialog is shown.
	 */
	private void addAsFavorite(final Station station, final boolean finish) {
		if (station != null) {
			// TODO replace by ioc component
			final AvisDatabase db = new AvisDatabase(this);
			if (!db.isFavoriteStation(station.getId())) {
				db.saveFavorite(station);
			}
			db.close();
			if (finish) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
			} else {
				findViewById(R.id.cmd_button).setEnabled(false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final AlertDialog.Builder builder = new AlertDialog.Builder(StationFinderActivity.this);
						builder.setMessage(StationFinderActivity.this.getString(R.string.fav_add));
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setCancelable(false);
						builder.setPositiveButton(StationFinderActivity.this.getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int which) {
										dialog.dismiss();
									}
								});
						final AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}
		}
	}

	/**
	 * A null station is treated as a request to clear the field, the plus button and the details
	 * box.
	 */
	private void setDepartureStation(final Station newDeparture) {
		if (newDeparture == null) {
			clearDepartureStation();
		} else {
			station = newDeparture;
			final EditText departure = (EditText) findViewById(R.id.dep_field);
			departure.setText(newDeparture.getName());
			findViewById(R.id.cmd_button).setVisibility(View.VISIBLE);
		}
	}

	private void clearDepartureStation() {
		station = null;
		((EditText) findViewById(R.id.dep_field)).setText("");
		findViewById(R.id.cmd_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.details_box).setVisibility(View.INVISIBLE);
	}

	/**
	 * Fills the details box, replaces the map with one centred on the station, and rebuilds both
	 * tables from scratch. It must run on the UI thread. It reads the field station for the map
	 * pin, so that field must match the details being shown.
	 */
	private void addStationDetails(StationDetails details) {
		findViewById(R.id.details_box).setVisibility(View.VISIBLE);

		// 1st line (station name)
		TextView textView = (TextView) findViewById(R.id.textView1);
		textView.setText(details.getStation().getName());
		// 2nd line (station street)
		textView = (TextView) findViewById(R.id.textView2);
		textView.setText(details.getStation().getStreet());
		// 3rd line (post code + city)
		textView = (TextView) findViewById(R.id.textView3);
		// For example, zip code 10115 and city Berlin give "10115 Berlin".
		textView.setText(details.getStation().getZipCode() + " " + details.getStation().getCity());
		// 4th line (phone number)
		textView = (TextView) findViewById(R.id.textView4);
		textView.setText(details.getPhone());
		// 5th line (fax number)
		textView = (TextView) findViewById(R.id.textView5);
		if (details.getAlternativePhone().length() > 0) {
			String fax = details.getAlternativePhone();
			// Adds a space after a leading FAX prefix: "FAX0301234" becomes "FAX 0301234". Any
			// other value is shown as it is.
			if (fax.substring(0, 3).equals("FAX")) {
				fax = fax.substring(0, 3) + " " + fax.substring(3);
			}
			textView.setText(fax);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		// 6th line (email)
		textView = (TextView) findViewById(R.id.textView6);
		// An empty e-mail hides the whole line, label included.
		if (details.geteMail().length() > 0) {
			textView.setText(getString(R.string.reservation_email) + " " + details.geteMail());
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}

		// Map view handling: a fresh map of this screen replaces the previous station's, as a list
		// screen opened since may have made the shared map its own.
		AvisApplication.setMapView(this);
		final MapView mapView = AvisApplication.getMapView();
		final LinearLayout.LayoutParams mapLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// The box is emptied first, so the map is the only child it holds.
		mapLayoutParams.setMargins(5, 5, 5, 5);
		((LinearLayout) findViewById(R.id.map_box)).removeAllViews();
		((LinearLayout) findViewById(R.id.map_box)).addView(mapView, mapLayoutParams);

		mapView.setEnabled(false);
		MapController mc = mapView.getController();
		// GeoPoint takes microdegrees. For example, a latitude of 52.5167 becomes (int) 52516700,
		// and the cast truncates anything finer.
		GeoPoint stationPoint = new GeoPoint((int) (station.getLatitude() * 1E6),
				(int) (station.getLongitude() * 1E6));
		mc.setCenter(stationPoint);
		mc.setZoom(15);
		StationMarkerOverlay mapOverlay = new StationMarkerOverlay(this.getResources().getDrawable(R.drawable.pin));
		OverlayItem overlayItem = new OverlayItem(stationPoint, station.getName(), station.getStreet());
		mapOverlay.addMarker(overlayItem);

		// The overlay with the single pin is added to the map's overlay list.
		mapView.getOverlays().add(mapOverlay);

		// Opening hours
		TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
		// The rows are removed first, so a second call does not append a second copy of the week.
		tableLayout.removeAllViews();
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// Entry i is labelled with the string day(i-1). With seven entries, entries 1 to 6 become
		// day0 to day5, and entry 0 is added after the loop as day6.
		for (int i = 1; i < details.getOpeningHours().size(); i++) {
			HashMap<String, String> hashmap = details.getOpeningHours().get(i);
			TableRow tableRow = new TableRow(this);
			TextView tv = new TextView(this);
			tv.setTextSize(16);
			tv.setText(getString(getResources().getIdentifier("day" + (i - 1), "string", this.getPackageName())));
			TextView tv1 = new TextView(this);
			tv1.setTextSize(16);
			// The same open and close time means the station is closed that day. For example,
			// "00:00" to "00:00" shows the closed text.
			if (hashmap.get("open1").equalsIgnoreCase(hashmap.get("close1"))) {
				tv1.setText(R.string.station_closed);
			} else {
				tv1.setText(hashmap.get("open1") + " - " + hashmap.get("close1"));
			}
			tableRow.addView(tv, params);
			tableRow.addView(tv1, params);
			// A second time span is only added when its open and close times differ.
			if (!hashmap.get("open2").equals(hashmap.get("close2"))) {
				TextView tv2 = new TextView(this);

				tv2.setText(hashmap.get("open2") + " - " + hashmap.get("close2"));
				tableRow.addView(tv2, params);
			}
			tableLayout.addView(tableRow, params);
		}

		// Adding sunday too
		HashMap<String, String> hashmap = details.getOpeningHours().get(0);
		TableRow tableRow = new TableRow(this);
		TextView tv = new TextView(this);
		tv.setTextSize(16);
		tv.setText(getString(getResources().getIdentifier("day6", "string", this.getPackageName())));
		TextView tv1 = new TextView(this);
		tv1.setTextSize(16);
		if (hashmap.get("open1").equalsIgnoreCase(hashmap.get("close1"))) {
			tv1.setText(R.string.station_closed);
		} else {
			tv1.setText(hashmap.get("open1") + " - " + hashmap.get("close1"));
		}
		tableRow.addView(tv, params);
		tableRow.addView(tv1, params);
		if (!hashmap.get("open2").equals(hashmap.get("close2"))) {
			TextView tv2 = new TextView(this);

			tv2.setText(hashmap.get("open2") + " - " + hashmap.get("close2"));
			tableRow.addView(tv2, params);
		}
		tableLayout.addView(tableRow, params);

		// Holidays Table
		tableLayout = (TableLayout) findViewById(R.id.tableLayout2);
		tableLayout.removeAllViews();
		params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < details.getHolidays().size(); i++) {
			hashmap = details.getHolidays().get(i);
			// Holidays with an empty name are skipped entirely.
			if (hashmap.get("hol_name").length() != 0) {
				tableRow = new TableRow(this);
				TextView tv3 = new TextView(this);
				tv3.setTextSize(16);
				tv3.setText(getString(R.string.holiday));
				TextView tv4 = new TextView(this);
				tv4.setTextSize(16);
				// A multi-day holiday shows start and end on two lines. A single day shows one
				// date.
				if (!hashmap.get("hol_start").equals(hashmap.get("hol_end"))) {
					tv4.setText(parseHolidayDate(hashmap.get("hol_start")) + " -\n"
							+ parseHolidayDate(hashmap.get("hol_end")));
				} else {
					tv4.setText(parseHolidayDate(hashmap.get("hol_start")));
				}
				TextView tv5 = new TextView(this);
				tv5.setTextSize(16);
				if (hashmap.get("hol_open").equalsIgnoreCase(hashmap.get("hol_close"))) {
					tv5.setText(R.string.station_closed);
				} else {
					tv5.setText(hashmap.get("hol_open") + " - " + hashmap.get("hol_close"));
				}
				// On small screens the holiday label column is left out, so each row has only the
				// dates and hours.
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL)
					tableRow.addView(tv3, params);
				tableRow.addView(tv4, params);
				tableRow.addView(tv5, params);

				tableLayout.addView(tableRow, params);
			}
		}
	}

	/**
	 * Runs on a worker thread. It fetches the URL, passes the body to handleData, and dismisses
	 * the progress dialog whether or not the request succeeds. Any exception, including a parse
	 * error inside handleData, is logged and reported as an HTTP error. The connection manager is
	 * shut down in every case, which releases the client created for this request.
	 */
	private void handleHttpConnection(String url, int requestCode) {
		InputStream is;
		DataInputStream dis;
		final HttpClient httpclient = new DefaultHttpClient();
		try {
			final HttpGet request = new HttpGet(url);
			final HttpResponse response = httpclient.execute(request);
			is = response.getEntity().getContent();
			dis = new DataInputStream(is);
			handleData(dis, requestCode);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Log.e(TAG, "handleHttpConnection", ex);
			ActivityHelper.httpError(this);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@SuppressWarnings("unchecked")
	private void handleData(DataInputStream dis, int requestCode) throws IOException {
		final byte errorCode = dis.readByte();
		if (errorCode == (byte) 1) {
			dis.skip(1);
			final byte dataType = dis.readByte();

			ArrayList<?> list;
			Intent listIntent;
			switch (dataType) {
			// Datatype Country List
				case 4: {
					list = (ArrayList<?>) ParseUtils.parseCountries(dis);

					// The parsed countries are cached, so a later list button press can skip the
					// request.
					AvisApplication.saveCountryList((ArrayList<Country>) list);

					listIntent = new Intent(this, AvisListActivity.class);
					listIntent.putExtra("requestCode", requestCode);
					listIntent.putExtra("listItems", list);
					startActivityForResult(listIntent, requestCode);
					break;
				}
				// Datatype City List
				case 2: {
					list = (ArrayList<?>) ParseUtils.parsCities(dis);

					listIntent = new Intent(this, AvisListActivity.class);
					listIntent.putExtra("requestCode", requestCode);
					listIntent.putExtra("listItems", list);
					startActivityForResult(listIntent, requestCode);
					break;
				}
				// Datatype Station List
				case 3: {
					list = (ArrayList<?>) ParseUtils.parseStations(dis);

					listIntent = new Intent(this, AvisListActivity.class);
					listIntent.putExtra("requestCode", requestCode);
					listIntent.putExtra("station", list);
					// The fix from a position search travels with the station list. The text and
					// list searches clear it beforehand.
					if (userLocation != null) {
						// Pass the fix on to the station list
						listIntent.putExtra("userLocation", userLocation);
					}
					startActivityForResult(listIntent, requestCode);
					break;
				}
				// Datatype Station Details
				case 8: {
					// The details are parsed on the worker thread. Only the view updates are
					// posted to the UI thread.
					details = ParseUtils.parseStationDetails(dis);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.search_button).setEnabled(true);
							// TODO replace by ioc component
							final AvisDatabase db = new AvisDatabase(StationFinderActivity.this);
							// A station that is already a favorite has its plus button hidden.
							// Otherwise the button is shown and re-enabled, since an earlier add
							// may have disabled it.
							if (db.isFavoriteStation(station.getId())) {
								findViewById(R.id.cmd_button).setVisibility(View.GONE);
							} else {
								findViewById(R.id.cmd_button).setVisibility(View.VISIBLE);
								findViewById(R.id.cmd_button).setEnabled(true);
							}
							db.close();
							addStationDetails(details);
						}
					});
					break;
				}
				// Datatype No Match of Search Criterias Message
				case 1: {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final Toast toast = Toast.makeText(StationFinderActivity.this, StationFinderActivity.this
									.getText(R.string.http_err_nomatch), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
					break;
				}
			}
		} else {
			final String errCode = dis.readUTF();
			final String errorMessage = AvisApplication.errorMessage(errCode);
			ActivityHelper.showErrorAlert(this, errorMessage);
		}

	}

	/**
	 * Converts a date such as "12JAN2011" into "12.01.2011". An empty string is returned
	 * unchanged. If parsing fails, the error is logged and the input is returned as it came in.
	 */
	private String parseHolidayDate(String date) {
		String parsedDate = date;
		// Reformat ddMMMyyyy (e.g. 12JAN2011) as dd.MM.yyyy
		if (parsedDate.length() != 0) {
			try {
				parsedDate.replace(parsedDate.subSequence(3, 5), parsedDate.substring(3, 5).toLowerCase());

				final SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);
				final Date d = sdf.parse(parsedDate);
				final SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy");
				parsedDate = sdf1.format(d);
			} catch (Exception e) {
				Log.e(TAG, "parseHolidayDate: " + parsedDate, e);
			}
		}
		return parsedDate;
	}

	// {{ Runnables
	Runnable departureRunnable = new Runnable() {
		public void run() {
			// Clearing userLocation keeps an earlier fix from being sent along with the station
			// list of a text search.
			userLocation = null;
			int direction = 0;
			final EditText editText = (EditText) findViewById(R.id.dep_field);
			final String city = editText.getText().toString();
			final String departureURL = URLUtils.queryURL(city);
			// REQUEST_DEPARTURE_STATION routes the chosen station back through onActivityResult. direction
			// is always 0 here.
			handleHttpConnection(departureURL, direction + Constants.REQUEST_DEPARTURE_STATION);
		}
	};

	Runnable departureListRunnable = new Runnable() {
		public void run() {
			int direction = 0;
			userLocation = null;
			// A non-empty cached country list opens the list screen without a network request. The
			// dialog is dismissed here because handleHttpConnection is skipped.
			ArrayList<Country> countryList = AvisApplication.loadCountryList();
			if (countryList != null && countryList.size() > 0) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				final Intent listIntent = new Intent(StationFinderActivity.this, AvisListActivity.class);
				listIntent.putExtra("requestCode", direction + Constants.REQUEST_DEPARTURE_CODE_LIST);
				listIntent.putExtra("listItems", countryList);
				startActivityForResult(listIntent, direction + Constants.REQUEST_DEPARTURE_CODE_LIST);
			} else {
				handleHttpConnection(URLUtils.countryURL(), direction + Constants.REQUEST_DEPARTURE_CODE_LIST);
			}
		}
	};

	Runnable departureGeoRunnable = new Runnable() {
		public void run() {
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(StationFinderActivity.this);
			// The search radius comes from the perimeter preference and defaults to 30 when it is
			// unset.
			final int radius = sharedPrefs.getInt("avis.perimeter", 30);

			// userLocation is set by onLocationChanged before this thread starts.
			final String departureGeoURL = URLUtils.geoURL(userLocation, radius);
			handleHttpConnection(departureGeoURL, 0 + Constants.REQUEST_DEPARTURE_STATION);
		}
	};

	Runnable searchRunnable = new Runnable() {
		public void run() {
			// Requires a non-null station. Every caller sets one before starting this thread.
			handleHttpConnection(URLUtils.stationFinderURL(station.getId()), Constants.REQUEST_DEPARTURE_STATION);
		}
	};

	private class LocationRunnable implements Runnable {
		LocationRunnable(boolean departure) {

		}

		/**
		 * Picks the best enabled provider with no accuracy or power demands. Only the GPS provider
		 * gets the one-second timeout ticks. With no enabled provider at all, the dialog is closed
		 * and an alert is shown.
		 */
		public void run() {
			final Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			final String bestProvider = locationManager.getBestProvider(criteria, true);
			if (bestProvider != null) {
				locationSearch = true;
				locationManager.requestLocationUpdates(bestProvider, 60000, 500,
						(android.location.LocationListener) StationFinderActivity.this);
				if (bestProvider.equalsIgnoreCase("gps")) {
					locationStopHandler.postDelayed(locationStopRunnable, 1000);
				}
			} else {
				if (StationFinderActivity.this.progressDialog != null) {
					StationFinderActivity.this.progressDialog.dismiss();
				}
				Log.e(TAG, "No location provider found!!");
				ActivityHelper.showAlert(StationFinderActivity.this, R.string.loc_err);
			}
		}
	}

	final Runnable locationStopRunnable = new Runnable() {
		public void run() {
			locCounter++;
			// After more than 60 one-second ticks (about 61 s) without a fix, the search falls
			// back to the network provider. A fix stops the ticks and resets the count.
			if (locationSearch && locCounter > 60) {
				stopListening(false);
			} else {
				locationStopHandler.postDelayed(this, 1000);
			}
		}
	};
	// }}

	// }}

	// {{ LocationListener methods
	@Override
	public void onLocationChanged(Location location) {
		// The GPS location was found...stop listening
		locationSearch = false;
		// Stopping the ticks first keeps a pending timeout from switching providers after the fix
		// has already arrived.
		locationStopHandler.removeCallbacks(locationStopRunnable);
		locCounter = 0;
		userLocation = location;
		if (progressDialog != null) {
			progressDialog.setMessage(getText(R.string.http_rec));
		}
		if (locationManager != null) {
			// Updates are removed, so each position search triggers one geo search.
			locationManager.removeUpdates(this);
		}

		// Search stations around the new location
		new Thread(departureGeoRunnable).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only the out-of-service and temporarily-unavailable states alert the user. Any other
		// status is ignored.
		switch (status) {
			case LocationProvider.OUT_OF_SERVICE: {
				ActivityHelper.showAlert(this, R.string.loc_err_notavail);
				break;
			}
			case LocationProvider.TEMPORARILY_UNAVAILABLE: {
				ActivityHelper.showAlert(this, R.string.loc_err_invalid);
				break;
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		ActivityHelper.showAlert(this, R.string.loc_err_notavail);
	}

	private class StationMarkerOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> items_ = new ArrayList<OverlayItem>();

		public StationMarkerOverlay(Drawable markerIcon) {
			// boundCenterBottom anchors the pin image so its bottom centre sits on the station's
			// point.
			super(boundCenterBottom(markerIcon));

		}

		@Override
		protected OverlayItem createItem(int i) {
			return items_.get(i);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Only the non-shadow pass is drawn, so the pin has no shadow.
			if (!shadow) {
				super.draw(canvas, mapView, shadow);
			}
		}

		@Override
		protected boolean onTap(int i) {
			// Tapping the pin is consumed and does nothing.
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			// Returning false leaves touch events to the map.
			return false;
		}

		@Override
		public int size() {
			return items_.size();
		}

		/**
		 * populate() must run after items change so that the overlay re-reads size() and
		 * createItem. The last focused index is reset beforehand so that no stale index into the
		 * old item set remains.
		 */
		public void addMarker(OverlayItem item) {
			items_.add(item);
			setLastFocusedIndex(-1);
			populate();
		}
	}

	/*
	 * Stops the current location search and falls back to the network
	 * provider if there is one; otherwise optionally shows an error.
	 */
	public void stopListening(boolean showError) {
		// Updates are removed first, so the provider that timed out stops delivering fixes.
		if (locationManager != null) {
			this.locationManager.removeUpdates(this);
		}

		locationStopHandler.removeCallbacks(locationStopRunnable);
		locationSearch = false;
		locCounter = 0;
		LocationProvider provider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
		// If the device has a network provider, the search continues there and keeps the dialog
		// open. Otherwise the dialog is closed, and an alert is shown only when showError is true.
		// The timeout path passes false, so it ends silently.
		if (provider != null) {
			// Location updates: 60 seconds, 500m distance
			locationManager.requestLocationUpdates(provider.getName(), 60000, 500, this);
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (showError) {
				ActivityHelper.showAlert(this, R.string.loc_err_notavail);
			}
		}
	}
	// }}

}
