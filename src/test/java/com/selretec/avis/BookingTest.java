/*
 * Drives one complete booking through the app's screens under Robolectric and ends by reading the
 * booking back from the database. The home screen opens the search, one station is picked by
 * typing and another through nested lists, and the offer list leads to details, extras and the
 * personal data form. Screens here only record the intents they start, so next builds each
 * following activity from its recorded intent. giveBack returns a finished list's result to its
 * parent by hand, child before parent. The helpers are static, and other test classes import next
 * and tapRow.
 */
package com.selretec.avis;

import static com.selretec.avis.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisListActivity;
import com.selretec.avis.activity.CarDetailsActivity;
import com.selretec.avis.activity.CarListActivity;
import com.selretec.avis.activity.ExtraListActivity;
import com.selretec.avis.activity.HomeScreen;
import com.selretec.avis.activity.ReservationDataActivity;
import com.selretec.avis.activity.ReservationOverviewActivity;
import com.selretec.avis.activity.SearchActivity;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Reservation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Book a car, from the home screen to the stored reservation. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() {
        // Started before any activity is built, because the screens below ask the server for
        // stations, offers and the booking itself.
        Backend.start();
        // commit writes synchronously, so the country and profile values are stored before
        // HomeScreen is built; the data form later shows the last name stored here.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("avis.country", "ru").putString("avis.firstName", "Ivan").putString("avis.lastName", "Petrov")
                .putString("avis.street", "Tverskaya 1").putString("avis.zip", "125009").putString("avis.city", "Moscow")
                .putString("avis.phone", "+7 495 1234567").commit();
    }

    /** Waits until the screen starts the next one, checks which, and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        // Class names are compared rather than intents, so a wrong screen fails with both names in
        // the message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The recorded intent is passed on so the new screen sees the extras set by the previous
        // one; setup() takes it through create, start, resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Types the text and then sends an Enter key-up, which is what makes the screen act on it; in
     * bookACar this opens the list of matching stations.
     */
    static void enter(Activity activity, int field, String text) {
        EditText edit = activity.findViewById(field);
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps the row of the screen's list that shows this text. */
    static void tapRow(Activity activity, String text) {
        // android.R.id.list is the standard list id, so this works for every list screen used
        // here.
        ListView list = activity.findViewById(android.R.id.list);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so rows outside the visible area are
            // found too; the click goes to this fresh view and works only if the row itself
            // handles clicks.
            View row = adapter.getView(i, null, list);
            // Rows that are not clickable are skipped even when their text matches.
            if (row.isClickable() && contains(row, text)) {
                row.performClick();
                return;
            }
        }
        // No matching row fails with the text that was looked for.
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth-first for a TextView whose whole text equals the string; a partial match such
     * as "Moscow" against "Moscow Sheremetyevo Airport" returns false.
     */
    static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void giveBack(Activity child, Activity parent) {
        // The child must have finished with RESULT_OK; its result is then delivered as if the
        // parent had started it with the child's own intent, which is the intent next built it
        // from.
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        shadowOf(parent).receiveResult(child.getIntent(), Activity.RESULT_OK, shadowOf(child).getResultIntent());
    }

    /** Chooses the station through the country, city and station lists the screen has started, and hands it back. */
    static void chooseFromLists(Activity from, String country, String city, String station) throws InterruptedException {
        // Each tap starts the next level, country to city to station; results go back innermost
        // first, so every level has its child's choice before it passes its own up.
        AvisListActivity countries = next(from, AvisListActivity.class);
        tapRow(countries, country);
        AvisListActivity cities = next(countries, AvisListActivity.class);
        tapRow(cities, city);
        AvisListActivity stations = next(cities, AvisListActivity.class);
        tapRow(stations, station);
        giveBack(stations, cities);
        giveBack(cities, countries);
        giveBack(countries, from);
    }

    @Test
    public void bookACar() throws Exception {
        // Button 1 on the home screen opens the search.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.home_button1).performClick();
        SearchActivity search = next(home, SearchActivity.class);

        // A partial station name typed into the departure field leads to a list of matching
        // stations.
        enter(search, R.id.dep_field, "Sheremetyevo");
        AvisListActivity stations = next(search, AvisListActivity.class);
        tapRow(stations, "Moscow Sheremetyevo Airport");
        giveBack(stations, search);
        assertEquals("Moscow Sheremetyevo Airport", ((EditText) search.findViewById(R.id.dep_field)).getText().toString());

        // The return station takes the three-level route of country, city and station instead.
        search.findViewById(R.id.arr_list_button).performClick();
        chooseFromLists(search, "Russia", "St Petersburg", "St Petersburg Pulkovo Airport");
        assertEquals("St Petersburg Pulkovo Airport", ((EditText) search.findViewById(R.id.arr_field)).getText().toString());

        search.findViewById(R.id.search_button).performClick();
        CarListActivity offers = next(search, CarListActivity.class);
        ListView list = offers.findViewById(android.R.id.list);
        // Five offers are expected for this route.
        assertEquals(5, list.getAdapter().getCount());
        tapRow(offers, "VW Golf Automatic or similar");
        CarDetailsActivity details = next(offers, CarDetailsActivity.class);
        details.findViewById(R.id.search_button).performClick();
        ExtraListActivity extras = next(details, ExtraListActivity.class);
        ListView extraList = extras.findViewById(android.R.id.list);
        // Position 1 of the extras list is toggled; the overview must then name the navigation
        // system, which ties that extra to this position.
        View navigation = extraList.getAdapter().getView(1, null, extraList);
        ((ToggleButton) navigation.findViewById(R.id.toggleButton1)).performClick();
        extras.findViewById(R.id.search_button).performClick();
        ReservationDataActivity data = next(extras, ReservationDataActivity.class);
        assertEquals("Petrov", ((EditText) data.findViewById(R.id.lastName)).getText().toString());
        ((CheckBox) data.findViewById(R.id.terms_checkBox)).setChecked(true);
        data.findViewById(R.id.search_button).performClick();

        // Submitting starts two screens, the overview and then the home screen; next has already
        // taken the overview's intent, so the one left is the home screen's.
        ReservationOverviewActivity overview = next(data, ReservationOverviewActivity.class);
        assertEquals(HomeScreen.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
        // The displayed id has dashes; with them removed it must be 11 characters long, and that
        // form is the key used to read the reservation back.
        String id = ((TextView) overview.findViewById(R.id.resId)).getText().toString().replace("-", "");
        assertEquals(11, id.length());
        Reservation stored = new AvisDatabase(RuntimeEnvironment.getApplication()).getReservation(id);
        // The stored copy has the chosen car's code and the return station picked from the lists.
        assertEquals("CDAR", stored.car.getSippCode());
        assertEquals("LEDT01", stored.returnStation.getId());
        assertTrue(((TextView) overview.findViewById(R.id.extra)).getText().toString().contains("Navigation system"));
    }
}
