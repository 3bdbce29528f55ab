/*
 * Shows one car from the Reservation passed under the "reservation" extra: its scaled image,
 * equipment icons, description, model, rate and included terms, a collapsible list of equipment
 * lines, and the pickup and return stations and dates. The Next button forwards the same
 * Reservation. It goes to the extras list when at least one loaded extra applies to the car, and
 * otherwise straight to the reservation data screen. addEquipment fills the collapsible box, and a
 * button toggles that box while its icon follows the equipmentVisible flag.
 */
package com.selretec.avis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.EquipmentIcons;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.components.TickLine;
import com.selretec.avis.model.Car;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.DateUtils;
import com.selretec.avis.utils.Tracking;

import java.util.LinkedList;

public class CarDetailsActivity extends OrientationActivity {
    public static final String CAR_KEY = "car";
    public static final String CAR_IMAGE_KEY = "car.img";
    private static final String TAG = "Avis.CarDetailsActivity";

    private Reservation res;
    private ImageView img;
    private Button showEquipment;
    /**
     * False at creation; the click handler flips it before applying it, so the first press shows
     * the box and sets the up icon.
     */
    private boolean equipmentVisible;
    private ViewGroup includes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.CAR_DETAIL_ACTIVITY);
        // The caller must supply a Reservation with its car already set; CarListActivity assigns
        // res.car before starting this screen.
        res = (Reservation) getIntent().getExtras().get("reservation");
        final Car car = res.car;

        // A custom title needs the feature requested before setContentView and its layout set
        // after it, hence the split around the content call.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.car_details);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.search_title);

        img = (ImageView) findViewById(R.id.car_details_img);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int wt = displaymetrics.widthPixels;
        // The image gets a third of the screen width at the fixed CAR_IMAGE_HEIGHT, so a
        // 1080-pixel-wide display asks for 360 pixels.
        img.setImageBitmap(AvisApplication.scaleBitMap(car.getImgBig(), wt/3, Constants.CAR_IMAGE_HEIGHT));

        EquipmentIcons equip = (EquipmentIcons) findViewById(R.id.equip);

        equip.set(car);

        TextView desc = (TextView) findViewById(R.id.car_details_desc);
        desc.setText(car.sippCodeDescription());


        TextView model = (TextView) findViewById(R.id.car_details_model);
        model.setText(String.format(getString(R.string.car_example), car.getModel()));


        TextView price = (TextView) findViewById(R.id.car_details_price);


        // The car_rate format string takes the rate first and the currency code second.
        price.setText(String.format(getString(R.string.car_rate), car.getRate(), car.getCurrencyCode()));

        /*********************************Equipment*********************************/
        equipment = (ViewGroup) findViewById(R.id.details_box);

        addEquipment(equipment, car);

        /*********************************Search Terms & Conditions*********************************/

        includes = (ViewGroup) findViewById(R.id.includes_box);
        // Adds one tick line per term string, in list order.
        for (String term : car.getTerms()) {
            TickLine line = new TickLine(CarDetailsActivity.this);
            line.setText(term);
            includes.addView(line);
        }

        /*********************************Show Rent Details*********************************/

        showEquipment = (Button) findViewById(R.id.button1);

        showEquipment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                equipmentVisible = !equipmentVisible;
                showEquipment.setBackgroundResource((equipmentVisible) ? R.drawable.up : R.drawable.down);
                // Looks the box up again instead of using the equipment field; both refer to
                // details_box.
                findViewById(R.id.details_box).setVisibility((!equipmentVisible) ? View.GONE : View.VISIBLE);

            }
        });

        /**
         * Reservation Block
         */
        TextView resTitle = (TextView) findViewById(R.id.res_title);

        TextView resDepStationLable = (TextView) findViewById(R.id.res_dep_station_label);
        TextView resDepStation = (TextView) findViewById(R.id.res_dep_station);

        TextView resDepDateLabel = (TextView) findViewById(R.id.res_dep_date_label);
        TextView resDepDate = (TextView) findViewById(R.id.res_dep_date);

        TextView resArrStationLable = (TextView) findViewById(R.id.res_arr_station_label);
        TextView resArrStation = (TextView) findViewById(R.id.res_arr_station);

        TextView resArrDateLabel = (TextView) findViewById(R.id.res_arr_date_label);
        TextView resArrDate = (TextView) findViewById(R.id.res_arr_date);

        resTitle.setText(R.string.car_reservation);
        resDepStationLable.setText(R.string.car_pickup_station);
        resDepDateLabel.setText(R.string.car_pickup_date);
        resArrStationLable.setText(R.string.car_delivery_station);
        resArrDateLabel.setText(R.string.car_delivery_date);

        // Three lines: the station name, the street, then the postcode and city separated by a
        // space. The return station below uses the same pattern.
        resDepStation.setText(res.pickupStation.getName() + "\n" + res.pickupStation.getStreet() + "\n" + res.pickupStation.getZipCode() + " " + res.pickupStation.getCity());
        resDepDate.setText(DateUtils.stationDate(res.pickupDate));

        resArrStation.setText(res.returnStation.getName() + "\n" + res.returnStation.getStreet() + "\n" + res.returnStation.getZipCode() + " " + res.returnStation.getCity());
        resArrDate.setText(DateUtils.stationDate(res.returnDate));

        /**
         * Next button
         */

        Button next = (Button) findViewById(R.id.search_button);
        next.setEnabled(true);
        next.setText(R.string.cmd_next);


        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Show the extras screen only if some extra applies to the chosen car
                LinkedList<Extra> filteredList = new LinkedList<Extra>();
                if (AvisApplication.extras != null) {
                    for (Extra c : AvisApplication.extras) {
                        if (Extra.isVisible(c, res.car))
                            filteredList.add(c);
                    }
                }
                // An empty filtered list, including when no extras are loaded at all, skips the
                // extras screen. Both targets receive the same Reservation under the same key.
                if (filteredList.size() > 0) {
                    Intent extrasIntent = new Intent(CarDetailsActivity.this, ExtraListActivity.class);
                    extrasIntent.putExtra("reservation", res);
                    startActivity(extrasIntent);

                } else {
                    Intent dataIntent = new Intent(CarDetailsActivity.this, ReservationDataActivity.class);
                    dataIntent.putExtra("reservation", res);
                    startActivity(dataIntent);
                }


            }
        });
    }

    /**
     * Adds one text row for each feature the car has, with 10 units of side margin converted by
     * AvisApplication.px. Every row is inserted at index 1, so the child at index 0 stays first
     * and the rows end up in reverse order of the checks. For a car with A/C and ABS, ABS is added
     * second and shows above A/C, and a navigation row would sit at the top.
     */
    private void addEquipment(ViewGroup parent, Car car) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AvisApplication.px(10.0), 0, AvisApplication.px(10.0), 0);

        if (car.isSunRoof()) {
            TextView equip = new TextView(CarDetailsActivity.this);
            equip.setText(R.string.car_sunRoof);
            parent.addView(equip, 1, params);

        }

        if (car.isAc()) {
            TextView equip = new TextView(CarDetailsActivity.this);
            equip.setText(R.string.car_ac);
            parent.addView(equip, 1, params);
        }

        if (car.isAbs()) {
            TextView equip = new TextView(CarDetailsActivity.this);
            equip.setText(R.string.car_abs);
            parent.addView(equip, 1, params);
        }

        if (car.isRadio()) {
            TextView equip = new TextView(CarDetailsActivity.this);
            equip.setText(R.string.car_radio);
            parent.addView(equip, 1, params);
        }

        // A negative airbag type adds no row; 0, 1 and 2 select the driver, passenger or both
        // label.
        if (car.airbagType() >= 0) {
            TextView equip = new TextView(CarDetailsActivity.this);
            switch (car.airbagType()) {
                case 0:
                    equip.setText(R.string.car_airbag_driver);
                    break;
                case 1:
                    equip.setText(R.string.car_airbag_passenger);
                    break;
                case 2:
                    equip.setText(R.string.car_airbag_both);
                    break;
                default:
                    break;
            }
            parent.addView(equip, 1, params);

        }


        if (car.isElectricWindows()) {
            TextView equip = new TextView(CarDetailsActivity.this);
            equip.setText(R.string.car_window);
            parent.addView(equip, 1, params);
        }

        if (car.isFourWheelDrive()) {
            TextView equip = new TextView(CarDetailsActivity.this);
            equip.setText(R.string.car_4WD);
            parent.addView(equip, 1, params);
        }

        // Navigation is not a Car flag here; it is inferred from the model text, and the match is
        // case-sensitive.
        if (car.getModel().contains("Navigation")) {
            TextView equip = new TextView(CarDetailsActivity.this);
            equip.setText(R.string.car_navi);
            parent.addView(equip, 1, params);
        }
    }

    /**
     * Assigned to details_box in onCreate and used there only to pass to addEquipment.
     */
    private ViewGroup equipment;
}
