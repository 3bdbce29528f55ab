/*
 * Shows the booking form for a chosen car, collects the renter's contact data and sends the
 * reservation to the server. onCreate fills the form from SharedPreferences, draws the car, price,
 * extras and station summary, and wires the book button to doBooking. doBooking validates the
 * fields, writes them back to the same preference keys and copies them into the Reservation. It
 * then runs reservationRunnable on a background thread, which reads a binary reply. On success it
 * stores the reservation and goes to finishBooking. A cost-centre error instead asks for a value
 * and starts the same runnable again.
 */
package com.selretec.avis.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.AvisProgressDialog;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.components.TickLine;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.utils.ActivityHelper;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.DateUtils;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.Tracking;
import com.selretec.avis.utils.URLUtils;

import java.io.DataInputStream;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReservationDataActivity extends OrientationActivity implements TextView.OnEditorActionListener {

    /**
     * Log tag used for booking failures, validation failures and network errors.
     */
    private static final String TAG = "Avis.ReservationDataActivity";
    /**
     * Reservation passed in through the intent; this screen fills in the renter's data, and the
     * background request fills in the server id and booking time.
     */
    private Reservation res;
    /**
     * Shown by doBooking and by the cost-centre retry before the request thread starts; dismissed
     * from the request thread when it ends.
     */
    private AvisProgressDialog progressDialog;
    /**
     * Default preferences; the same "avis.*" keys pre-fill the form, are written by doBooking and
     * onEditorAction, and are read back into the reservation.
     */
    private SharedPreferences prefs;
    /**
     * Input fields, in the order onEditorAction moves focus through them; costControl is last and
     * hands focus to nothing.
     */
    private EditText firstName;
    private EditText lastName;
    private EditText street;
    private EditText zipCode;
    private EditText city;
    private EditText phone;
    private EditText costControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        super.onCreate(savedInstanceState);
        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.RESERVATION_DATA_ACTIVITY);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.reservation_summary2);
        AvisApplication.setTitle(this, getString(R.string.reservation_book));
        // The intent must carry a "reservation" extra; without extras this line throws before any
        // view is set up.
        res = (Reservation) getIntent().getExtras().get("reservation");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TextView lastName = (TextView) findViewById(R.id.lastName_label);
        TextView firstName = (TextView) findViewById(R.id.firstName_label);
        TextView street = (TextView) findViewById(R.id.address_label);
        TextView zip = (TextView) findViewById(R.id.zipCode_label);
        TextView city = (TextView) findViewById(R.id.city_label);
        TextView phone = (TextView) findViewById(R.id.phone_label);

        // A trailing "*" marks a required field. Street, zip and city are starred only when
        // "avis.wizard" is empty, matching the checks in validate.
        lastName.setText(lastName.getText() + "*");
        firstName.setText(firstName.getText() + "*");
        if (prefs.getString("avis.wizard","").length() == 0) {
            street.setText(street.getText() + "*");
            // The zip label is rebuilt from the string resource rather than from its current text,
            // unlike the other labels.
            zip.setText(getString(R.string.reservation_zip) + "*");
            city.setText(city.getText() + "*");
        }
        phone.setText(phone.getText() + "*");

        this.firstName = (EditText) findViewById(R.id.firstName);
        this.lastName = (EditText) findViewById(R.id.lastName);
        this.street = (EditText) findViewById(R.id.street);
        this.zipCode = (EditText) findViewById(R.id.zipCode);
        this.city = (EditText) findViewById(R.id.city);
        this.phone = (EditText) findViewById(R.id.phone);
        this.costControl = (EditText) findViewById(R.id.costControl);

        // firstName starts with TYPE_NULL, so focusing it on launch does not open a text keyboard.
        // The touch listener switches it to a text input type on the first touch and passes the
        // event on, and returning true consumes it.
        this.firstName.setInputType(InputType.TYPE_NULL);
        this.firstName.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ReservationDataActivity.this.firstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                ReservationDataActivity.this.firstName.onTouchEvent(event);
                return true;
            }
        });
        // Each field starts with the value last saved under its key, or empty on first use.
        this.firstName.setText(prefs.getString("avis.firstName", ""));
        this.lastName.setText(prefs.getString("avis.lastName", ""));
        this.street.setText(prefs.getString("avis.street", ""));
        this.zipCode.setText(prefs.getString("avis.zip", ""));
        this.city.setText(prefs.getString("avis.city", ""));
        this.phone.setText(prefs.getString("avis.phone", ""));
        this.costControl.setText(prefs.getString("avis.costControl", ""));
        // Every field shares the activity as editor-action listener, so onEditorAction tells them
        // apart by identity.
        this.firstName.setOnEditorActionListener(this);
        this.lastName.setOnEditorActionListener(this);
        this.street.setOnEditorActionListener(this);
        this.zipCode.setOnEditorActionListener(this);
        this.city.setOnEditorActionListener(this);
        this.phone.setOnEditorActionListener(this);
        this.costControl.setOnEditorActionListener(this);

        // Each field gets its own watcher holding that field, so the watcher can clear the right
        // one.
        this.firstName.addTextChangedListener(new MyTextWatcher(this.firstName));
        this.lastName.addTextChangedListener(new MyTextWatcher(this.lastName));
        this.street.addTextChangedListener(new MyTextWatcher(this.street));
        this.zipCode.addTextChangedListener(new MyTextWatcher(this.zipCode));
        this.city.addTextChangedListener(new MyTextWatcher(this.city));
        this.phone.addTextChangedListener(new MyTextWatcher(this.phone));
        this.costControl.addTextChangedListener(new MyTextWatcher(this.costControl));

        // Focus goes to firstName only when no saved first name exists; otherwise the layout's
        // default focus stays.
        if (this.firstName.getText().length() == 0) {
            this.firstName.requestFocus();
        }
        
        ImageView img = (ImageView) findViewById(R.id.car_details_img);
        img.setImageBitmap(res.car.getImgBig());
        
        TextView desc = (TextView) findViewById(R.id.car_details_desc);
        desc.setText(res.car.sippCodeDescription());
        
        TextView model = (TextView) findViewById(R.id.car_details_model);
        model.setText(String.format(getString(R.string.car_example), res.car.getModel()));

        ViewGroup includes = (ViewGroup) findViewById(R.id.includes_box);
        // Each term of the car becomes one TickLine row in the includes box, in list order.
        for (String term : res.car.getTerms()) {
            TickLine l = new TickLine(this);
            l.setText(term);
            includes.addView(l);
        }

        setupAmountAndExtras();
        setupRentalBox();

        final CheckBox cb = (CheckBox) findViewById(R.id.terms_checkBox);
        final TextView termsText = (TextView) findViewById(R.id.terms_text);

        Button next = (Button) findViewById(R.id.search_button);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // When a reservation is being modified, a confirmation dialog comes first. OK
                // copies that reservation's id into res before booking, and Cancel only closes the
                // dialog.
                if (AvisApplication.reservationToModify != null) {
                    Context ctx = ReservationDataActivity.this;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(R.string.res_modify));
                    builder.setMessage(String.format(getString(R.string.res_question), Reservation.formatedReservationId(AvisApplication.reservationToModify.reservationId)));
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            res.reservationId = AvisApplication.reservationToModify.reservationId;
                            ReservationDataActivity.this.doBooking();
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.cancel), null);
                    builder.create().show();
                }
                else {
                    ReservationDataActivity.this.doBooking();
                }
            }
        });

        // The whole terms label is underlined so it reads as a link; tapping it opens
        // TermsActivity, while acceptance itself is checked through the checkbox in validate.
        SpannableString content = new SpannableString(getString(R.string.reservation_tuc));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        termsText.setText(content);
        termsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent termsIntent = new Intent(ReservationDataActivity.this, TermsActivity.class);
                startActivity(termsIntent);
            }
        });
    }


    /**
     * Fills the price area. Guaranteed extras get a row with name and price, other chosen extras
     * go into one " / "-joined line, and the total is shown in one or two currencies.
     */
    private void setupAmountAndExtras() {
        TextView amount = (TextView) findViewById(R.id.textView12);

        // The format is formatted with the default locale, so for example rate 123.456 with "EUR"
        // shows "123.46 EUR" and the decimal separator follows the device locale.
        amount.setText(String.format("%1$.2f %2$s", res.car.getRate(), res.car.getCurrencyCode()));
        LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout3);

        // Rental length in days, used only to price per-day extras.
        int days = DateUtils.numberOfDays(res.pickupDate, res.returnDate);
        StringBuilder additionalExtras = new StringBuilder();

        if (AvisApplication.extras != null) {
            for (Extra extra : AvisApplication.extras) {
                // Only extras visible for this car with a quantity above zero are listed.
                if (Extra.isVisible(extra, res.car) && extra.getQuantity() > 0) {
                    if (!extra.isGuaranteed()) {
                        additionalExtras.append(" / " + extra.getName());
                    } else {
                        RelativeLayout relativeLayout = new RelativeLayout(this);
                        RelativeLayout.LayoutParams lParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lParams.setMargins(5, 0, 5, 0);
                        relativeLayout.setLayoutParams(lParams);

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(0, 5, 0, 0);

                        TextView tv1 = new TextView(this);
                        tv1.setLayoutParams(params1);
                        tv1.setText(extra.getName());
                        relativeLayout.addView(tv1);

                        TextView tv2 = new TextView(this);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(0, 5, 25, 0);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        tv2.setLayoutParams(params2);

                        if (extra.isPerDay()) {
                            // Per-day price is capped by maxPrice when maxPrice is positive. For
                            // example 5 days at 10.00 gives 50.00; with maxPrice 40.00 the cap
                            // applies, and quantity 2 shows 80.00. With maxPrice 0 no cap applies
                            // and 2 × 50.00 shows 100.00.
                            double p = days * extra.getPrice();

                            if (extra.getMaxPrice() > 0 && p > extra.getMaxPrice()) {
                                tv2.setText(String.format("%1$.2f %2$s", (extra.getQuantity() * extra.getMaxPrice()), extra.getCurrencyCode()));
                            } else {
                                tv2.setText(String.format("%1$.2f %2$s", (extra.getQuantity() * p), extra.getCurrencyCode()));
                            }
                        } else {
                            // A non-per-day extra is priced as quantity times unit price, whatever
                            // the rental length.
                            tv2.setText(String.format("%1$.2f %2$s", (extra.getQuantity() * extra.getPrice()), extra.getCurrencyCode()));
                        }
                        relativeLayout.addView(tv2);
                        l.addView(relativeLayout);
                    }
                }
            }
            // Removes the leading " / " before the first name, so " / A / B" becomes "A / B". On
            // an empty builder StringBuilder.delete clamps the end and removes nothing.
            additionalExtras.delete(0, 3);
        }

        TextView total = (TextView) findViewById(R.id.textView7);
        // If car and extras share a currency, one sum is shown. Otherwise a positive extras amount
        // is shown in brackets in its own currency, and zero extras show only the car rate.
        if (res.car.getCurrencyCode().equals(AvisApplication.getExtraCurrencyCode())) {
            total.setText(String.format("%1$.2f %2$s", (res.extrasAmount + res.car.getRate()), AvisApplication.getExtraCurrencyCode()));
        } else if (res.extrasAmount > 0) {
            total.setText(String.format("%1$.2f %2$s + (%3$.2f %4$s)", res.car.getRate(), res.car.getCurrencyCode(), res.extrasAmount, AvisApplication.getExtraCurrencyCode()));
        } else {
            total.setText(String.format("%1$.2f %2$s", res.car.getRate(), res.car.getCurrencyCode()));
        }

        // With no non-guaranteed extras the whole additional-extras block and its labels are
        // hidden; otherwise the joined names are shown in textView9.
        if (additionalExtras.length() == 0) {
            l = (LinearLayout) findViewById(R.id.linearLayout5);
            l.setVisibility(View.GONE);
            findViewById(R.id.textView8).setVisibility(View.GONE);
            findViewById(R.id.textView9).setVisibility(View.GONE);
            findViewById(R.id.textView10).setVisibility(View.GONE);
        } else {
            TextView textView9 = (TextView) findViewById(R.id.textView9);
            textView9.setText(additionalExtras);
        }
    }

    /**
     * Fills the pickup and return boxes with fixed labels, the station address as name, street and
     * "zip city" on three lines, and the dates formatted by DateUtils.stationDate.
     */
    private void setupRentalBox() {
        TextView resDepStationLable = (TextView) findViewById(R.id.res_dep_station_label);
        TextView resDepStation = (TextView) findViewById(R.id.res_dep_station);
        TextView resDepDateLabel = (TextView) findViewById(R.id.res_dep_date_label);
        TextView resDepDate = (TextView) findViewById(R.id.res_dep_date);
        TextView resArrStationLable = (TextView) findViewById(R.id.res_arr_station_label);

        TextView resArrStation = (TextView) findViewById(R.id.res_arr_station);
        TextView resArrDateLabel = (TextView) findViewById(R.id.res_arr_date_label);
        TextView resArrDate = (TextView) findViewById(R.id.res_arr_date);

        resDepStationLable.setText(R.string.car_pickup_station);
        resDepDateLabel.setText(R.string.car_pickup_date);
        resArrStationLable.setText(R.string.car_delivery_station);
        resArrDateLabel.setText(R.string.car_delivery_date);


        resDepStation.setText(res.pickupStation.getName() + "\n" + res.pickupStation.getStreet() + "\n" + res.pickupStation.getZipCode() +
                              " " + res.pickupStation.getCity());
        resDepDate.setText(DateUtils.stationDate(res.pickupDate));
        resArrStation.setText(res.returnStation.getName() + "\n" + res.returnStation.getStreet() + "\n" + res.returnStation.getZipCode() +
                              " " + res.returnStation.getCity());
        resArrDate.setText(DateUtils.stationDate(res.returnDate));
    }

    /**
     * Runs on the UI thread after a successful booking. HomeScreen starts first with CLEAR_TOP, so
     * activities above it are dropped. The overview then opens on top with isAfterReservation set,
     * so going back from the overview lands on the home screen.
     */
    private void finishBooking() {
        Toast.makeText(ReservationDataActivity.this, R.string.reservation_succ, Toast.LENGTH_LONG).show();
        Intent homeIntent = new Intent(ReservationDataActivity.this, HomeScreen.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(homeIntent);
        Intent overviewIntent = new Intent(ReservationDataActivity.this, ReservationOverviewActivity.class);
        overviewIntent.putExtra("reservation", res);
        overviewIntent.putExtra("isAfterReservation", true);
        startActivity(overviewIntent);
        ReservationDataActivity.this.finish();
    }

    /**
     * Runs on a worker thread started by doBooking or by the cost-centre retry. It reads the reply
     * as a status byte, one skipped byte and a type byte, and moves every view change onto the UI
     * thread.
     */
    private final Runnable reservationRunnable = new Runnable() {

        public void run() {
            HttpClient client = new DefaultHttpClient();
            try {
                HttpGet get = new HttpGet(URLUtils.reservationURL(res));
                HttpResponse response = client.execute(get);

                DataInputStream dis = new DataInputStream(response.getEntity().getContent());
                byte isOK = dis.readByte();
                // Status 1 means success. Type 1 is an empty result and only logs. Type 6 carries
                // a parsed reservation; any other type falls through with no action besides
                // closing the dialog.
                if (isOK == 1) {
                    dis.skip(1);
                    byte responseType = dis.readByte();

                    switch (responseType) {
                    case 1:
                        Log.w(TAG, "Reservation result is empty");
                        break;
                    case 6:
                        // This local array shadows the res field, which is why the field is
                        // reached through ReservationDataActivity.this.res below.
                        String[] res = ParseUtils.parseReservation(dis);
                        // Element 1 holds the reservation id. An empty id neither saves nor
                        // navigates, and the user stays on the form once the dialog closes.
                        if (res[1].length() > 0) {
                            ReservationDataActivity.this.res.reservationId = res[1];
                            ReservationDataActivity.this.res.dateOfReservation = new Date();
                            PreferenceManager.getDefaultSharedPreferences(ReservationDataActivity.this);
                            // The booked reservation is stored locally, and the pending
                            // modification is cleared so the next booking does not ask about it
                            // again.
                            AvisDatabase db = new AvisDatabase(ReservationDataActivity.this);
                            db.saveReservation(ReservationDataActivity.this.res);
                            db.close();
                            AvisApplication.reservationToModify = null;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    finishBooking();
                                }
                            });
                        }
                        break;
                    }
                } else {
                    // A non-1 status is followed by an error code string, which AvisApplication
                    // maps to a message shown on the UI thread.
                    String code = dis.readUTF();
                    final String msg = AvisApplication.errorMessage(code);

                    runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The error code is parsed as an integer. ERROR_COST_CENTER_REQUIRED asks the user for
							// a cost control value instead of showing the generic error.
							if (Integer.parseInt(code) == Constants.ERROR_COST_CENTER_REQUIRED) {
		                        progressDialog.dismiss();
		                        final EditText edit = new EditText(ReservationDataActivity.this);
		                    	edit.setMaxLines(1);
		                		new AlertDialog.Builder(ReservationDataActivity.this)
		                		.setMessage(R.string.http_err_costCenter).setTitle(R.string.error).setIcon(android.R.drawable.ic_dialog_alert)
		                		.setCancelable(true).setView(edit)
		                		.setPositiveButton(ReservationDataActivity.this.getString(android.R.string.ok), new DialogInterface.OnClickListener()
		                		{
		                			public void onClick(DialogInterface dialog, int id)
		                			{
		    	                    	// The entered cost-centre value replaces the saved
		    	                    	// "avis.costControl", a new progress dialog opens and the
		    	                    	// same runnable starts again on a new thread.
		    	                    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ReservationDataActivity.this);
		    	                    	SharedPreferences.Editor editor = sp.edit();
		    	                        editor.putString("avis.costControl", edit.getText().toString());
		    	                        editor.commit();
		                                progressDialog = AvisProgressDialog.show(ReservationDataActivity.this, ReservationDataActivity.this.getText(R.string.http_rec));
		                                new Thread(reservationRunnable).start();
		                			}
		                		})
		                		.setNegativeButton(ReservationDataActivity.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		                		{
		                			// Cancel leaves the form as it is; the progress dialog was
		                			// already dismissed above.
		                			public void onClick(DialogInterface dialog, int id)
		                			{
		                			}
		                		}).create().show();
		                    } else {
		                    	ActivityHelper.showErrorAlert(ReservationDataActivity.this, msg);
		                    }
						}
					});
                }

                // Reached after success, the empty and unknown types and the error branch alike,
                // so the dialog closes in every non-exception case.
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
                Log.e(TAG, "handleHttpConnection", e);
                ActivityHelper.httpError(ReservationDataActivity.this);
            } finally {
                // The connection manager is shut down whether the request succeeded or threw.
                client.getConnectionManager().shutdown();
            }
        }
    };

    /**
     * Checks fields in a fixed order and shows an alert only for the first failure: last name,
     * first name, then street, zip and city (only when "avis.wizard" is empty), then phone, then
     * the terms checkbox. It returns true only when every check passes.
     */
    private boolean validate() {
        boolean passed = false;
        if (this.lastName.getText().length() == 0) {
            ActivityHelper.showAlert(this, R.string.reservation_err_person_last);
        } else if (this.firstName.getText().length() == 0) {
            ActivityHelper.showAlert(this, R.string.reservation_err_person_given);
        } else if (this.prefs.getString("avis.wizard","").length() == 0 && this.street.getText().length() == 0) {
                ActivityHelper.showAlert(this, R.string.reservation_err_street);
        } else if (this.prefs.getString("avis.wizard","").length() == 0 && this.zipCode.getText().length() == 0) {
                ActivityHelper.showAlert(this, R.string.reservation_err_zip);
        } else if (this.prefs.getString("avis.wizard","").length() == 0 && this.city.getText().length() == 0) {
                ActivityHelper.showAlert(this, R.string.reservation_err_city);
        } else if (this.phone.getText().length() == 0) {
            ActivityHelper.showAlert(this, R.string.reservation_err_phone);
        } else {
            CheckBox cb = (CheckBox) findViewById(R.id.terms_checkBox);
            if (!cb.isChecked()) {
                ActivityHelper.showAlert(this, R.string.reservation_err_tuc);
            } else {
                // On success AvisApplication.extras is narrowed to extras visible for this car.
                // The list is replaced only when at least one was dropped, so an unchanged list
                // keeps its identity.
                if (AvisApplication.extras != null) {
                    LinkedList<Extra> copy = new LinkedList<Extra>();
                    for (Extra ex : AvisApplication.extras) {
                        if (Extra.isVisible(ex, res.car)) {
                            copy.add(ex);
                        }
                    }

                    if (copy.size() != AvisApplication.extras.size()) {
                        AvisApplication.extras = new LinkedList<Extra>(copy);
                    }
                }

                passed = true;
            }
        }

        return passed;
    }

    /**
     * Saves the trimmed fields to preferences and reads them back into the reservation, so res
     * receives trimmed values. costControl is saved but not copied into res. The progress dialog
     * opens before the request thread starts, because the thread dismisses it.
     */
    public void doBooking() {
        if (validate()) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString("avis.firstName", this.firstName.getText().toString().trim());
            editor.putString("avis.lastName", this.lastName.getText().toString().trim());
            editor.putString("avis.street", this.street.getText().toString().trim());
            editor.putString("avis.zip", this.zipCode.getText().toString().trim());
            editor.putString("avis.city", this.city.getText().toString().trim());
            editor.putString("avis.phone", this.phone.getText().toString().trim());
            editor.putString("avis.costControl", this.costControl.getText().toString().trim());
            editor.commit();
            this.res.firstName = this.prefs.getString("avis.firstName", "");
            this.res.lastName = this.prefs.getString("avis.lastName", "");

            this.res.street = this.prefs.getString("avis.street", "");
            this.res.zipCode = this.prefs.getString("avis.zip", "");
            this.res.city = this.prefs.getString("avis.city", "");
            this.res.phone = prefs.getString("avis.phone", "");

            this.res.dateOfBirth = "1980-06-28"; // fixed placeholder date of birth
            this.progressDialog = AvisProgressDialog.show(this, getText(R.string.http_rec));
            new Thread(reservationRunnable).start();
        } else {
            Log.e(TAG, "Invalid user data!");
        }
    }

    /**
     * Handles Enter or an IME action on any field; a null event comes from an IME action, and
     * ACTION_DOWN comes from a hardware key. It saves that field's trimmed text and moves focus to
     * the next field. Key-up events return false, so each press is handled once.
     */
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            SharedPreferences.Editor editor = this.prefs.edit();
            if (v == firstName) {
                editor.putString("avis.firstName", this.firstName.getText().toString().trim());
                lastName.requestFocus();
            } else if (v == lastName) {
                editor.putString("avis.lastName", this.lastName.getText().toString().trim());
                street.requestFocus();
            } else if (v == street) {
                editor.putString("avis.street", this.street.getText().toString().trim());
                zipCode.requestFocus();
            } else if (v == zipCode) {
                editor.putString("avis.zip", this.zipCode.getText().toString().trim());
                city.requestFocus();
            } else if (v == city) {
                editor.putString("avis.city", this.city.getText().toString().trim());
                phone.requestFocus();
            } else if (v == phone) {
                editor.putString("avis.phone", this.phone.getText().toString().trim());
                costControl.requestFocus();
            } else if (v == costControl) {
                editor.putString("avis.costControl", this.costControl.getText().toString().trim());
            }

            editor.commit();

            // The keyCode argument here carries the IME action id; Done or IME_NULL also hides the
            // soft keyboard.
            if (keyCode == EditorInfo.IME_ACTION_DONE || keyCode == EditorInfo.IME_NULL) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            return true;
        }

        return false;
    }

    /**
     * Watches one field and clears it when either AvisApplication character check reports its
     * text, then shows a character-error alert.
     */
    private class MyTextWatcher implements TextWatcher {

        private final EditText edit;

        public MyTextWatcher(EditText edittext) {
            this.edit = edittext;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (AvisApplication.isRussianCharacter(s.toString()) || AvisApplication.isGreekCharacter(s.toString())) {
                    // Clearing the text fires onTextChanged again with empty text. The throw jumps
                    // straight to the alert, so an exception from the checks themselves shows the
                    // same alert.
                    edit.setText("");
                    throw new Exception();
                }
            }
            catch (Exception e) {
                ActivityHelper.showAlert(ReservationDataActivity.this, R.string.http_err_character);
            }
        }
    }
}
