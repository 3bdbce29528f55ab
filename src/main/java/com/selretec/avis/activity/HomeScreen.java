package com.selretec.avis.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.model.Campaign;
import com.selretec.avis.model.Station;
import com.selretec.avis.preferences.Preferences;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.CommonMenuHandler;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.Tracking;
import com.selretec.avis.utils.URLUtils;
import com.selretec.avis.utils.UpdateReminder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The task root: its buttons open the app's main screens, its menu the info screens.
 */
public class HomeScreen extends OrientationActivity implements View.OnClickListener, LocationListener {

    private static final String TAG = "Avis.HomeScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.HOME_SCREEN);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.home_screen);
        AvisApplication.setTitle(this, getString(R.string.home));

        for (int id : new int[] { R.id.home_button1, R.id.home_button2, R.id.home_button3, R.id.home_button4, R.id.home_button5, R.id.teaser_screen })
            findViewById(id).setOnClickListener(this);
        new UpdateReminder(this).execute();
    }

    /**
     * The teaser shows while a campaign is active and today lies in its period.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Campaign campaign = Campaign.getInstance();
        Date now = new Date();
        boolean show = campaign.isActive() && campaign.getStart() != null && !now.before(campaign.getStart())
                && campaign.getEnd() != null && !now.after(campaign.getEnd());
        findViewById(R.id.teaser_screen).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            ((ImageView) findViewById(R.id.campaignLogo)).setImageBitmap(campaign.getImg());
            ((TextView) findViewById(R.id.campaignLine1)).setText(campaign.getName());
        }
    }

    /**
     * While the server has disabled this version, every button shows the update notice again instead.
     */
    public void onClick(View v) {
        if (UpdateReminder.CancelStatus.OLD_APP_DISABLED.equals(UpdateReminder.getCancelStatus(this))) {
            UpdateReminder.showAlertDialog(this);
            return;
        }
        switch (v.getId()) {
            case R.id.home_button1:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.home_button2:
                findStationsNearby();
                break;
            case R.id.home_button4:
                startActivity(new Intent(this, ReservationListActivity.class));
                break;
            case R.id.home_button5:
                startActivity(new Intent(this, StationFinderActivity.class));
                break;
            case R.id.teaser_screen:
                startActivity(new Intent(this, CampaignActivity.class).putExtra(CampaignActivity.WEB_TYPE, CampaignActivity.WEB_TYPE_CAMPAIGN));
                break;
            case R.id.home_button3:
                startActivity(new Intent(this, Preferences.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favs)
            startActivity(new Intent(this, FavoriteListActivity.class));
        CommonMenuHandler.onOptionsItemSelected(item, this);
        return true;
    }

    /**
     * Stations near me: a location fix from the best provider, then the stations within the
     * stored radius on the map.
     */
    private void findStationsNearby() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            ActivityHelper.showAlert(this, R.string.loc_err);
            return;
        }
        progressDialog = AvisProgressDialog.show(this, getText(R.string.loc_working));
        locationManager.requestLocationUpdates(provider, 60000, 500, this);
    }

    public void onLocationChanged(final Location location) {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        final int radius = PreferenceManager.getDefaultSharedPreferences(this).getInt("avis.perimeter", 30);
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    DataInputStream dis = new DataInputStream(new DefaultHttpClient()
                            .execute(new HttpGet(URLUtils.geoURL(location, radius))).getEntity().getContent());
                    if (dis.readByte() != ParseUtils.INDICATOR_DATA) {
                        ActivityHelper.showErrorAlert(HomeScreen.this, AvisApplication.errorMessage(dis.readUTF()));
                    } else {
                        dis.skip(1);
                        if (dis.readByte() == ParseUtils.RESULT_STATIONS) {
                            Intent map = new Intent(HomeScreen.this, HomeMap.class);
                            map.putExtra(HomeMap.LOCATION_KEY, location);
                            map.putExtra(HomeMap.STATIONS_KEY, (ArrayList<Station>) ParseUtils.parseStations(dis));
                            startActivity(map);
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast toast = Toast.makeText(HomeScreen.this, R.string.http_err_nomatch, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    ActivityHelper.httpError(HomeScreen.this);
                }
                progressDialog.dismiss();
            }
        }).start();
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
}
