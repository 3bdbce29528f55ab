/*
 * Shows rental stations around the user's location both as map markers and as a sectioned list,
 * and a segmented control switches between the two. The starting location and stations come from
 * the launching intent. The perimeter slider saves a radius in preferences and, after a delay, a
 * worker thread fetches stations for that radius over HTTP. That thread parses the binary reply
 * and rebuilds map and list on the UI thread. setupMap and setupListView both read the shared
 * stations field, which the fetch replaces, and tapping a marker popup or a list row opens
 * SearchActivity with that station.
 */
package com.selretec.avis.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lorviren.android.ru.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.components.OrientationMapActivity;
import com.selretec.avis.components.PerimeterSeekBar;
import com.selretec.avis.components.SegmentedControl;
import com.selretec.avis.components.SeperatedListAdapter;
import com.selretec.avis.components.SitesOverlay;
import com.selretec.avis.model.Station;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.Tracking;
import com.selretec.avis.utils.URLUtils;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeMap extends OrientationMapActivity
						implements PerimeterSeekBar.OnPerimeterChangeListener, SitesOverlay.PopupClickListener   {

  private static final String TAG = "Avis.HomeMap";
	
  /**
   * Extra keys under which the launching intent must supply a Location and a serializable
   * ArrayList of Station; onCreate reads both and needs them present.
   */
  public static final String LOCATION_KEY = "location";
  public static final String STATIONS_KEY = "stations";
  
  private final static int VIEW_SWITCH = 1;

  /**
   * Replaced on the worker thread by stationRunnable, then read by setupMap and setupListView
   * through runOnUiThread.
   */
  ArrayList<Station> stations;

  private SharedPreferences prefs;
  
  /**
   * Created in onCreate on the UI thread, so timerRunnable posted here runs on the UI thread and
   * can show the dialog.
   */
  private Handler timerHandler;
  private Runnable timerRunnable;
  private PerimeterSeekBar seekBar;
  private boolean seekBarVisible;
  private Button cmdButton;

  MapView mapView = null;

  /**
   * The centre for the map, the nearest-station search and the list distances; userPoint holds the
   * same position in microdegrees.
   */
  private Location userLocation;

  private GeoPoint userPoint;
  
  @Override
  protected void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      
      Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.HOME_MAP);
      
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.map);
      // setFeatureInt for the custom title must come after setContentView, while
      // requestWindowFeature must come before it.
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.map_title);
   
      prefs = PreferenceManager.getDefaultSharedPreferences(this);
      
      timerHandler = new Handler();
      
    // shows the progress dialog and reloads the stations in the background
    timerRunnable = new Runnable() {
  	    public void run() {
            progressDialog = AvisProgressDialog.show(HomeMap.this, getText(R.string.http_rec));
            Thread t = new Thread(stationRunnable); 
   		    t.start();
  	    }
    };
    
    // Defaults to 30 when nothing is saved; stationRunnable reads the same key with the same
    // default, and onPerimeterChanged writes it.
    int perimeter = prefs.getInt("avis.perimeter", 30);
    
    ViewGroup sliderBar = (ViewGroup) findViewById(R.id.sliderBar);
    
    // The seek bar starts hidden at the saved perimeter, and cmdButton toggles it.
    seekBar = new PerimeterSeekBar(this);
    seekBar.setVisibility(View.GONE);
    seekBar.setProgress(perimeter);
    seekBar.setOnPerimeterChangeListener(this);
    seekBarVisible = false;
    
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT, 
		    LinearLayout.LayoutParams.WRAP_CONTENT);
    
    sliderBar.addView(seekBar, params);
    
    cmdButton = (Button) findViewById(R.id.cmd_button);
    setCmdButtonText(perimeter);
    cmdButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v) {
			if (seekBarVisible) {
				seekBar.setVisibility(View.GONE);
			} else {
				seekBar.setVisibility(View.VISIBLE);
			}
			// Flips the flag to match the visibility just set.
			seekBarVisible = !seekBarVisible ? true : false;	
			
		}
	});
    
    
    userLocation  = getIntent().getExtras().getParcelable(HomeMap.LOCATION_KEY);
    stations = (ArrayList<Station>) getIntent().getExtras().getSerializable(HomeMap.STATIONS_KEY);
    
    AvisApplication.setMapView(this);
    mapView = AvisApplication.getMapView();
    mapView.setEnabled(true);
    mapView.setClickable(true);
    ((RelativeLayout)findViewById(R.id.relativeLayout1)).addView(mapView);
    
    MapController mapControl = mapView.getController();
    // GeoPoint takes integer microdegrees, so a latitude of 52.52 becomes 52520000, with the cast
    // truncating toward zero.
    userPoint = new GeoPoint((int) (userLocation.getLatitude() * 1E6), (int) (userLocation.getLongitude() * 1E6));
    // Starts at zoom 10 on the user; setupMap then recentres and zooms to fit the markers when
    // stations exist.
    mapControl.setZoom(10);
    mapControl.animateTo(userPoint);
    setupMap();
    setupListView();
    
    final ViewSwitcher viewSwitch = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
    final SegmentedControl segControl = (SegmentedControl) findViewById(R.id.segmentedControl1);
    segControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

  	  public void onCheckedChanged(RadioGroup group, int checkedId) {
  	    // A ViewSwitcher holds two children, so showPrevious and showNext alternate between them;
  	    // other ids are ignored.
  	    switch (checkedId) {
  	    case R.id.radio0:
  	      viewSwitch.showPrevious();
  	      break;
  	    case R.id.radio1:
  	      viewSwitch.showNext();
  	      break;
  	    default:
  	      return;
  	    }      
  	  }
  	});
    
    
    // Must run after setupMap so the overlays already hold the station markers.
    selectNearestStation();
  }
  
  final Runnable stationRunnable = new Runnable() {
		public void run () {
			// A new client serves each fetch, and the finally block shuts its connection manager
			// down on every path.
			HttpClient client = new DefaultHttpClient();
			try {	

				// Reads the perimeter at fetch time, so the request uses the latest slider value
				// saved by onPerimeterChanged.
				String urlString = URLUtils.geoURL(userLocation, prefs.getInt("avis.perimeter", 30));
	     		HttpResponse response = client.execute(new HttpGet(urlString));

	     		DataInputStream dis = new DataInputStream(response.getEntity().getContent());
		        // The reply starts with a flag byte; 1 leads to the typed payload below, and any
		        // other value means an error code string follows, read with readUTF.
		        boolean success = dis.readByte() == 1;
		        
		        if (success) {
		        
		        	// One byte after the flag is skipped unread, and the next byte selects how the
		        	// payload is handled.
		        	dis.skip(1);

		        	byte type = dis.readByte();

		        	// Type 1 only shows the no-match toast, type 3 carries a station list, and
		        	// other types just dismiss the dialog.
		        	switch (type) {
		        	case 1:
	        			runOnUiThread(new Runnable() {
	        		    	public void run() {
	        		        	Toast toastMessage = 
	        		        		Toast.makeText(HomeMap.this, 
	        		        				HomeMap.this.getText(R.string.http_err_nomatch), Toast.LENGTH_LONG);
	        		        	toastMessage.setGravity(Gravity.CENTER, 0, 0);
	        		        	toastMessage.show();
	        		    	}
	        			});
		        		break;
		        	case 3:
		        		stations = (ArrayList<Station>) ParseUtils.parseStations(dis);
		        		// With an empty result the field now holds an empty list, but map and list
		        		// are not rebuilt, so they keep their previous content.
		        		if (stations.size() > 0) {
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
		        		        	Toast toastMessage = 
		        		        		Toast.makeText(HomeMap.this, 
		        		        				HomeMap.this.getText(R.string.http_err_nomatch), Toast.LENGTH_LONG);
		        		        	toastMessage.setGravity(Gravity.CENTER, 0, 0);
		        		        	toastMessage.show();
		        		    	}
		        			});
		        		}
		        		break;
		        	} // switch		        		
		        } else { // if (success)
		        	String errCode = dis.readUTF();
		        	String err = AvisApplication.errorMessage(errCode);
		        	ActivityHelper.showErrorAlert(HomeMap.this, err);
		        }
		        progressDialog.dismiss();
					
			} catch (Exception e) {
				// Any exception from the request or the parsing dismisses the dialog and reports
				// an HTTP error.
				progressDialog.dismiss();
				Log.e(TAG, e.toString());
				ActivityHelper.httpError(HomeMap.this);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	};
  
  
  @Override
  protected void onPause() {
	  Log.v(TAG, "onPause");
	  // Cancels a pending delayed reload so no fetch starts after leaving the screen; a fetch
	  // already running continues.
	  timerHandler.removeCallbacks(timerRunnable);
	  super.onPause();
  }
  
 
  
  /**
   * Replaces all overlays with one SitesOverlay of pins, each item carrying its Station so popup
   * taps reach onClick(Station), then centres and zooms to fit every marker. Null or empty
   * stations leave the map untouched.
   */
  private void setupMap() {
	  
	  if (stations != null && stations.size() > 0) { 
		  // Clearing first keeps reloads from stacking overlays and keeps the SitesOverlay at
		  // index 0, which selectNearestStation relies on.
		  mapView.getOverlays().clear(); 
		  SitesOverlay markers = new SitesOverlay(HomeMap.this, 
				  mapView, HomeMap.this.getResources().getDrawable(R.drawable.pin));
		  markers.setOnClickListener(HomeMap.this);
		    
		  for (Station station : stations) {
			  GeoPoint p = new GeoPoint((int) (station.getLatitude() * 1E6), (int) (station.getLongitude() * 1E6));
			  OverlayItem item = new OverlayItem(p, station.getCity(), station.getStreet());
			  markers.addOverlay(item, station);
		  }
		  mapView.getOverlays().add(markers);
		  mapView.invalidate();
		  mapView.getController().animateTo(markers.getCenter());
		  mapView.getController().zoomToSpan(markers.getLatSpanE6(), markers.getLonSpanE6());
		    
	  } else {
		  Log.w(TAG, "stations is null or no stations found!");
	  }
	  
  }
  
/**
 * Splits stations into airport, railway and other sections; all three sections are added even when
 * empty, and null stations yield three empty sections.
 */
private void setupListView() {
	  
	  ListView listView = (ListView) findViewById(android.R.id.list);
	  
	  ArrayList<Station> airportStations = new ArrayList<Station>();
	  ArrayList<Station> cityStations    = new ArrayList<Station>();
	  ArrayList<Station> railStations    = new ArrayList<Station>();
	  
	  if (stations != null && stations.size() > 0) { 
		    
		  for (Station station : stations) {
			  // For example, type "Airport" goes to the airport list, while "Off Airport" fails
			  // the "Off" test and then goes to railway only if type or name matches, otherwise to
			  // others.
			  if (station.getType().contains("Airport") && !station.getType().contains("Off")) {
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
   * A linear scan finds the marker with the smallest great-circle distance from userPoint; because
   * of "<=", the last of equally near items wins, and it is then tapped to open its popup.
   */
  private void selectNearestStation() {
	  
	  List<Overlay> markers = mapView.getOverlays();
	  if (markers == null || markers.size() == 0) return;
	  
	  double distance = Double.MAX_VALUE;
	  int nearestIem = -1;
	  // Relies on setupMap having put the SitesOverlay at index 0.
	  SitesOverlay overlay = (SitesOverlay) markers .get(0);
	  
	  
	  for (int i=0; i<overlay.size(); i++) {
		  OverlayItem item = overlay.getItem(i);
		  double d = distanceBetween(userPoint, item.getPoint());
		  
		  if (d <= distance) {
			  distance = d;
			  nearestIem = i;
		  }
	  }
	  if (nearestIem != -1) {
		  overlay.onTap(nearestIem);
	  }
  }
  
  /**
   * Haversine formula: a is the squared half-chord, c the central angle in radians, and the result
   * is in meters. For two points one degree of latitude apart, dLat is 0.017453, c is 0.017453,
   * and the distance is about 111195 m.
   */
  private double distanceBetween(GeoPoint p1, GeoPoint p2) {
	  
	  double earthRadius = 6371000; //meters
	  double lat1 = p1.getLatitudeE6() / 1e6;
	  double lat2 = p2.getLatitudeE6() / 1e6;
	  double lon1 = p1.getLongitudeE6() / 1e6;
	  double lon2 = p2.getLongitudeE6() / 1e6;
      double dLat = Math.toRadians(lat2-lat1);
      double dLon = Math.toRadians(lon2-lon1);

      double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
              Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
              Math.sin(dLon/2) * Math.sin(dLon/2);

      double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

      double dist = earthRadius * c;

      return dist;	  
  }
  
  /**
   * Builds the label as radius text, perimeter and unit, such as "<radius> 30 <unit>". The null
   * check covers calls made before cmdButton is found.
   */
  private void setCmdButtonText(int perimeter) {
	    if (cmdButton != null) {
	    	cmdButton.setText(getString(R.string.stations_radius) + " " + perimeter + " " + getString(R.string.distance_unit));
	    }  
  }
  
  /**
   * Adapter for one section of the station list: each row shows name, zip and city, distance and
   * street, and a tap opens SearchActivity and closes this map.
   */
  private class StationListAdapter extends BaseAdapter {
		private ArrayList<Station> data;
		private LayoutInflater inflater;
		private Location userLocation;
		Context context;  
		public StationListAdapter(Context ctx, ArrayList<Station> data, Location location) {
			context = ctx; 
			this.data = data;
			inflater = LayoutInflater.from(context);
			userLocation = location; 
			 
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

	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // Rows are reused, so every text field is set on each call, and text3 is blanked in
	        // the else branch so a reused row never shows a stale distance.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.station_list_item, parent, false);
	        }
	        
	        final Station station = (Station) getItem(position);
	        ((TextView) convertView.findViewById(R.id.text1)).setText(station.getName());
	        if (station.getZipCode().length() > 0) {
	        	((TextView) convertView.findViewById(R.id.text2)).setText(station.getZipCode() + " " + station.getCity());
	        } else {
	        	((TextView) convertView.findViewById(R.id.text2)).setText(station.getCity());
	        }
	        ((TextView) convertView.findViewById(R.id.text1)).setTextColor(context.getResources().getColor(R.color.black));
	        ((TextView) convertView.findViewById(R.id.text2)).setTextColor(context.getResources().getColor(R.color.black));
	        // A latitude or longitude of exactly 0 is treated as missing coordinates, and the
	        // distance cell is left empty.
	        if (userLocation != null && station.getLatitude() != 0 && station.getLongitude() != 0) {
	        	
	        	// Spherical law of cosines in kilometers, a different formula and radius from
	        	// distanceBetween. The acos argument is kept at most 1, which rounding can pass for
	        	// identical points.
	        	double earthRadius = 6370; // kilometers
	        	
	        	double radLat1 = userLocation.getLatitude()/180 * Math.PI; 
	        	double radLon1 = userLocation.getLongitude()/180 * Math.PI; 
	        	double radLat2 = station.getLatitude()/180 * Math.PI; 
	        	double radLon2 = station.getLongitude()/180 * Math.PI; 
	        	// For points one degree apart along a meridian, acos(cos(1°)) is 0.017453 rad,
	        	// times 6370 gives about 111.2 km, which is formatted with the distance_dist
	        	// string.
	        	double dist = Math.acos(Math.min(1, Math.sin(radLat1) * Math.sin(radLat2) 
	        			+ Math.cos(radLat1)* Math.cos(radLat2) * Math.cos(radLon1-radLon2))) * earthRadius; 
	        	
	        	((TextView) convertView.findViewById(R.id.text3)).setText(
	        			String.format(HomeMap.this.getText(R.string.distance_dist).toString(),dist));
	        	
	        	
	        } else {
	        	((TextView) convertView.findViewById(R.id.text3)).setText("");
	        }
	        
	        ((TextView) convertView.findViewById(R.id.text4)).setText(station.getStreet());
	        

	        // The listener is set again on each bind so it captures the station for the current
	        // position, not the one the reused row showed before.
	        convertView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {		
	      			Intent searchIntent = new Intent(HomeMap.this, SearchActivity.class);
	      			searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);	      			
	      			searchIntent.putExtra("requestCode", Constants.REQUEST_BOTH_STATION);
	      			searchIntent.putExtra("station", station);
	      			startActivity(searchIntent);
	      			// Unlike onClick(Station) for marker popups, a list tap also finishes this
	      			// activity.
	      			HomeMap.this.finish();
	            }
	        });
	        
	        return convertView;
	    }
  }

/**
 * Called by the seek bar on each change: it saves the radius, updates the button label and
 * restarts the delayed reload.
 */
@Override
public void onPerimeterChanged(int perimeter) {
	
	SharedPreferences.Editor editor = prefs.edit();
	editor.putInt("avis.perimeter", perimeter);
	editor.commit();
	
	setCmdButtonText(perimeter);
	
    // reload the stations once the perimeter has not changed for a second
    timerHandler.removeCallbacks(timerRunnable);
    timerHandler.postDelayed(timerRunnable, Constants.PERIMTER_SEARCH_DELAY);
}

/**
 * Called by SitesOverlay when a marker popup is tapped; it opens SearchActivity with that station
 * and keeps this map open.
 */
@Override
public void onClick(Station station) {
	
	Intent searchIntent = new Intent(this, SearchActivity.class);
	searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);	      			
	searchIntent.putExtra("requestCode", Constants.REQUEST_BOTH_STATION);
	searchIntent.putExtra("station", station);
	startActivity(searchIntent);
}

 
}
