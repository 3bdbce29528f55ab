package com.selretec.avis.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.model.Car;
import com.selretec.avis.model.Country;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.model.Station;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.Config;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.DateUtils;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.Tracking;
import com.selretec.avis.utils.URLUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.DataInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The search form: pickup and return station, pickup and return date, then the offers.
 * Direction 0 is the pickup, 2 the return, added to the request codes 100 (lists) and 101 (stations).
 */
public class SearchActivity extends OrientationActivity implements LocationListener {

    private static final String TAG = "Avis.SearchActivity";

    private Station pickupStation;
    private Station returnStation;
    private final Calendar pickupDate = Calendar.getInstance();
    private final Calendar returnDate = Calendar.getInstance();
    private LocationManager locationManager;
    private Location userLocation;
    private int direction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.SEARCH_ACTIVITY);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.search_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.search_title);

        // The pickup starts at the next full hour plus the time buffer, the return a booking
        // duration later.
        pickupDate.set(Calendar.MINUTE, 0);
        pickupDate.set(Calendar.SECOND, 0);
        pickupDate.set(Calendar.MILLISECOND, 0);
        pickupDate.add(Calendar.HOUR_OF_DAY, 1 + Constants.TIME_BUFER);
        returnDate.setTime(pickupDate.getTime());
        returnDate.add(Calendar.DAY_OF_YEAR, Config.DEFAULT_BOOKING_DURATION);

        setupStationRow(R.id.dep_field, R.id.dep_list_button, R.id.dep_pos_button, 0);
        setupStationRow(R.id.arr_field, R.id.arr_list_button, R.id.arr_pos_button, 2);
        findViewById(R.id.dep_clear_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setStation(0, null);
            }
        });
        setupFavouriteButton(R.id.addPickupFav, Constants.REQUEST_ADD_PICKUP);
        setupFavouriteButton(R.id.addReturnFav, Constants.REQUEST_ADD_RETURN);
        setupDateRow(R.id.dep_date, R.id.dep_time, pickupDate);
        setupDateRow(R.id.arr_date, R.id.arr_time, returnDate);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search();
            }
        });
        takeExtras(getIntent());
        showDates();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        takeExtras(intent);
        showDates();
    }

    /**
     * A station handed in for pickup and return (104), pickup (101) or return (103), or the
     * reservation to change (110).
     */
    private void takeExtras(Intent intent) {
        int requestCode = intent.getIntExtra("requestCode", -1);
        Station station = (Station) intent.getSerializableExtra("station");
        if (requestCode == Constants.REQUEST_MODIFY && AvisApplication.reservationToModify != null) {
            Reservation modify = AvisApplication.reservationToModify;
            setStation(0, modify.pickupStation);
            setStation(2, modify.returnStation);
            pickupDate.setTime(modify.pickupDate);
            returnDate.setTime(modify.returnDate);
        } else if (station != null) {
            if (requestCode == Constants.REQUEST_BOTH_STATION || requestCode == Constants.REQUEST_DEPARTURE_STATION)
                setStation(0, station);
            if (requestCode == Constants.REQUEST_BOTH_STATION || requestCode == Constants.REQUEST_ARRIVAL_STATION)
                setStation(2, station);
        }
    }

    private void setupStationRow(final int field, int listButton, int posButton, final int dir) {
        findViewById(field).setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_ENTER)
                    return false;
                final String text = ((EditText) findViewById(field)).getText().toString().trim();
                userLocation = null;
                if (text.length() > 0)
                    request(dir, URLUtils.queryURL(text), dir + 101);
                return true;
            }
        });
        findViewById(listButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                userLocation = null;
                ArrayList<Country> countries = AvisApplication.loadCountryList();
                if (countries != null && countries.size() > 0) {
                    Intent list = new Intent(SearchActivity.this, AvisListActivity.class);
                    list.putExtra(AvisListActivity.REQUESTCODE_KEY, dir + Constants.REQUEST_DEPARTURE_CODE_LIST);
                    list.putExtra(AvisListActivity.LIST_ITEM_KEY, countries);
                    startActivityForResult(list, dir + Constants.REQUEST_DEPARTURE_CODE_LIST);
                } else {
                    request(dir, URLUtils.countryURL(), dir + Constants.REQUEST_DEPARTURE_CODE_LIST);
                }
            }
        });
        findViewById(posButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                direction = dir;
                Criteria criteria = new Criteria();
                String provider = locationManager.getBestProvider(criteria, true);
                if (provider == null) {
                    ActivityHelper.showAlert(SearchActivity.this, R.string.loc_err);
                    return;
                }
                progressDialog = AvisProgressDialog.show(SearchActivity.this, getText(R.string.loc_working));
                locationManager.requestLocationUpdates(provider, 60000, 500, SearchActivity.this);
            }
        });
    }

    /** Opens the favourite stations, which hand the chosen one back. */
    private void setupFavouriteButton(int button, final int requestCode) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent favourites = new Intent(SearchActivity.this, FavoriteListActivity.class);
                favourites.putExtra(FavoriteListActivity.SIMPLE_VIEW, true);
                favourites.putExtra(FavoriteListActivity.FOR_PICKUP, requestCode == Constants.REQUEST_ADD_PICKUP);
                startActivityForResult(favourites, requestCode);
            }
        });
    }

    private void setupDateRow(int dateView, int timeView, final Calendar date) {
        findViewById(dateView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(SearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        date.set(year, month, day);
                        showDates();
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        findViewById(timeView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TimePickerDialog(SearchActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        date.set(Calendar.HOUR_OF_DAY, hour);
                        date.set(Calendar.MINUTE, minute);
                        showDates();
                    }
                }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true).show();
            }
        });
    }

    private void showDates() {
        showDate(R.id.dep_day, R.id.dep_date, R.id.dep_time, pickupDate.getTime());
        showDate(R.id.arr_day, R.id.arr_date, R.id.arr_time, returnDate.getTime());
    }

    private void showDate(int day, int date, int time, Date value) {
        ((TextView) findViewById(day)).setText(DateUtils.dayName(value));
        ((TextView) findViewById(date)).setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(value));
        ((TextView) findViewById(time)).setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(value));
    }

    private void setStation(int dir, Station station) {
        if (dir == 0)
            pickupStation = station;
        else
            returnStation = station;
        ((EditText) findViewById(dir == 0 ? R.id.dep_field : R.id.arr_field)).setText(station == null ? "" : station.getName());
    }

    /**
     * Checks the form in order, then asks for the offers. No return station means the car goes
     * back where it was picked up.
     */
    private void search() {
        Date now = new Date();
        if (pickupStation == null) {
            ActivityHelper.showAlert(this, R.string.search_pickup_place);
        } else if (DateUtils.compare(returnDate.getTime(), pickupDate.getTime()) <= 0) {
            ActivityHelper.showAlert(this, R.string.http_err_time);
        } else if (DateUtils.compare(pickupDate.getTime(), now) < 0) {
            ActivityHelper.showAlert(this, R.string.http_err_time2);
        } else {
            Station ret = returnStation != null ? returnStation : pickupStation;
            request(direction, URLUtils.searchURL(pickupStation.getId(), ret.getId(), pickupDate.getTime(), returnDate.getTime()),
                    Constants.REQUEST_CARS);
        }
    }

    /** Sends the request on a worker thread under a progress dialog. */
    private void request(int dir, final String url, final int requestCode) {
        direction = dir;
        progressDialog = AvisProgressDialog.show(this, getText(R.string.http_rec));
        new Thread(new Runnable() {
            public void run() {
                try {
                    handleData(new DataInputStream(new DefaultHttpClient().execute(new HttpGet(url)).getEntity().getContent()), requestCode);
                } catch (Exception e) {
                    ActivityHelper.httpError(SearchActivity.this);
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void handleData(DataInputStream dis, int requestCode) throws Exception {
        if (dis.readByte() != ParseUtils.INDICATOR_DATA) {
            ActivityHelper.showErrorAlert(this, AvisApplication.errorMessage(dis.readUTF()));
            return;
        }
        dis.skip(1);
        Intent list = new Intent(this, AvisListActivity.class);
        list.putExtra(AvisListActivity.REQUESTCODE_KEY, requestCode);
        switch (dis.readByte()) {
            case ParseUtils.RESULT_COUNTRIES:
                ArrayList<Country> countries = (ArrayList<Country>) ParseUtils.parseCountries(dis);
                AvisApplication.saveCountryList(countries);
                list.putExtra(AvisListActivity.LIST_ITEM_KEY, countries);
                startActivityForResult(list, requestCode);
                break;
            case ParseUtils.RESULT_TOWNS:
                list.putExtra(AvisListActivity.LIST_ITEM_KEY, (ArrayList<?>) ParseUtils.parsCities(dis));
                startActivityForResult(list, requestCode);
                break;
            case ParseUtils.RESULT_STATIONS:
                list.putExtra(AvisListActivity.STATIONS_KEY, (ArrayList<Station>) ParseUtils.parseStations(dis));
                if (userLocation != null) {
                    list.putExtra(AvisListActivity.USER_LOCATION_KEY, userLocation);
                    list.putExtra(AvisListActivity.ENABLE_PERIMETER_KEY, true);
                }
                startActivityForResult(list, requestCode);
                break;
            case ParseUtils.RESULT_OFFERS:
                ArrayList<Car> cars = (ArrayList<Car>) ParseUtils.parseCars(dis);
                Reservation reservation = new Reservation();
                reservation.pickupStation = pickupStation;
                reservation.returnStation = returnStation != null ? returnStation : pickupStation;
                reservation.pickupDate = pickupDate.getTime();
                reservation.returnDate = returnDate.getTime();
                Intent offers = new Intent(this, CarListActivity.class);
                offers.putExtra(CarListActivity.CARS_KEY, cars);
                offers.putExtra(Constants.RESERVATION_KEY, reservation);
                startActivityForResult(offers, Constants.REQUEST_CARS);
                break;
            case ParseUtils.RESULT_EMPTY:
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(SearchActivity.this, R.string.http_err_nomatch, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && requestCode >= 100 && requestCode <= 103)
            setStation(requestCode < 102 ? 0 : 2, (Station) data.getSerializableExtra("station"));
        if (resultCode == RESULT_OK && data != null && (requestCode == Constants.REQUEST_ADD_PICKUP || requestCode == Constants.REQUEST_ADD_RETURN))
            setStation(requestCode == Constants.REQUEST_ADD_PICKUP ? 0 : 2, (Station) data.getSerializableExtra("station"));
    }

    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
        userLocation = location;
        int radius = PreferenceManager.getDefaultSharedPreferences(this).getInt("avis.perimeter", 30);
        if (progressDialog != null)
            progressDialog.dismiss();
        request(direction, URLUtils.geoURL(location, radius), direction + 101);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
}
