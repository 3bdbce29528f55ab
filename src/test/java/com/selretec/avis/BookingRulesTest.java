/*
 * Robolectric tests that run the booking screens against the server that Backend.start brings up,
 * checking the rules behind them. setUp clears the static reservation to modify and stores a full
 * profile in the default preferences. offer builds a reservation and fetches its car offers
 * through the app's own URL builder and parser. Each test then builds a screen from Intent extras
 * and clicks its views. It then either idles the main looper once or polls with Backend.await, and
 * reads the result from the list, the latest alert or the latest toast.
 */
package com.selretec.avis;

import static com.selretec.avis.Backend.alert;
import static com.selretec.avis.Backend.await;
import static com.selretec.avis.Backend.get;
import static com.selretec.avis.BookingTest.enter;
import static com.selretec.avis.BookingTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.activity.CarListActivity;
import com.selretec.avis.activity.ExtraListActivity;
import com.selretec.avis.activity.ReservationDataActivity;
import com.selretec.avis.activity.ReservationOverviewActivity;
import com.selretec.avis.activity.SearchActivity;
import com.selretec.avis.model.Car;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.model.Station;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.URLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules the booking rests on: filters, totals, the checks of the forms and the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

    /**
     * The default shared preferences; tests change the AWD and cost-centre keys through this
     * before building screens.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Backend.start();
        // This is a static field, so it is cleared here; otherwise the value set by
        // changedReservationsExtrasStayAsTheUserSetsThem would carry into other tests.
        AvisApplication.reservationToModify = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the profile is in place before any screen is built.
        prefs.edit().putString("avis.country", "ru").putString("avis.firstName", "Ivan").putString("avis.lastName", "Petrov")
                .putString("avis.street", "Tverskaya 1").putString("avis.zip", "125009").putString("avis.city", "Moscow")
                .putString("avis.phone", "+7 495 1234567").commit();
    }

    /** A reservation of days days from Sheremetyevo, with the offers the server makes for it. */
    private Reservation offer(int days, List<Car> cars) throws Exception {
        Reservation r = new Reservation();
        r.pickupStation = new Station();
        r.pickupStation.setId("SVOT01");
        r.pickupStation.setName("Moscow Sheremetyevo Airport");
        r.returnStation = r.pickupStation;
        // Pickup is two days ahead and return comes days later: offer(6, ...) gives today + 2 to
        // today + 8, both at SVOT01.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 2);
        r.pickupDate = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, days);
        r.returnDate = c.getTime();
        // The search reply is parsed the way the app parses it, after Backend.get has skipped its
        // three leading bytes. The cars are added to the caller's list and the first becomes the
        // reservation's car, so an empty reply throws here.
        cars.addAll(ParseUtils.parseCars(get(URLUtils.searchURL("SVOT01", "SVOT01", r.pickupDate, r.returnDate))));
        r.car = cars.get(0);
        return r;
    }

    @Test
    public void offersAreListedCheapestFirstAndFilteredBySize() throws Exception {
        ArrayList<Car> cars = new ArrayList<Car>();
        Reservation r = offer(2, cars);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)
                .putExtra("cars", cars).putExtra("reservation", r);
        // Row 0 must still be EDMR, the cheapest offer, after the caller's list is reversed.
        java.util.Collections.reverse(cars);
        CarListActivity list = Robolectric.buildActivity(CarListActivity.class, intent).setup().get();
        ListView view = list.findViewById(android.R.id.list);
        assertEquals("EDMR", ((Car) view.getAdapter().getItem(0)).getSippCode());
        int[] radios = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio0 };
        // These are the expected row counts for each radio button, in the order of radios; radio0
        // is checked last and must show five rows.
        int[] counts = { 1, 2, 2, 5 };
        for (int i = 0; i < radios.length; i++) {
            ((RadioButton) list.findViewById(radios[i])).setChecked(true);
            // Copied to a final local because the lambda cannot capture the changing loop index.
            // await polls because the filtered count may not be ready right after the click.
            final int count = counts[i];
            await(() -> view.getAdapter().getCount() == count);
        }
    }

    private static ExtraListActivity extras(Reservation r) {
        // setup runs the activity through its creation lifecycle with the reservation extra.
        return Robolectric.buildActivity(ExtraListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtraListActivity.class).putExtra("reservation", r)).setup().get();
    }

    @Test
    public void extrasTotalCapsPerDayExtras() throws Exception {
        ExtraListActivity extras = extras(offer(6, new ArrayList<Car>()));
        ListView list = extras.findViewById(android.R.id.list);
        // Row 0's button_two sets a quantity of two, and row 2's toggle adds the driver.
        View seat = list.getAdapter().getView(0, null, list);
        ((RadioButton) seat.findViewById(R.id.button_two)).setChecked(true);
        View driver = list.getAdapter().getView(2, null, list);
        // Total: 2 × min(8.00 × 6, 40.00) + 25.00 = 2 × 40.00 + 25.00 = 105.00.
        driver.findViewById(R.id.toggleButton1).performClick();
        // Two child seats at 8.00 a day for six days are capped at 40.00 each; the driver is 25.00 a rental.
        assertEquals("105.00 EUR", ((TextView) extras.findViewById(R.id.textView4)).getText().toString());
        // Their rows, recycled for the booster seat and the navigation system, leave both chosen.
        list.getAdapter().getView(4, seat, list);
        list.getAdapter().getView(1, driver, list);
        // The total is unchanged, so binding a row to another extra must not carry its state onto
        // that extra.
        assertEquals("105.00 EUR", ((TextView) extras.findViewById(R.id.textView4)).getText().toString());
    }

    @Test
    public void changedReservationsExtrasStayAsTheUserSetsThem() throws Exception {
        Reservation old = new Reservation();
        Extra seats = new Extra();
        seats.setName("Child seat");
        // The old booking's two child seats are expected to appear preselected on row 0 of the new
        // offer.
        seats.setQuantity(2);
        old.extras = new ArrayList<Extra>(List.of(seats));
        // Set before extras(...) builds the screen.
        AvisApplication.reservationToModify = old;
        ExtraListActivity extras = extras(offer(6, new ArrayList<Car>()));
        ListView list = extras.findViewById(android.R.id.list);
        View seat = list.getAdapter().getView(0, null, list);
        assertTrue(((RadioButton) seat.findViewById(R.id.button_two)).isChecked());
        ((RadioButton) seat.findViewById(R.id.button_zero)).setChecked(true);
        // A fresh row for position 0 must show the user's zero, not the two from the old booking,
        // and the total falls to 0.00.
        seat = list.getAdapter().getView(0, null, list);
        assertTrue(((RadioButton) seat.findViewById(R.id.button_zero)).isChecked());
        assertEquals("0.00 EUR", ((TextView) extras.findViewById(R.id.textView4)).getText().toString());
    }

    private static ReservationDataActivity reservationData(Reservation r) {
        return Robolectric.buildActivity(ReservationDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReservationDataActivity.class).putExtra("reservation", r)).setup().get();
    }

    @Test
    public void personalDataIsCheckedInOrderAndNeedsTheTerms() throws Exception {
        Reservation r = offer(1, new ArrayList<Car>());
        ReservationDataActivity data = reservationData(r);
        // fields and errors pair by index, in the order the form is checked.
        int[] fields = { R.id.lastName, R.id.firstName, R.id.street, R.id.zipCode, R.id.city, R.id.phone };
        int[] errors = { R.string.reservation_err_person_last, R.string.reservation_err_person_given, R.string.reservation_err_street,
                R.string.reservation_err_zip, R.string.reservation_err_city, R.string.reservation_err_phone };
        for (int field : fields)
            ((EditText) data.findViewById(field)).setText("");
        // Each click must alert the error of the first empty field, and filling that field with
        // "x1" moves the next click on to the following field.
        for (int i = 0; i < fields.length; i++) {
            data.findViewById(R.id.search_button).performClick();
            // Idling the main looper lets the alert be shown before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(data.getString(errors[i]), alert());
            ((EditText) data.findViewById(fields[i])).setText("x1");
        }
        data.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With every field filled but the terms box unchecked, the terms error comes last.
        assertEquals(data.getString(R.string.reservation_err_tuc), alert());

        EditText firstName = data.findViewById(R.id.firstName);
        // A touch down on the first name field must leave it with a text input class.
        firstName.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT, firstName.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void carWithoutAwdNumberIsBooked() throws Exception {
        Reservation r = offer(1, new ArrayList<Car>());
        // The booking is expected to reach the overview screen even when the car has no AWD
        // number.
        r.car.setAwdNumber(null);
        ReservationDataActivity data = reservationData(r);
        ((CheckBox) data.findViewById(R.id.terms_checkBox)).setChecked(true);
        data.findViewById(R.id.search_button).performClick();
        next(data, ReservationOverviewActivity.class);
    }

    @Test
    public void costCentreIsAskedForAndTheBookingResent() throws Exception {
        // With this AWD number and no stored cost centre, the server's reply is expected to be the
        // cost-centre question.
        prefs.edit().putString("avis.awd", "C778899").remove("avis.costControl").commit();
        Reservation r = offer(1, new ArrayList<Car>());
        ReservationDataActivity data = reservationData(r);
        ((CheckBox) data.findViewById(R.id.terms_checkBox)).setChecked(true);
        data.findViewById(R.id.search_button).performClick();
        // Polls until the latest alert carries the cost-centre message; returning null makes await
        // keep waiting.
        AlertDialog prompt = await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && data.getString(R.string.http_err_costCenter).equals(shadowOf(d).getMessage().toString()) ? d : null;
        });
        ((EditText) shadowOf(prompt).getView()).setText("CC-1");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(data, ReservationOverviewActivity.class);
        assertEquals("CC-1", prefs.getString("avis.costControl", ""));
    }

    @Test
    public void searchFormChecksStationAndDates() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With no station chosen, the pickup place error is the first check.
        search.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.search_pickup_place), alert());

        Station station = new Station();
        station.setId("SVOT01");
        station.setName("Moscow Sheremetyevo Airport");
        // The station comes in through the requestCode and station extras, so only the dates are
        // left to fail.
        search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("requestCode", Constants.REQUEST_DEPARTURE_STATION).putExtra("station", station)).setup().get();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Setting arr_date to yesterday gives http_err_time; then dep_date yesterday with arr_date
        // tomorrow gives http_err_time2.
        pickDate(search, R.id.arr_date, yesterday);
        search.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.http_err_time), alert());

        pickDate(search, R.id.dep_date, yesterday);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        pickDate(search, R.id.arr_date, tomorrow);
        search.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.http_err_time2), alert());
    }

    private static void pickDate(SearchActivity search, int view, Calendar date) {
        search.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as DatePicker's do, so the month passes through unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Confirming with the positive button and then idling lets the screen take the date before
        // the next click.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noMatchAndErrorRepliesAreTold() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A place with no match must end in the no-match toast, which arrives asynchronously,
        // hence the await.
        enter(search, R.id.dep_field, "Atlantis");
        await(() -> search.getString(R.string.http_err_nomatch).equals(ShadowToast.getTextOfLatestToast()));

        // An AWD number expected to be rejected, with a station for both pickup and return, must
        // end in the invalid-AWD alert.
        prefs.edit().putString("avis.awd", "NOSUCH1").commit();
        Station station = new Station();
        station.setId("SVOT01");
        SearchActivity withStation = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchActivity.class).putExtra("requestCode", Constants.REQUEST_BOTH_STATION).putExtra("station", station)).setup().get();
        withStation.findViewById(R.id.search_button).performClick();
        // The lambda yields a Boolean, and await keeps polling while it is false.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && withStation.getString(R.string.http_err_awdInvalid).equals(alert()));
    }
}
