/*
 * Drives a step-by-step location picker in which one screen class runs in two modes, chosen by
 * which intent extras it receives. With a list extra it shows a filterable, letter-indexed list of
 * countries or cities, and a tap fetches the next level over HTTP on a worker thread. The binary
 * reply then opens a new instance of the same screen, either as another list or as a map-and-list
 * view of stations. In map mode the stations are pinned on a map and grouped into three list
 * sections, and an optional radius slider re-queries stations around the user's location. Picking
 * a station returns it as the result, and each parent instance forwards an OK result upward and
 * finishes, so the whole chain closes at once.
 */
package com.selretec.avis.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lorviren.android.ru.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.components.OrientationMapActivity;
import com.selretec.avis.components.PerimeterSeekBar;
import com.selretec.avis.components.SegmentedControl;
import com.selretec.avis.components.SeperatedListAdapter;
import com.selretec.avis.components.SitesOverlay;
import com.selretec.avis.model.City;
import com.selretec.avis.model.Country;
import com.selretec.avis.model.ListItem;
import com.selretec.avis.model.Station;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.ResourceUtils;
import com.selretec.avis.utils.Tracking;
import com.selretec.avis.utils.URLUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AvisListActivity extends OrientationMapActivity implements
		PerimeterSeekBar.OnPerimeterChangeListener, SitesOverlay.PopupClickListener {

	/**
	 * Intent extra keys shared by the caller and by the nested instances this screen starts; the
	 * request code under REQUESTCODE_KEY is passed down so every level answers with the same code.
	 */
	public static final String REQUESTCODE_KEY = "requestCode";
	public static final String LIST_ITEM_KEY = "listItems";
	public static final String USER_LOCATION_KEY = "userLocation";
	public static final String STATIONS_KEY = "station";
	public static final String ENABLE_PERIMETER_KEY = "enablePerimeter";

	private static final String TAG = "Avis.AvisListActivity";

	private MapView mapView = null;
	private BaseAdapter adapter;
	private ArrayList<Station> stations;
	private EditText filterText;
	private String selectedCountryCode;
	private City selectedCity;
	private Location userLocation;

	private SharedPreferences prefs;
	private Handler timerHandler;
	private Runnable timerRunnable;
	private Button cmdButton;
	private PerimeterSeekBar seekBar;
	private boolean seekBarVisible;

	/**
	 * Runs on a worker thread started by a country tap; it reads selectedCountryCode, which the
	 * tap sets before starting the thread, and uses -1 as the request code when the extra is
	 * absent.
	 */
	Runnable cityRunnable = new Runnable() {
		public void run() {
			String urlString = URLUtils.cityURL(selectedCountryCode);
			handleHttpConnection(urlString, getIntent().getIntExtra(
					REQUESTCODE_KEY, -1));
		}
	};

	/**
	 * Same as cityRunnable but for a tapped city, so selectedCity must be set before this thread
	 * starts.
	 */
	Runnable stationRunnable = new Runnable() {
		public void run() {
			String urlString = URLUtils.stationURL(selectedCity.getName(),
					selectedCity.getCountryID());
			handleHttpConnection(urlString, getIntent().getIntExtra(
					REQUESTCODE_KEY, -1));
		}
	};

	/**
	 * Reloads stations within the saved radius (30 when none is stored) around userLocation, on
	 * the thread started by timerRunnable.
	 */
	final Runnable perimeterRunnable = new Runnable() {
		@SuppressWarnings("unchecked")
		public void run() {

			HttpClient client = new DefaultHttpClient();
			try {
				String urlString = URLUtils.geoURL(userLocation,
						prefs.getInt("avis.perimeter", 30));

				HttpResponse response = client.execute(new HttpGet(urlString));
				DataInputStream dis = new DataInputStream(response.getEntity()
						.getContent());

				// A first byte of 1 leads into the packet switch after one more byte is skipped;
				// any other first byte means an error code string follows.
				if (dis.readByte() == 1) {
					dis.skip(1);
					byte packetType = dis.readByte();
					switch (packetType) {
					case 3:
						// The fetched stations replace the field, so later redraws and the list
						// both use the new set.
						stations = (ArrayList<Station>) ParseUtils
								.parseStations(dis);

						if (stations.size() > 0) {
							// Map and list views may only be touched on the UI thread, so the
							// redraw is posted there.
							runOnUiThread(new Runnable() {
								public void run() {
									setupMap();
									setupListView();
								}
							});
						} else {
							Log.e(TAG, "no stations");
							runOnUiThread(new Runnable() {
								public void run() {
									Toast toast = Toast.makeText(
											AvisListActivity.this,
											getText(R.string.http_err_nomatch),
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}
						break;
					case 1:
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(
										AvisListActivity.this,
										getText(R.string.http_err_nomatch),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
						break;
					}
				} else {
					String code = dis.readUTF();
					String error = AvisApplication.errorMessage(code);
					ActivityHelper.showErrorAlert(AvisListActivity.this, error);
				}
				// Dismissed on both the normal and the exception path so the progress dialog never
				// stays open after a reply.
				progressDialog.dismiss();
			} catch (Exception e) {
				progressDialog.dismiss();
				Log.e(TAG, e.toString());
				ActivityHelper.httpError(AvisListActivity.this);
			} finally {
				// Runs whether or not the request failed, releasing the connections of this
				// short-lived client.
				client.getConnectionManager().shutdown();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// A list extra selects list mode; without it the screen falls to map mode and expects
		// station and location extras instead.
		ArrayList<ListItem> list = (ArrayList<ListItem>) getIntent()
				.getExtras().getSerializable(LIST_ITEM_KEY);

		String title = null;
		if (list != null) {
			setContentView(R.layout.list_view);
			
			filterText = (EditText) findViewById(R.id.search_box);
			// The watcher is removed again in onDestroy.
			filterText.addTextChangedListener(filterTextWatcher);

			adapter = new ListItemAdapter(this,
					android.R.layout.simple_list_item_1, list);

			// The list must hold at least one item, because its first element decides between the
			// country and the city title.
			if (list.get(0) instanceof Country) {
				title = getString(R.string.search_countries);
				Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.AVIS_LIST_COUNTRIES_ACTIVITY);
			} else {
				title = getString(R.string.search_cities);
				Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.AVIS_LIST_CITIES_ACTIVITY);
			}

			((ListView) findViewById(android.R.id.list)).setFastScrollEnabled(true);

			((ListView) findViewById(android.R.id.list))
					.setDrawSelectorOnTop(true);

			((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
		} else {
			setContentView(R.layout.map);
			
			// Only a caller that sets this flag gets the radius slider; instances opened from
			// handleData never set it, so they show no slider.
			boolean enablePerimeter = getIntent().getExtras().getBoolean(ENABLE_PERIMETER_KEY, false);
			
			if (enablePerimeter) {
			
				this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.map_title);
	
				// remove logo
				findViewById(R.id.avis_logo).setVisibility(View.INVISIBLE);
	
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
	
				// Handler plus runnable form a debounce: onPerimeterChanged reschedules
				// timerRunnable, so only the last slider change within the delay starts a reload.
				timerHandler = new Handler();
				timerRunnable = new Runnable() {
	
					public void run() {
						// Shows the dialog on the UI thread before the worker thread starts, since
						// the worker dismisses it when done.
						progressDialog = AvisProgressDialog
								.show(AvisListActivity.this,
										getText(R.string.http_rec));
						Thread t = new Thread(perimeterRunnable);
						t.start();
					}
				};
	
				// Same preference key and default as perimeterRunnable, so the slider starts at
				// the radius the last search used.
				final int perimeter = prefs.getInt("avis.perimeter", 30);
				final ViewGroup sliderBar = (ViewGroup) findViewById(R.id.sliderBar);
	
				seekBar = new PerimeterSeekBar(this);
				// The slider starts hidden and is only shown by the command button.
				seekBar.setVisibility(View.GONE);
				seekBar.setProgress(perimeter);
				seekBar.setOnPerimeterChangeListener(this);
				seekBarVisible = false;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				sliderBar.addView(seekBar, params);
	
				cmdButton = (Button) findViewById(R.id.cmd_button);
				setCmdButtonText(perimeter);
	
				cmdButton.setOnClickListener(new Button.OnClickListener() {
	
					public void onClick(View v) {
						if (seekBarVisible) {
							seekBar.setVisibility(View.GONE);
						} else {
							seekBar.setVisibility(View.VISIBLE);
						}
						// Flips the flag so it matches the visibility just set.
						seekBarVisible = !seekBarVisible ? true : false;
					}
				});
			}

			// The map view comes from the application object rather than from this layout, and is
			// added to the layout below.
			AvisApplication.setMapView(this);
			mapView = AvisApplication.getMapView();
			mapView.setEnabled(true);
			mapView.setClickable(true);
			((RelativeLayout) findViewById(R.id.relativeLayout1))
					.addView(mapView);

			stations = (ArrayList<Station>) getIntent().getExtras()
					.getSerializable(STATIONS_KEY);

			userLocation = (Location) getIntent().getExtras().getParcelable(
					USER_LOCATION_KEY);

			// The station extra must hold at least one station, because the title is the first
			// station's city.
			title = stations.get(0).getCity();

			// Builds the list before the map; both read the stations and userLocation fields set
			// just above.
			setupListView();

			setupMap();

			final ViewSwitcher viewSwitch = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
			final SegmentedControl segControl = (SegmentedControl) findViewById(R.id.segmentedControl1);

			// Map mode opens on the switcher's second child, and the segmented control is told to
			// check 1 to match; radio0 and radio1 then step back and forth.
			viewSwitch.showNext();
			segControl.check(1);
			segControl
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.radio0:
								viewSwitch.showPrevious();
								break;
							case R.id.radio1:
								viewSwitch.showNext();
								break;
							}
						}
					});
		}

		// For a country list, scrolls to the entry whose name equals the app's configured country
		// string; this relies on Country equality matching by name as set here.
		if (list != null && list.get(0) instanceof Country) {
			// select configured country in list by searching this country in
			// itemlist
			Country c = new Country();
			c.setName(ResourceUtils.getString(R.string.country_name));
			int location = list.indexOf(c);
			((ListView) findViewById(android.R.id.list)).setSelection(location);
		}

		AvisApplication.setTitle(this, title);
	}

	/**
	 * Redraws all pins from the stations field and fits the camera to them; called at start-up and
	 * after each perimeter reload.
	 */
	private void setupMap() {
		if (stations != null && stations.size() > 0) {
			// Clearing first stops pins from a former radius search from staying on the map.
			mapView.getOverlays().clear();
			SitesOverlay markers = new SitesOverlay(this, mapView,
					getResources().getDrawable(R.drawable.pin));
			markers.setOnClickListener(this);

			GeoPoint p;

			for (Station station : stations) {

				// GeoPoint takes integer microdegrees, so a latitude of 48.137 becomes 48137000.
				p = new GeoPoint((int) (station.getLatitude() * 1E6),
						(int) (station.getLongitude() * 1E6));

				OverlayItem item = new OverlayItem(p, station.getCity(),
						station.getStreet());

				markers.addOverlay(item, station);
			}
			mapView.getOverlays().add(markers);
			mapView.invalidate();
			mapView.getController().animateTo(markers.getCenter());
			// Zooms so the span of all pins fits on screen, centred on the overlay's centre.
			mapView.getController().zoomToSpan(markers.getLatSpanE6(),
					markers.getLonSpanE6());

			// do not zoom in too close
			if (mapView.getZoomLevel() >= 15) {
				// A single pin or a tight cluster gives a span that zooms to 15 or deeper; such
				// cases are capped back to level 12.
				mapView.getController().setZoom(12);
			}
		} else {
			Log.w(TAG, "stations is null or no stations found!");
		}
	}

	private void setCmdButtonText(int perimeter) {
		if (cmdButton != null) {
			cmdButton.setText(getString(R.string.stations_radius) + " " + perimeter + " "
					+ getString(R.string.distance_unit));
		}
	}

	/**
	 * Called by the slider with the new radius; saving it first is what lets perimeterRunnable
	 * read the value when the delayed reload runs.
	 */
	public void onPerimeterChanged(int perimeter) {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("avis.perimeter", perimeter);
		editor.commit();
		setCmdButtonText(perimeter);
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, Constants.PERIMTER_SEARCH_DELAY);
	}

	// MAP
	public void onClick(Station station) {
		Intent result = new Intent();
		result.putExtra(STATIONS_KEY, station);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Splits the stations into three sections in a fixed order: airport, railway, then all others.
	 */
	private void setupListView() {

		ListView listView = (ListView) findViewById(android.R.id.list);

		ArrayList<Station> airportStations = new ArrayList<Station>();
		ArrayList<Station> cityStations = new ArrayList<Station>();
		ArrayList<Station> railStations = new ArrayList<Station>();

		// Sort stations by priority (airport, railway, normal station)
		if (stations != null && stations.size() > 0) {
			for (Station station : stations) {
				// A type containing Airport but also Off, for example "Airport Off", is not an
				// airport here and goes on to the railway and city checks.
				if (station.getType().contains("Airport")
						&& !station.getType().contains("Off")) {
					airportStations.add(station);
				} else if (station.getType().contains("Railway")
						|| station.getName().contains("Railway")
						|| station.getName().contains("Bahnhof")) {
					railStations.add(station);
				} else {
					cityStations.add(station);
				}
			}
		} else {
			Log.w(TAG, "stations is null or no stations found!");
		}

		// All three sections are added even when empty, each with its own adapter sharing the same
		// userLocation.
		SeperatedListAdapter adapt = new SeperatedListAdapter(this);
		adapt.addSection(getString(R.string.stations_airport),
				new StationListAdapter(this, airportStations, userLocation));
		adapt.addSection(getString(R.string.stations_railway),
				new StationListAdapter(this, railStations, userLocation));
		adapt.addSection(getString(R.string.stations_others),
				new StationListAdapter(this, cityStations, userLocation));

		listView.setAdapter(adapt);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Row adapter for one station section; it shows name, postcode and city, street, and a
	 * distance when one can be worked out.
	 */
	private class StationListAdapter extends BaseAdapter {
		Context context;
		private ArrayList<Station> data;
		private LayoutInflater inflater;
		private Location userLocation;

		public StationListAdapter(Context context, ArrayList<Station> data,
				Location userLocation) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
			this.userLocation = userLocation;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, inflating a new row only when it
			// does not.
			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.station_list_item, parent,
						false);
			}
			final Station station = (Station) getItem(position);
			((TextView) view.findViewById(R.id.text1)).setText(station
					.getName());
			// With an empty postcode only the city is shown, without a leading space.
			if (station.getZipCode().length() > 0) {
				((TextView) view.findViewById(R.id.text2)).setText(station
						.getZipCode() + " " + station.getCity());
			} else {
				((TextView) view.findViewById(R.id.text2)).setText(station
						.getCity());
			}
			((TextView) view.findViewById(R.id.text1)).setTextColor(context
					.getResources().getColor(R.color.black));
			((TextView) view.findViewById(R.id.text2)).setTextColor(context
					.getResources().getColor(R.color.black));

			// A distance needs a user location and a station whose latitude and longitude are both
			// nonzero; otherwise the field is blanked so a recycled row keeps no old value.
			if (userLocation != null
					&& station.getLatitude().doubleValue() != 0.0
					&& station.getLongitude().doubleValue() != 0.0) {

				double radLat1 = ((userLocation.getLatitude() / 180) * Math.PI);
				double radLon1 = ((userLocation.getLongitude() / 180) * Math.PI);
				double radLat2 = ((station.getLatitude() / 180) * Math.PI);
				double radLon2 = ((station.getLongitude() / 180) * Math.PI);

				// great-circle distance in km
				double dist = (Math.acos(Math.sin(radLat1) * Math.sin(radLat2)
						+ Math.cos(radLat1) * Math.cos(radLat2)
						* Math.cos(radLon1 - radLon2)))
						* 6370;

				((TextView) view.findViewById(R.id.text3)).setText(String
						.format(getText(R.string.distance_dist).toString(),
								dist));

			} else {
				((TextView) view.findViewById(R.id.text3)).setText("");
			}
			((TextView) view.findViewById(R.id.text4)).setText(station
					.getStreet());

			// The listener is set again on each bind, so a recycled row always returns the station
			// it now shows.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent result = new Intent();
					result.putExtra(STATIONS_KEY, station);
					setResult(RESULT_OK, result);
					finish();
				}
			});

			return view;
		}
	}

	/**
	 * Adapter for the country or city list; it adds prefix filtering and a letter index for the
	 * fast-scroll bar.
	 */
	private class ListItemAdapter extends ArrayAdapter<ListItem> implements
			SectionIndexer {

		Context context;
		private LayoutInflater inflater;
		private Filter filter;
		/**
		 * Unfiltered copy of the items; each filter pass starts from this copy, since the
		 * adapter's own list is cleared and refilled by publishResults.
		 */
		private final List<ListItem> backup;
		private List<ListItem> filtered;

		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;

		public ListItemAdapter(Context context, int textViewResourceId,
				List<ListItem> objects) {
			super(context, textViewResourceId, objects);

			backup = new ArrayList<ListItem>(objects);
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			alphaIndexer = new HashMap<String, Integer>();
			int size = objects.size();
			// Walks from the end so earlier indices overwrite later ones, leaving each letter
			// mapped to its first item: for Austria, Belgium, Bulgaria at 0, 1, 2, B ends at 1,
			// not 2.
			for (int i = size - 1; i >= 0; i--) {
				ListItem element = objects.get(i);
				alphaIndexer.put(element.getName().substring(0, 1), i);
			}
			Set<String> keys = alphaIndexer.keySet();

			Iterator<String> it = keys.iterator();
			ArrayList<String> keyList = new ArrayList<String>();

			while (it.hasNext()) {
				String key = it.next();
				keyList.add(key);
			}

			// Sorted letters form the section array; the section index is a position in this
			// array, so with A and B, section 1 maps back to position 1.
			Collections.sort(keyList);

			sections = new String[keyList.size()];
			keyList.toArray(sections);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				text = (TextView) inflater.inflate(
						android.R.layout.simple_list_item_1, parent, false);
			} else {
				text = (TextView) convertView;
			}
			final ListItem item = getItem(position);
			text.setText(item.getName());
			text.setTextColor(context.getResources().getColor(R.color.black));

			final int pos = position;

			if (item instanceof Country) {
				text.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The tap stores the country code and starts the worker thread; the worker
						// then reads the code from the field.
						selectedCountryCode = ((Country) getItem(pos))
								.getCountryCode();
						progressDialog = AvisProgressDialog.show(
								AvisListActivity.this,
								getText(R.string.http_rec));
						Thread t = new Thread(cityRunnable);
						t.start();
					}
				});
			} else if (item instanceof City) {
				text.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The tapped city is kept in a field for stationRunnable to read on the
						// worker thread.
						selectedCity = (City) getItem(pos);
						progressDialog = AvisProgressDialog.show(
								AvisListActivity.this,
								getText(R.string.http_rec));
						Thread t = new Thread(stationRunnable);
						t.start();
					}
				});
			}

			return text;
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new ListItemFilter();
			}
			return filter;
		}

		private class ListItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				CharSequence sequence = constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (sequence != null && sequence.toString().length() > 0) {
					ArrayList<ListItem> filt = new ArrayList<ListItem>();
					// Works on a copy taken under the lock on backup, so the loop below never
					// reads the shared list while it is being changed.
					ArrayList<ListItem> lItems = new ArrayList<ListItem>(
							backup);
					synchronized (backup) {
						Collections.copy(lItems, backup);
					}
					for (int i = 0, l = lItems.size(); i < l; i++) {
						ListItem m = lItems.get(i);
						if (m.getName().toLowerCase().startsWith(
								(String) sequence))
							filt.add(m);
					}
					result.count = filt.size();
					result.values = filt;
				} else {
					synchronized (backup) {
						result.values = backup;
						result.count = backup.size();
					}
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replaces the shown items with the filter result, one add per item.
				filtered = (ArrayList<ListItem>) results.values;
				notifyDataSetChanged();
				clear();
				for (ListItem listItem : filtered) {
					add(listItem);
				}
			}
		}

		/**
		 * Turns a fast-scroll section index into the first list position for that letter, using
		 * the map built in the constructor.
		 */
		public int getPositionForSection(int section) {
			String letter = sections[section];
			return alphaIndexer.get(letter);
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		public Object[] getSections() {
			return sections;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The watcher exists only in list mode, so both cleanups check for null.
		if (filterText != null) {
			filterText.removeTextChangedListener(filterTextWatcher);
		}
		// A pending perimeter reload ends with the screen.
		if (timerHandler != null) {
			timerHandler.removeCallbacks(timerRunnable);
		}
	}

	/**
	 * Attached only in list mode, where adapter is always a ListItemAdapter, so the cast holds.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			((ListItemAdapter) adapter).getFilter().filter(s);
			adapter.notifyDataSetChanged();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// unused
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// unused
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a nested list or station screen returns OK under one of these four codes, the data
		// is passed on unchanged and this screen closes too, so the chain of screens unwinds back
		// to the first caller.
		if (resultCode == RESULT_OK) {
			if ((requestCode == Constants.REQUEST_DEPARTURE_CODE_LIST)
					|| (requestCode == Constants.REQUEST_ARRIVAL_CODE_LIST)
					|| (requestCode == Constants.REQUEST_DEPARTURE_STATION)
					|| requestCode == Constants.REQUEST_ARRIVAL_STATION) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on a worker thread: fetches the reply, lets handleData act on it, then closes the
	 * progress dialog on success and on failure alike.
	 */
	private void handleHttpConnection(String urlString, int requestCode) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(urlString));
			DataInputStream dis = new DataInputStream(response.getEntity()
					.getContent());
			handleData(dis, requestCode);
			progressDialog.dismiss();
		} catch (Exception e) {
			progressDialog.dismiss();
			Log.e(TAG, "handleHttpConnection", e);
			ActivityHelper.httpError(AvisListActivity.this);
		} finally {
			// Runs after success or failure and releases the connections of this short-lived
			// client.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the same header as perimeterRunnable: a first byte of 1, one skipped byte, then a
	 * packet type; any other first byte means an error code string follows.
	 */
	@SuppressWarnings("unchecked")
	private void handleData(DataInputStream dis, int requestCode)
			throws IOException {
		if (dis.readByte() == 1) {

			dis.skip(1);
			byte packetType = dis.readByte();
			switch (packetType) {
			// Packet type 2 holds cities and opens a new list-mode screen with them, keeping the
			// same request code so onActivityResult can forward the result.
			case 2:
				ArrayList<City> towns = (ArrayList<City>) ParseUtils
						.parsCities(dis);

				Intent listIntent = new Intent(AvisListActivity.this,
						AvisListActivity.class);
				listIntent.putExtra(REQUESTCODE_KEY, requestCode);
				listIntent.putExtra(LIST_ITEM_KEY, towns);

				startActivityForResult(listIntent, requestCode);
				break;

			case 3:

				// Packet type 3 holds stations and opens a map-mode screen; it gets no location or
				// perimeter extras, so it shows no distances and no radius slider.
				ArrayList<Station> stationList = (ArrayList<Station>) ParseUtils
						.parseStations(dis);

				Intent listIntent2 = new Intent(AvisListActivity.this,
						AvisListActivity.class);
				listIntent2.putExtra(REQUESTCODE_KEY, requestCode);
				listIntent2.putExtra(STATIONS_KEY, stationList);

				startActivityForResult(listIntent2, requestCode);
				break;

			case 1:

				// Toasts must be shown on the UI thread, and this method runs on a worker thread.
				runOnUiThread(new Runnable() {
					public void run() {

						Toast toast = Toast.makeText(AvisListActivity.this,
								getText(R.string.http_err_nomatch),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});

				break;
			}

		} else {
			String code = dis.readUTF();
			// The error code is turned into a message by the application object and shown in an
			// alert.
			String error = AvisApplication.errorMessage(code);
			ActivityHelper.showErrorAlert(AvisListActivity.this, error);
		}

	}
}
