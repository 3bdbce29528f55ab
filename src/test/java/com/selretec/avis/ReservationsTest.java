/*
 * Covers saved reservations: the list with its order, colours and deletions, the overview's share,
 * change and cancel actions, and finding a reservation by id and last name. book() creates each
 * reservation directly against the stub server and stores it as the app does, so tests start from
 * real bookings without driving the booking screens. overview() opens a reservation by putting it
 * into the intent. AvisApplication.reservationToModify is static and part of the change flow, so
 * setUp clears it before each test.
 */
package com.selretec.avis;

import static com.selretec.avis.Backend.alert;
import static com.selretec.avis.Backend.await;
import static com.selretec.avis.Backend.get;
import static com.selretec.avis.BookingTest.next;
import static com.selretec.avis.BookingTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.activity.CarDetailsActivity;
import com.selretec.avis.activity.CarListActivity;
import com.selretec.avis.activity.ExtraListActivity;
import com.selretec.avis.activity.FindReservationActivity;
import com.selretec.avis.activity.HomeScreen;
import com.selretec.avis.activity.ReservationDataActivity;
import com.selretec.avis.activity.ReservationListActivity;
import com.selretec.avis.activity.ReservationOverviewActivity;
import com.selretec.avis.activity.SearchActivity;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.model.Station;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.URLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** My reservations: the list, the overview's actions and finding a reservation. */
@RunWith(RobolectricTestRunner.class)
public class ReservationsTest {

    @Before
    public void setUp() {
        Backend.start();
        // Cleared because it is static; a finished change must leave it null again, which
        // changeKeepsTheReservationId checks.
        AvisApplication.reservationToModify = null;
        // Profile values for the data form; the last name is the one book() sends and the find
        // tests use.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("avis.country", "ru").putString("avis.firstName", "Ivan").putString("avis.lastName", "Petrov")
                .putString("avis.street", "Tverskaya 1").putString("avis.zip", "125009").putString("avis.city", "Moscow")
                .putString("avis.phone", "+7 495 1234567").commit();
    }

    /**
     * Today plus the given days, at the current hour with minutes set to 0 and seconds kept;
     * negative days give past dates, as used for the expired row.
     */
    private static Date inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.MINUTE, 0);
        return c.getTime();
    }

    /** Books the car at index car on the server, from days ahead for two days, and stores it as the app does. */
    static Reservation book(int days, int car) throws Exception {
        // Pickup and return use the same station object, and the return date is two days after
        // pickup.
        Reservation r = new Reservation();
        r.pickupStation = new Station();
        r.pickupStation.setId("SVOT01");
        r.pickupStation.setName("Moscow Sheremetyevo Airport");
        r.pickupStation.setStreet("Sheremetyevo Terminal D");
        r.pickupStation.setCity("Moscow");
        r.returnStation = r.pickupStation;
        r.pickupDate = inDays(days);
        r.returnDate = inDays(days + 2);
        r.firstName = "Ivan";
        r.lastName = "Petrov";
        r.dateOfReservation = new Date();
        // The car comes from a real search for these dates, so the index selects among the
        // server's offers for them.
        r.car = ParseUtils.parseCars(get(URLUtils.searchURL("SVOT01", "SVOT01", r.pickupDate, r.returnDate))).get(car);
        // The reservation reply is parsed into an array whose element 1 is used as the id.
        r.reservationId = ParseUtils.parseReservation(get(URLUtils.reservationURL(r)))[1];
        AvisDatabase db = new AvisDatabase(RuntimeEnvironment.getApplication());
        // Stored the way the app stores a booking, and the handle is closed right away.
        db.saveReservation(r);
        db.close();
        return r;
    }

    /**
     * The reservation travels as the "reservation" extra, which putExtra accepts only for
     * serializable or parcelable values.
     */
    private static ReservationOverviewActivity overview(Reservation r) {
        return Robolectric.buildActivity(ReservationOverviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReservationOverviewActivity.class).putExtra("reservation", r)).setup().get();
    }

    @Test
    public void myReservations() throws Exception {
        // Pickups in 9, 2 and 5 days; the third is then marked cancelled in the database.
        Reservation later = book(9, 0);
        Reservation soon = book(2, 1);
        Reservation cancelled = book(5, 2);
        AvisDatabase db = new AvisDatabase(RuntimeEnvironment.getApplication());
        db.updateReservationState(cancelled.reservationId, Reservation.STATE_CANCELLED);
        Reservation expired = book(3, 3);
        // The old row is deleted first, because the copy is saved under a new id and the old row
        // would otherwise stay.
        db.deleteReservation(expired);
        expired.reservationId = "OLD00000001";
        // Dates 10 and 8 days back make this the expired reservation.
        expired.pickupDate = inDays(-10);
        expired.returnDate = inDays(-8);
        db.saveReservation(expired);
        db.close();

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.home_button4).performClick();
        ReservationListActivity list = next(home, ReservationListActivity.class);
        assertEquals("My reservations", ((TextView) list.findViewById(R.id.bar_title)).getText().toString());
        ListView view = list.findViewById(android.R.id.list);
        // Expected order: the expired row first, then by pickup date, 2, 5 and 9 days. Red marks
        // the expired and cancelled rows, blue the active ones, whose label is the car type.
        String[] states = { "Expired", "Compact", "Cancelled", "Small car" };
        int[] colours = { R.color.avisRed, R.color.blueText, R.color.avisRed, R.color.blueText };
        Reservation[] order = { expired, soon, cancelled, later };
        for (int i = 0; i < 4; i++) {
            View row = view.getAdapter().getView(i, null, view);
            TextView state = row.findViewById(R.id.res_list_1);
            assertTrue(state.getText().toString(), state.getText().toString().startsWith(states[i]));
            assertEquals(list.getResources().getColor(colours[i]), state.getCurrentTextColor());
            // The date column spans two lines.
            assertTrue(((TextView) row.findViewById(R.id.res_list_date)).getText().toString().contains("\n"));
            assertEquals(order[i].reservationId, ((Reservation) view.getAdapter().getItem(i)).reservationId);
        }

        // The intent is kept so the overview's result can be delivered to the list later.
        view.getAdapter().getView(1, null, view).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ReservationOverviewActivity.class.getName(), open.getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the first child, the expired row, is long-pressed, and the first item of
        // its dialog deletes it, leaving 3.
        view.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(3, view.getAdapter().getCount());
        // "later" is deleted from the database behind the list; delivering the overview's result
        // makes the list show 2 rows.
        AvisDatabase after = new AvisDatabase(RuntimeEnvironment.getApplication());
        after.deleteReservation(later);
        after.close();
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(2, view.getAdapter().getCount());

        for (int left = 1; left >= 0; left--) {
            // Each round advances the looper 100 ms, then deletes the top row, leaving 1 and then
            // 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view.getChildAt(0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(left, view.getAdapter().getCount());
        }
        // With every row gone the database returns null, not an empty list.
        assertNull(new AvisDatabase(RuntimeEnvironment.getApplication()).getReservations());
    }

    @Test
    public void shareTheReservation() throws Exception {
        Reservation r = book(3, 0);
        ReservationOverviewActivity overview = overview(r);
        overview.findViewById(R.id.cmd_button).performClick();
        // Item 0 shares by mail; the chooser wraps a send intent whose text has the dashed id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(overview).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Reservation.formatedReservationId(r.reservationId)));

        overview.findViewById(R.id.cmd_button).performClick();
        // Item 1 adds calendar entries one at a time: the pickup event first, and the return event
        // only after the pickup's result comes back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pickup = shadowOf(overview).getNextStartedActivity();
        // Begin times equal the dates in milliseconds.
        assertEquals(r.pickupDate.getTime(), pickup.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        shadowOf(overview).receiveResult(pickup, Activity.RESULT_OK, null);
        Intent ret = shadowOf(overview).getNextStartedActivity();
        assertEquals(r.returnDate.getTime(), ret.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void changeKeepsTheReservationId() throws Exception {
        Reservation r = book(3, 0);
        ReservationOverviewActivity overview = overview(r);
        // An active reservation's button reads "Change or cancel"; item 0 starts a search
        // prefilled with the pickup station.
        assertEquals("Change or cancel", ((Button) overview.findViewById(R.id.search_button)).getText().toString());
        overview.findViewById(R.id.search_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SearchActivity search = next(overview, SearchActivity.class);
        assertEquals("Moscow Sheremetyevo Airport", ((EditText) search.findViewById(R.id.dep_field)).getText().toString());

        // The change goes through the same screens as a new booking, this time with a different
        // car.
        search.findViewById(R.id.search_button).performClick();
        CarListActivity offers = next(search, CarListActivity.class);
        tapRow(offers, "BMW X5 or similar");
        CarDetailsActivity details = next(offers, CarDetailsActivity.class);
        details.findViewById(R.id.search_button).performClick();
        ExtraListActivity extras = next(details, ExtraListActivity.class);
        extras.findViewById(R.id.search_button).performClick();
        ReservationDataActivity data = next(extras, ReservationDataActivity.class);
        ((CheckBox) data.findViewById(R.id.terms_checkBox)).setChecked(true);
        data.findViewById(R.id.search_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Before submitting, a confirmation names the existing id.
        assertTrue(alert().contains(Reservation.formatedReservationId(r.reservationId)));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ReservationOverviewActivity changed = next(data, ReservationOverviewActivity.class);
        // After confirming, the overview shows the same id, and both the local and the server copy
        // have the new car.
        assertEquals(Reservation.formatedReservationId(r.reservationId), ((TextView) changed.findViewById(R.id.resId)).getText().toString());
        AvisDatabase db = new AvisDatabase(RuntimeEnvironment.getApplication());
        assertEquals("LFAR", db.getReservation(r.reservationId).car.getSippCode());
        db.close();
        // The static slot for the reservation being changed is empty again.
        assertNull(AvisApplication.reservationToModify);
        Reservation onServer = ParseUtils.parseReturnedReservation(get(URLUtils.findReservationURL(r.reservationId, "Petrov")));
        assertEquals("LFAR", onServer.car.getSippCode());
    }

    @Test
    public void cancelMarksTheReservationCancelled() throws Exception {
        Reservation r = book(3, 0);
        ReservationOverviewActivity overview = overview(r);
        overview.findViewById(R.id.search_button).performClick();
        // Item 1 cancels after a confirmation with the cancel text; the overview finishes once the
        // request has been handled, and the stored state becomes cancelled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(overview.getString(R.string.reservation_cancel), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> overview.isFinishing());
        AvisDatabase db = new AvisDatabase(RuntimeEnvironment.getApplication());
        assertEquals(Reservation.STATE_CANCELLED, db.getReservation(r.reservationId).state);

        // The server answers a second cancel with 1001: the copy kept on the device is marked cancelled too.
        db.updateReservationState(r.reservationId, Reservation.STATE_ACTIVE);
        // The state in the database has been reset to active before this overview is built.
        ReservationOverviewActivity again = overview(r);
        again.findViewById(R.id.search_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the failure message, after which the stored copy must still be marked
        // cancelled.
        await(() -> again.getString(R.string.cancel_err_fail).equals(alert()));
        assertEquals(Reservation.STATE_CANCELLED, db.getReservation(r.reservationId).state);
        db.close();

        Reservation stored = new AvisDatabase(RuntimeEnvironment.getApplication()).getReservation(r.reservationId);
        // An overview built from the stored, cancelled copy offers Delete instead.
        ReservationOverviewActivity cancelled = overview(stored);
        assertEquals("Delete", ((Button) cancelled.findViewById(R.id.search_button)).getText().toString());
    }

    private static FindReservationActivity find(String id, String name) {
        // Built directly, not through the list, then id and name are entered and submitted with
        // one idle; callers wait with await where the answer comes from the server.
        FindReservationActivity find = Robolectric.buildActivity(FindReservationActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.resId)).setText(id);
        ((EditText) find.findViewById(R.id.lastname)).setText(name);
        find.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return find;
    }

    @Test
    public void findAndSaveAReservation() throws Exception {
        Reservation r = book(4, 1);
        AvisDatabase db = new AvisDatabase(RuntimeEnvironment.getApplication());
        // Removed from the device so that the found reservation is one that is not stored yet.
        db.deleteReservation(r);
        db.close();

        ReservationListActivity list = Robolectric.buildActivity(ReservationListActivity.class).setup().get();
        list.findViewById(R.id.find_box).performClick();
        // The find box on the list opens the find screen.
        assertEquals(FindReservationActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The id is given in dashed form and the name in lower case, and the reservation is still
        // found.
        FindReservationActivity find = find(Reservation.formatedReservationId(r.reservationId), "petrov");
        ReservationOverviewActivity found = next(find, ReservationOverviewActivity.class);
        Button save = found.findViewById(R.id.search_button);
        // A reservation not on the device offers Save; after saving, a confirmation appears, the
        // button turns to change or cancel, and the row exists.
        assertEquals("Save", save.getText().toString());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(found.getString(R.string.res_saved), alert());
        assertEquals("Change or cancel", save.getText().toString());
        AvisDatabase saved = new AvisDatabase(RuntimeEnvironment.getApplication());
        assertTrue(saved.reservationExists(r.reservationId));
        saved.close();
    }

    @Test
    public void findChecksTheIdFirst() throws Exception {
        FindReservationActivity find = find("ABC-123", "Petrov");
        // A malformed id is refused at once with search_err, and no screen starts.
        assertEquals(find.getString(R.string.search_err), alert());
        assertNull(shadowOf(find).getNextStartedActivity());

        Reservation stored = book(4, 0);
        // An id already stored gives modify_exists; here the plain, undashed id is entered.
        find = find(stored.reservationId, "Petrov");
        assertEquals(find.getString(R.string.http_err_modify_exists), alert());

        FindReservationActivity unknown = find("ZZZZZZZZZZZ", "Petrov");
        // A well-formed but unknown id waits for the no-match message, and the find screen stays
        // open.
        await(() -> unknown.getString(R.string.http_err_nomatch).equals(alert()));
        assertFalse(unknown.isFinishing());
    }
}
