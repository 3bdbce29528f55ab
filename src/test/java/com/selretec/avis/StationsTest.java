/*
 * Drives the app's station screens under Robolectric, starting from the home screen. It covers the
 * list and map of stations near a simulated GPS fix, and the station finder with its details,
 * opening hours, favourite button and map. It also covers a position search that must drop its GPS
 * listener, and the favourites list with its pickup and return choices. Each test starts the
 * Backend and stores the country ru before building HomeScreen, then follows each started intent
 * to the next screen through the BookingTest helpers. Favourites are written straight into
 * AvisDatabase, so the screens read what the test placed there.
 */
package com.selretec.avis;

import static com.selretec.avis.Backend.await;
import static com.selretec.avis.BookingTest.chooseFromLists;
import static com.selretec.avis.BookingTest.contains;
import static com.selretec.avis.BookingTest.enter;
import static com.selretec.avis.BookingTest.giveBack;
import static com.selretec.avis.BookingTest.next;
import static com.selretec.avis.BookingTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisListActivity;
import com.selretec.avis.activity.FavoriteListActivity;
import com.selretec.avis.activity.HomeMap;
import com.selretec.avis.activity.HomeScreen;
import com.selretec.avis.activity.SearchActivity;
import com.selretec.avis.activity.StationFinderActivity;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Station;
import com.selretec.avis.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Stations near me, the station finder and the favourite stations. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /**
     * Home screen built fresh for each test, after the backend and the country are in place.
     */
    private HomeScreen home;

    @Before
    public void setUp() {
        Backend.start();
        // commit writes the country synchronously, so HomeScreen already sees ru when it is built
        // on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("avis.country", "ru").commit();
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the list's rows, headers included. */
    private static String rows(ListView list) {
        // Asks the adapter for every position with no recycled view, so rows off screen count too.
        // A header is a plain TextView, a station row gives text1 and text3 joined by a space, and
        // each entry ends in '|', e.g. "Airport|Moscow Tverskaya 1.2 km|".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(row instanceof TextView ? ((TextView) row).getText() : ((TextView) row.findViewById(R.id.text1)).getText()
                    + " " + ((TextView) row.findViewById(R.id.text3)).getText()).append('|');
        }
        return rows.toString();
    }

    /** A GPS fix in the centre of Moscow. */
    private static Location moscow() {
        // Stamped with the current time, so the fix is current when simulateLocation delivers it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * GPS is enabled before the button press so the home screen can ask it for updates. The looper
     * idles before simulateLocation because a simulated fix only reaches listeners already
     * registered.
     */
    @Test
    public void stationsNearMe() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.findViewById(R.id.home_button2).performClick();
        Location fix = moscow();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(manager).simulateLocation(fix);
        HomeMap map = next(home, HomeMap.class);

        String rows = rows((ListView) map.findViewById(android.R.id.list));
        // Stations are grouped under the headers Airport, Railway station and Other stations, each
        // with a distance to one decimal. Sheremetyevo's distance has two digits before the point,
        // the others one.
        assertTrue(rows, rows.matches("Airport\\|Moscow Sheremetyevo Airport 2\\d\\.\\d km\\|Railway station\\|Moscow Leningradsky Railway Station \\d\\.\\d km\\|"
                + "Other stations\\|Moscow Tverskaya \\d\\.\\d km\\|"));
        ViewGroup mapArea = map.findViewById(R.id.relativeLayout1);
        assertTrue("the nearest station's popup is open", contains(mapArea, "Tverskaya 16"));

        // The command button reveals the perimeter bar; progress 50 must be saved as
        // avis.perimeter and shown on the button as Radius 50 km.
        map.findViewById(R.id.cmd_button).performClick();
        ((SeekBar) map.findViewById(R.id.perimeterSeekBar)).setProgress(50);
        assertEquals(50, PreferenceManager.getDefaultSharedPreferences(map).getInt("avis.perimeter", 0));
        assertEquals("Radius 50 km", text(map, R.id.cmd_button));
        // Advancing the clock one second lets the delayed reload run, which shows an
        // AvisProgressDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the stations are reloaded after a second", ShadowDialog.getLatestDialog() instanceof AvisProgressDialog);

        // A tap on a station row opens SearchActivity with REQUEST_BOTH_STATION, and a form built
        // from that intent fills pickup and return with the same station.
        tapRow(map, "Moscow Tverskaya");
        Intent search = shadowOf(map).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Constants.REQUEST_BOTH_STATION, search.getIntExtra("requestCode", 0));
        SearchActivity form = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        assertEquals("Moscow Tverskaya", text(form, R.id.dep_field));
        assertEquals("Moscow Tverskaya", text(form, R.id.arr_field));
    }

    /**
     * Searches by name, picks the station from the result list and returns it to the finder, then
     * waits for the details box before reading its texts.
     */
    @Test
    public void stationFinderShowsDetailsAndKeepsAFavourite() throws Exception {
        home.findViewById(R.id.home_button5).performClick();
        StationFinderActivity finder = next(home, StationFinderActivity.class);
        enter(finder, R.id.dep_field, "Sheremetyevo");
        AvisListActivity found = next(finder, AvisListActivity.class);
        tapRow(found, "Moscow Sheremetyevo Airport");
        giveBack(found, finder);
        await(() -> finder.findViewById(R.id.details_box).getVisibility() == View.VISIBLE);

        assertEquals("Moscow Sheremetyevo Airport", text(finder, R.id.textView1));
        assertEquals("FAX +7 495 100 10 02", text(finder, R.id.textView5));
        assertEquals("E-mail: svo@rental.example", text(finder, R.id.textView6));
        TableLayout hours = finder.findViewById(R.id.tableLayout1);
        // Seven hour rows, Monday first and Sunday last. The first row of the second table holds a
        // date range on two lines and the word closed.
        assertEquals(7, hours.getChildCount());
        assertEquals("Monday", ((TextView) ((TableRow) hours.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Sunday", ((TextView) ((TableRow) hours.getChildAt(6)).getChildAt(0)).getText().toString());
        TableRow newYear = (TableRow) ((TableLayout) finder.findViewById(R.id.tableLayout2)).getChildAt(0);
        assertEquals("01.01.2027 -\n02.01.2027", ((TextView) newYear.getChildAt(1)).getText().toString());
        assertEquals("closed", ((TextView) newYear.getChildAt(2)).getText().toString());

        // Two clicks on the favourite button still leave exactly one stored favourite.
        finder.findViewById(R.id.cmd_button).performClick();
        finder.findViewById(R.id.cmd_button).performClick();
        assertEquals(1, new AvisDatabase(finder).getFavoriteStations().size());

        // The search button hands the shown station to SearchActivity as the serializable extra
        // named station.
        finder.findViewById(R.id.search_button).performClick();
        Intent search = shadowOf(finder).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("SVOT01", ((Station) search.getSerializableExtra("station")).getId());

        // Choosing country, city and station through the list buttons replaces the shown station;
        // the new name is checked through await.
        finder.findViewById(R.id.dep_list_button).performClick();
        chooseFromLists(finder, "Germany", "Berlin", "Berlin Hauptbahnhof");
        await(() -> "Berlin Hauptbahnhof".equals(text(finder, R.id.textView1)));
        ViewGroup box = finder.findViewById(R.id.map_box);
        assertEquals(1, box.getChildCount());
        MapView map = (MapView) box.getChildAt(0);
        assertEquals(1, map.getOverlays().size());
        OverlayItem marker = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0);
        assertEquals("Berlin Hauptbahnhof", marker.getTitle());
        // The map box holds a single MapView with one overlay. The marker's point projects to the
        // view's centre, so the map is centred on the chosen station.
        assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(marker.getPoint(), null));
    }

    /**
     * After a fix ends the first position search, a second search more than a minute later
     * registers the finder for GPS updates again. Destroying the activity must then remove it from
     * every provider's listeners.
     */
    @Test
    public void positionSearchEndsWithItsFixAndWithTheScreen() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<StationFinderActivity> controller = Robolectric.buildActivity(StationFinderActivity.class).setup();
        StationFinderActivity finder = controller.get();
        finder.findViewById(R.id.dep_pos_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = moscow();
        shadowOf(manager).simulateLocation(fix);
        next(finder, AvisListActivity.class);

        // A minute after that fix, a new search still waits for the GPS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        finder.findViewById(R.id.dep_pos_button).performClick();
        // Two more seconds pass before the check, so the finder must still be listening after that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(finder));

        controller.pause().stop().destroy();
        // Called without a provider, the listener list covers all providers.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(finder));
    }

    /**
     * Saves a station with only id, name and city through a database opened on the application
     * context. The database is closed and the station is returned for use as an intent extra.
     */
    private static Station favourite(String id, String name) {
        Station s = new Station();
        s.setId(id);
        s.setName(name);
        s.setCity("Moscow");
        AvisDatabase db = new AvisDatabase(RuntimeEnvironment.getApplication());
        db.saveFavorite(s);
        db.close();
        return s;
    }

    /**
     * The add button opens the station finder. A favourite saved while the finder is open must
     * appear once the OK result comes back, taking the count from 1 to 2.
     */
    @Test
    public void favouriteStations() throws Exception {
        favourite("MOWC01", "Moscow Tverskaya");
        shadowOf(home).clickMenuItem(R.id.menu_favs);
        FavoriteListActivity favourites = next(home, FavoriteListActivity.class);
        assertEquals(1, favourites.getListAdapter().getCount());

        favourites.findViewById(R.id.cmd_button).performClick();
        Intent add = shadowOf(favourites).getNextStartedActivity();
        assertEquals(StationFinderActivity.class.getName(), add.getComponent().getClassName());
        favourite("SVOT01", "Moscow Sheremetyevo Airport");
        shadowOf(favourites).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(2, favourites.getListAdapter().getCount());

        // Both arrays are indexed from 1 to match the loop, with slot 0 unused. Dialog item i-1
        // must carry items[i] and start the search with codes[i], e.g. i = 2 is Pickup station
        // with REQUEST_DEPARTURE_STATION.
        String[] items = { null, "Pickup and return", "Pickup station", "Return station" };
        int[] codes = { 0, Constants.REQUEST_BOTH_STATION, Constants.REQUEST_DEPARTURE_STATION, Constants.REQUEST_ARRIVAL_STATION };
        for (int i = 1; i <= 3; i++) {
            tapRow(favourites, "Moscow Tverskaya");
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(items[i], choice.getListView().getAdapter().getItem(i - 1));
            shadowOf(choice).clickOnItem(i - 1);
            Intent search = shadowOf(favourites).getNextStartedActivity();
            assertEquals(codes[i], search.getIntExtra("requestCode", 0));
        }

        // Idling lays out the list before its first child is read. A long click opens a dialog
        // whose first item removes that row, which here holds MOWC01.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) favourites.findViewById(android.R.id.list)).getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, favourites.getListAdapter().getCount());
        assertFalse(new AvisDatabase(favourites).isFavoriteStation("MOWC01"));
    }

    @Test
    public void searchFormTakesAFavourite() throws Exception {
        Station svo = favourite("SVOT01", "Moscow Sheremetyevo Airport");
        favourite("MOWC01", "Moscow Tverskaya");
        // setup builds the form first so newIntent reaches a running activity. A departure request
        // carrying the Sheremetyevo station fills the pickup field.
        ActivityController<SearchActivity> form = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = form.get();
        form.newIntent(new Intent().putExtra("requestCode", Constants.REQUEST_DEPARTURE_STATION).putExtra("station", svo));
        assertEquals("Moscow Sheremetyevo Airport", ((EditText) search.findViewById(R.id.dep_field)).getText().toString());
        // The return favourite button opens the favourites list. The chosen row must fill only the
        // return field and leave pickup as it was.
        search.findViewById(R.id.addReturnFav).performClick();
        FavoriteListActivity favourites = next(search, FavoriteListActivity.class);
        tapRow(favourites, "Moscow Tverskaya");
        giveBack(favourites, search);
        assertEquals("Moscow Tverskaya", ((EditText) search.findViewById(R.id.arr_field)).getText().toString());
        assertEquals("Moscow Sheremetyevo Airport", ((EditText) search.findViewById(R.id.dep_field)).getText().toString());
    }
}
