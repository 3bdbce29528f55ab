/*
 * Shows one rental reservation, either loaded by id from the local database or passed serialized
 * in the intent, and fills the screen with the car image, an extras total, the renter names, the
 * included terms and the pickup and return stations. The bottom button becomes save,
 * modify-or-cancel, or delete depending on whether the reservation arrived from a return flow and
 * whether its state is cancelled. The title-bar button opens sharing by mail or calendar. A
 * confirmed cancellation runs cancelRunnable on a worker thread, which fetches a URL through
 * handleHttpConnection and parses the binary reply in handleData, updating the stored state and
 * the activity result. The reservation field is set once in onCreate and read by every handler;
 * buttons are wired only when it is non-null.
 */
package com.selretec.avis.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.components.EquipmentIcons;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.components.TickLine;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.CalendarUtils;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.DateUtils;
import com.selretec.avis.utils.Tracking;
import com.selretec.avis.utils.URLUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReservationOverviewActivity extends OrientationActivity {

    private static final String TAG = "Avis.ReservationOverviewActivity";

    /**
     * Intent key for a stored reservation id; when its value is null, onCreate reads a serialized
     * Reservation under the key "reservation" instead.
     */
    public static final String RESERVATION_ID_KEY = "reservationId";

    /**
     * When true, the search container is hidden and the post-booking title is shown; absent means
     * false.
     */
    public static final String IS_AFTER_RESERVARTION = "isAfterReservation";

    /**
     * When true, the reservation is treated as not yet stored: the bottom button saves it and the
     * share button is hidden.
     */
    public static final String IS_RETURNED_RESERVATION = "isReturnReservation";

    private static final int MENU_CHECK_IN = 101;

    /**
     * The reservation shown on this screen, shared by every listener and both runnables.
     */
    private Reservation reservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws;
        // setFeatureInt then installs the custom title layout that holds bar_title and cmd_button.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.reservation_overview);

        Window requestWindowFeature = getWindow();
        requestWindowFeature.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_image_button);

        // One database handle serves the reservation, image and extras lookups; it is closed on
        // both branches below.
        AvisDatabase db = new AvisDatabase(this);

        // getExtras() must be non-null here, and a non-null id takes precedence over any
        // serialized reservation.
        if(getIntent().getExtras().getString(RESERVATION_ID_KEY) != null) {
            reservation = db.getReservation(getIntent().getExtras().getString(RESERVATION_ID_KEY));
        }
        else {
            reservation = (Reservation) getIntent().getExtras().getSerializable("reservation");
        }

        // With no reservation, the screen alerts and finishes, and the rest of onCreate is
        // skipped, so no button gets a listener.
        if(reservation == null) {
            db.close();
            ActivityHelper.showAlert(ReservationOverviewActivity.this, R.string.fildo_err_notfound);
            finish();
        }
        else {

            TextView titleView = (TextView) findViewById(R.id.bar_title);
            titleView.setText(R.string.car_details);

            // A returned reservation is not stored yet, so it gets a save button and no share
            // button. Otherwise the reservation is stored, and STATE_CANCELLED switches the button from
            // modify to delete.
            if(getIntent().getExtras().getBoolean(IS_RETURNED_RESERVATION)) {
                setupCmdButton(false);
                setupSearchButtonAsSave();
            }
            else {
                setupCmdButton(true);

                if(reservation.state != Reservation.STATE_CANCELLED) {
                    setupSearchButtonAsModify();
                }
                else {
                    setupSearchButtonAsDelete();
                }

            }

            if(getIntent().getExtras().getBoolean(IS_AFTER_RESERVARTION, false)) {
                findViewById(R.id.search_container).setVisibility(View.GONE);
                titleView.setText(R.string.reservation_title2);
            }

            // The check-in view is hidden for every reservation.
            findViewById(R.id.fildoCheckIn).setVisibility(View.GONE);

            ImageView img = (ImageView) findViewById(R.id.car_details_img);

            // The image is scaled to a third of the screen width and CAR_IMAGE_HEIGHT, for example
            // 360 px wide on a 1080 px screen; the database image stored under the reservation id
            // is used only when the car has none, and with neither the view is left unchanged.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;

            Bitmap bitmap = reservation.car.getImgBig();
            if(bitmap == null) {
                bitmap = db.getImageBitMap(reservation.reservationId);
            }
            if(bitmap != null) {
                img.setImageBitmap(AvisApplication.scaleBitMap(bitmap, screenWidth / 3, Constants.CAR_IMAGE_HEIGHT));
            }

            // Extras come from the reservation and fall back to the database when the list is null
            // or empty.
            ArrayList<Extra> extras = reservation.extras;
            if(extras == null || extras.size() == 0) {
                extras = db.getExtras(reservation.reservationId);
            }

            // Only extras with quantity above zero are summed. A per-day extra costs days times
            // price, capped at maxPrice when maxPrice is positive, and the result is multiplied by
            // quantity. For example, 5 days at 4.00 with max 15.00 and quantity 2 gives dailyTotal
            // 20.00, which is over the cap, so 2 x 15.00 = 30.00 is added; with max 0 it would add
            // 40.00.
            double amount = 0;
            StringBuilder extraString = new StringBuilder();
            if (extras != null) {
                for (Extra extra : extras) {
                    // The same two dates give the same day count on each pass through the loop.
                    int days = DateUtils.numberOfDays(reservation.pickupDate, reservation.returnDate);
                    if (extra.getQuantity() > 0) {

                        if (extra.isPerDay()) {
                            double dailyTotal = days * extra.getPrice();

                            if (extra.getMaxPrice() > 0 && dailyTotal > extra.getMaxPrice()) {
                                amount += extra.getQuantity() * extra.getMaxPrice();
                            } else {
                                amount += extra.getQuantity() * dailyTotal;
                            }
                        } else {
                            // A flat extra is charged once per unit, independent of the rental
                            // length.
                            amount += extra.getQuantity() * extra.getPrice();
                        }
                        // extraString collects only extras that have a quantity, so an empty
                        // builder means none were chosen even if the list has entries.
                        extraString.append(extra.getQuantity() + " x " + extra.getName() + "\n");
                    }
                }
            }

            EquipmentIcons equip = (EquipmentIcons) findViewById(R.id.equip);
            equip.set(reservation.car);

            TextView desc = (TextView) findViewById(R.id.car_details_desc);
            TextView model = (TextView) findViewById(R.id.car_details_model);
            TextView price = (TextView) findViewById(R.id.car_details_price);
            TextView extra = (TextView) findViewById(R.id.textView1);

            desc.setText(reservation.car.sippCodeDescription());

            model.setText(String.format(getString(R.string.car_example), reservation.car.getModel()));

            price.setText(String.format(getString(R.string.car_rate), reservation.car.getRate(), reservation.car.getCurrencyCode()));

            if (extraString.length() > 0)
            {
                // extras is non-null here because a non-empty extraString needs at least one loop
                // pass. The currency comes from the first extra, and %1.2f prints the total with
                // two decimals, so 30.0 shows as 30.00.
                extra.setText(String.format("%s %1.2f %s", getString(R.string.extras_extras), amount, extras.get(0).getCurrencyCode()));

                TextView extraTextView = (TextView) findViewById(R.id.extra);
                extraTextView.setText(extraString);
            }
            else {
                // With no chosen extras, both the total label and tableRow6 are hidden.
                extra.setVisibility(View.GONE);
                TableRow row = (TableRow) findViewById(R.id.tableRow6);
                row.setVisibility(View.GONE);
            }

            TextView reservationId = (TextView) findViewById(R.id.resId);
            TextView firstName = (TextView) findViewById(R.id.firstname);
            TextView lastName = (TextView) findViewById(R.id.lastname);

            reservationId.setText(Reservation.formatedReservationId(reservation.reservationId));
            firstName.setText(reservation.firstName);
            lastName.setText(reservation.lastName);

            // For a cancelled reservation, the id label switches to the cancellation-id text.
            if(reservation.state == Reservation.STATE_CANCELLED) {
                TextView idLabel = (TextView) findViewById(R.id.id_label);
                idLabel.setText(R.string.reservation_cancelID);
            }

            // Adds one tick line per car term, in list order.
            ViewGroup includes = (ViewGroup) findViewById(R.id.includes_box);
            for (String term : reservation.car.getTerms()) {
                TickLine line = new TickLine(ReservationOverviewActivity.this);
                line.setText(term);
                includes.addView(line);
            }

            TextView resDepStation = (TextView) findViewById(R.id.res_dep_station);
            TextView resDepDate = (TextView) findViewById(R.id.res_dep_date);

            TextView resArrStation = (TextView) findViewById(R.id.res_arr_station);
            TextView resArrDate = (TextView) findViewById(R.id.res_arr_date);


            // Each station shows as three lines: name, street, then zip code and city.
            resDepStation.setText(reservation.pickupStation.getName() + "\n" + reservation.pickupStation.getStreet() + "\n" + reservation.pickupStation.getZipCode() + " " + reservation.pickupStation.getCity());
            resDepDate.setText(DateUtils.stationDate(reservation.pickupDate));

            resArrStation.setText(reservation.returnStation.getName() + "\n" + reservation.returnStation.getStreet() + "\n" + reservation.returnStation.getZipCode() + " " + reservation.returnStation.getCity());
            resArrDate.setText(DateUtils.stationDate(reservation.returnDate));

            db.close();
        }
    }

    /**
     * The button offers modify (index 0) and cancel (index 1). Index 2 matches no case, so it only
     * closes the dialog. Setting the listener replaces any earlier one, which lets the save
     * handler turn the button into this one.
     */
    private void setupSearchButtonAsModify() {
        Button modify = (Button) findViewById(R.id.search_button);
        modify.setText(R.string.res_change);
        modify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = ReservationOverviewActivity.this;
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
                builder.setTitle(getString(R.string.share_title));

                builder.setInverseBackgroundForced(true);

                builder.setItems(new String[]{getString(R.string.res_modify), getString(R.string.res_cancel2), getString(android.R.string.cancel)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:

                                        doModify();
                                        break;

                                    case 1:

                                        doCancel();

                                        break;

                                }
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Asks for confirmation. OK shows the progress dialog before starting the worker, because
     * handleHttpConnection dismisses it on both success and failure.
     */
    private void doCancel() {
        Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.cancel_title));
        builder.setMessage(getString(R.string.reservation_cancel));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                progressDialog = AvisProgressDialog.show(ReservationOverviewActivity.this, getText(R.string.http_rec));
                new Thread(cancelRunnable).start();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hands the reservation to SearchActivity through the static
     * AvisApplication.reservationToModify. That field refers to the same object as reservation, so
     * filling its extras from the database also fills them here. onActivityResult below acts only
     * on REQUEST_ADD_PICKUP, so the REQUEST_MODIFY result goes only to the superclass.
     */
    private void doModify() {
        AvisApplication.reservationToModify = reservation;

        if(reservation.extras == null || reservation.extras.size() == 0) {
            AvisDatabase db = new AvisDatabase(this);
            AvisApplication.reservationToModify.extras = db.getExtras(reservation.reservationId);
            db.close();
        }

        Intent search = new Intent(ReservationOverviewActivity.this, SearchActivity.class);
        search.putExtra("requestCode", Constants.REQUEST_MODIFY);
        startActivityForResult(search, Constants.REQUEST_MODIFY);
    }

    /**
     * After confirmation, removes the reservation from the database, reports RESULT_OK and closes
     * the screen.
     */
    private void setupSearchButtonAsDelete() {
        Button delete = (Button) findViewById(R.id.search_button);
        delete.setText(R.string.res_delete2);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Builder builder = new AlertDialog.Builder(ReservationOverviewActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(R.string.cmd_delete));
                builder.setMessage(getString(R.string.reservation_delete));
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AvisDatabase db = new AvisDatabase(ReservationOverviewActivity.this);
                        db.deleteReservation(reservation);
                        db.close();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * saveReservation reports success as a boolean. On success, an alert is shown and the button
     * becomes modify/cancel, while the share button stays as onCreate left it. The database is
     * closed after either outcome.
     */
    private void setupSearchButtonAsSave() {
        Button save = (Button) findViewById(R.id.search_button);
        save.setText(R.string.res_save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AvisDatabase db = new AvisDatabase(ReservationOverviewActivity.this);
                boolean result = db.saveReservation(reservation);
                if (result) {
                    ActivityHelper.showAlert(ReservationOverviewActivity.this, R.string.res_saved);
                    setupSearchButtonAsModify();
                } else {
                    ActivityHelper.showAlert(ReservationOverviewActivity.this, R.string.http_err_gen);
                }
                db.close();
            }
        });
    }

    /**
     * The listener is attached even when the button is hidden. The dialog items depend on the
     * reservation state at click time: a cancelled reservation offers only mail and a closing
     * item.
     */
    private void setupCmdButton(boolean visible) {
        ImageButton cmdButton = (ImageButton) findViewById(R.id.cmd_button);
        cmdButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        cmdButton.setEnabled(true);
        cmdButton.setBackgroundResource(R.drawable.share_button);
        cmdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ReservationOverviewActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(getString(R.string.share_title));
                if (reservation.state != Reservation.STATE_CANCELLED) {
                    builder.setItems(new String[]{getString(R.string.share_mail), getString(R.string.share_cal), getString(android.R.string.cancel)},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // The mail subject is built from the reservation id
                                            // and the body from shareText, sent as text/html
                                            // through a chooser.
                                            Intent email = new Intent(Intent.ACTION_SEND);
                                            email.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_file), reservation.reservationId));
                                            email.putExtra(Intent.EXTRA_TEXT, reservation.shareText(ReservationOverviewActivity.this));
                                            email.setType("text/html");
                                            startActivity(Intent.createChooser(email, getString(R.string.cmd_action)));
                                            break;

                                        case 1:
                                            // In most regions this starts a chain of two calendar
                                            // inserts: the pickup event here, then the return
                                            // event once REQUEST_ADD_PICKUP comes back in
                                            // onActivityResult. The Australia/New Zealand branch
                                            // adds a single complete event instead.
                                            try {
                                                if (AvisApplication.isAustralianNewZealand()) {
                                                    Intent completeEvent = CalendarUtils.createCompleteEvent(ReservationOverviewActivity.this, reservation);
                                                    startActivity(completeEvent);
                                                } else {
                                                    Intent pickup = CalendarUtils.createPickup(ReservationOverviewActivity.this, reservation);
                                                    startActivityForResult(pickup, Constants.REQUEST_ADD_PICKUP);
                                                }
                                            } catch (Exception e) {
                                                // Any exception while building or starting the
                                                // calendar intent shows the share error instead.
                                                ActivityHelper.showAlert(ReservationOverviewActivity.this, R.string.share_err);
                                            }
                                            break;
                                    }
                                }
                            });
                } else {
                    builder.setItems(new String[]{getString(R.string.share_mail), getString(android.R.string.cancel)},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            Intent email = new Intent(Intent.ACTION_SEND);
                                            email.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_file), reservation.reservationId));
                                            email.putExtra(Intent.EXTRA_TEXT, reservation.shareText(ReservationOverviewActivity.this));
                                            email.setType("text/html");
                                            startActivity(Intent.createChooser(email, getString(R.string.cmd_action)));
                                            break;
                                    }
                                }
                            });
                }
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * When the pickup calendar insert returns, whatever its result code, the return event is
     * started next. Its own result is not handled, and a failure to build it is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REQUEST_ADD_PICKUP) {
            try {
                Intent returnEvent = CalendarUtils.createReturn(this, reservation);
                startActivityForResult(returnEvent, Constants.REQUEST_ADD_RETURN);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs on the worker thread. It issues a GET and hands the body stream to handleData, so the
     * progress dialog stays up until parsing ends. Any exception, including one thrown while
     * parsing, dismisses the dialog, logs, and shows the generic HTTP error. The finally block
     * shuts down the connection manager on every path.
     */
    private void handleHttpConnection(String url, int requestCode) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            DataInputStream dis = new DataInputStream(httpResponse.getEntity().getContent());
            handleData(dis, requestCode);
            progressDialog.dismiss();
        } catch (Exception e) {
            progressDialog.dismiss();
            Log.e(TAG, "handleHttpConnection", e);
            ActivityHelper.httpError(this);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Rate-limits requests per reservation with a timestamp in the default preferences, keyed by
     * the reservation id. A missing key reads 0, so the first call passes. It returns true and
     * stores the current time only when at least one full minute has passed. For example, a stored
     * time 59,000 ms ago gives mins 0, so it returns false and leaves the timestamp unchanged,
     * while 60,000 ms gives mins 1.
     */
    private boolean isRequestOutSideOfTimeBuffer() {
        boolean result = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long currentTime = prefs.getLong(reservation.reservationId, 0);
        long now = new Date().getTime();
        long val = now - currentTime;
        int mins = (int) (val / 60000);
        if (mins >= 1) {
            Editor editor = prefs.edit();
            editor.putLong(reservation.reservationId, now);
            editor.commit();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Queries by reservation id with the flag false and handles the reply as REQUEST_FILDO_CARS.
     */
    Runnable fildoRunnable = new Runnable() {
        public void run() {
            String url = URLUtils.fildoQueryURL(reservation.reservationId, false);
            handleHttpConnection(url, Constants.REQUEST_FILDO_CARS);
        }
    };

    /**
     * Started by doCancel's OK button; the cancel URL is built from the reservation id and the
     * last name.
     */
    Runnable cancelRunnable = new Runnable() {
        public void run() {
            String url = URLUtils.cancelURL(reservation.reservationId, reservation.lastName);
            handleHttpConnection(url, Constants.REQUEST_CANCEL);
        }
    };

    /**
     * The reply starts with a result byte. A value of 1 means success, followed by one skipped
     * byte and a packet-type byte; packet types other than 1 and 7 do nothing. Any other first
     * byte is followed by an error number written as a length-prefixed modified UTF-8 string.
     */
    private void handleData(DataInputStream dis, int requestCode) throws IOException {
        byte resultIndicator = dis.readByte();

        if (resultIndicator == 1) {
            dis.skip(1);

            byte packetType = dis.readByte();
            switch (packetType) {
                case 1:
                    // Toasts must be shown on the UI thread, hence runOnUiThread from this worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(ReservationOverviewActivity.this, getText(R.string.http_err_nomatch), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    break;

                // Packet type 7 marks the reservation as STATE_CANCELLED locally before closing the screen
                // with RESULT_OK.
                case 7:
                    // The database update runs on the worker thread before the UI thread sets the
                    // result and finishes.
                    AvisDatabase db = new AvisDatabase(this);
                    db.updateReservationState(reservation.reservationId, Reservation.STATE_CANCELLED);
                    db.close(); //after updating a reservation state and getting a success response from fildo, finish the activity

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                    break;
            }

        } else {
            // parseInt below throws on a non-numeric error number. That exception leaves
            // handleData and reaches handleHttpConnection's catch after the error alert has
            // already been requested.
            String errorNumber = dis.readUTF();
            String errorMessage = AvisApplication.errorMessage(errorNumber);
            ActivityHelper.showErrorAlert(this, errorMessage);
            // Only the no-cars error is sent to tracking.
            if (Integer.parseInt(errorNumber) == Constants.ERROR_FILDO_NO_CARS) {
                Tracking.track(Tracking.FILDO_TRACK_KEYS.NO_CAR);
            }

            // Error 1001 also marks the reservation as STATE_CANCELLED and sets RESULT_OK, but the screen
            // stays open so the error alert remains visible.
            if (Integer.parseInt(errorNumber) == Constants.ERROR_ALREADY_CANCELLED_OR_NOT_CANCELABLE) {

                AvisDatabase db = new AvisDatabase(this);
                db.updateReservationState(reservation.reservationId, Reservation.STATE_CANCELLED);
                db.close();

                // The result is set on the UI thread, and finish is not called.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                    }
                });
            }
        }
    }
}
