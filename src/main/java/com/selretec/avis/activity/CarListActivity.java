/*
 * Lists the cars passed under CARS_KEY in their natural sort order, showing an image, description,
 * model and rate on each row. A segmented control narrows the list by size class. Filtering always
 * starts from a copy of the full list kept in the adapter, because publishing results clears and
 * refills the adapter's own list. Tapping a row stores that car in the shared Reservation and
 * opens the details screen with it.
 */
package com.selretec.avis.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationListActivity;
import com.selretec.avis.components.SegmentedControl;
import com.selretec.avis.model.Car;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.Tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarListActivity extends OrientationListActivity {
    public static final String CARS_KEY = "cars";

    private static final String TAG = "Avis.CarListActivity";

    private ListAdapter listAdapter;

    private Reservation res;

    /**
     * Comma-separated first letters of SIPP codes for each size class. The filter tests single
     * letters with contains, so the commas only separate them.
     */
    private static final String SMALL = "M,N,E,H";
    private static final String MEDIUM = "C,D,I,J,S,R";
    private static final String LARGE = "F,G,P,U,L,W,X,O";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.CAR_LIST_ACTIVITY);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.list_view);

        View search_box = findViewById(R.id.search_box);
        search_box.setVisibility(View.GONE);

        ListView listV = (ListView) findViewById(android.R.id.list);
        listV.setId(android.R.id.list);
        listV.setDivider(new ColorDrawable(Color.BLACK));
        listV.setDividerHeight(1);
        listV.setBackgroundResource(R.drawable.background_gradient);
        // A zero, fully transparent cache color hint lets the gradient background show while the
        // list scrolls.
        listV.setCacheColorHint(0);

        // Sorted in place before the adapter wraps it, so the backup copy and the unfiltered view
        // share this order.
        List<Car> cars = (List<Car>) getIntent().getExtras().getSerializable(CarListActivity.CARS_KEY);
        Collections.sort(cars);
        res = (Reservation) getIntent().getExtras().getSerializable("reservation");
        listAdapter = new ListAdapter(CarListActivity.this, R.layout.car_list_item, cars);
        setListAdapter(listAdapter);


        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.car_list_title);
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText(getString(R.string.cars_title));

        SegmentedControl segControl = (SegmentedControl) findViewById(R.id.segmentedControl1);

        segControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        listAdapter.getFilter().filter(SMALL);
                        break;
                    case R.id.radio2:
                        listAdapter.getFilter().filter(MEDIUM);
                        break;
                    case R.id.radio3:
                        listAdapter.getFilter().filter(LARGE);
                        break;

                    default:
                        // Any other checked id passes null, which the filter treats as no
                        // constraint, restoring the full list.
                        listAdapter.getFilter().filter(null);
                        break;
                }
            }
        });
    }


    private class ListAdapter extends ArrayAdapter<Car> {
        /**
         * Full car list copied at construction. ArrayAdapter keeps the passed list itself, and
         * clear() in publishResults empties it, so without this copy a second filter would start
         * from the previous result.
         */
        private final List<Car> backup;
        private CarFilter filter;
        class ViewHolder {
            TextView line1;
            TextView line2;
            TextView line3;
            ImageView img;
        }
        LayoutInflater inflater;
        private Context context;

        public ListAdapter(Context context, int textViewResourceId, List<Car> objects) {
            super(context, textViewResourceId, objects);

            inflater = LayoutInflater.from(context);
            this.context = context;
            backup = new ArrayList<Car>(objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.car_list_item, null);
                holder = new ViewHolder();
                holder.line1 = (TextView) convertView.findViewById(R.id.car_list_line1);
                holder.line2 = (TextView) convertView.findViewById(R.id.car_list_line2);
                holder.line3 = (TextView) convertView.findViewById(R.id.car_list_line3);
                holder.img = (ImageView) convertView.findViewById(R.id.car_list_img);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // Every field is rebound on each call, recycled or not, so a reused row keeps no data
            // from its old car.
            final Car car = getItem(position);

            // If building the description throws, the raw SIPP code is shown so the row still
            // renders.
            try {
                holder.line1.setText(car.sippCodeDescription());
            } catch (Exception e) {
                Log.e(TAG, "sippCodeDescription()", e);
                holder.line1.setText(car.getSippCode());
            }
            holder.line2.setText(String.format(CarListActivity.this.getString(R.string.cars_example), car.getModel()));
            holder.line3.setText(String.format(CarListActivity.this.getString(R.string.cars_rate), car.getRate(), car.getCurrencyCode()));

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int wt = displaymetrics.widthPixels;
            // The scale matches the details screen, a third of the screen width at CAR_IMAGE_HEIGHT.
            holder.img.setImageBitmap(AvisApplication.scaleBitMap(car.getImgBig(), wt/3, Constants.CAR_IMAGE_HEIGHT));

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // All rows share one Reservation; the tapped car is written into it before it
                    // goes into the intent, so the details screen gets the latest choice.
                    res.car = car;
                    Intent i = new Intent(context, CarDetailsActivity.class);
                    i.putExtra("reservation", res);


                    context.startActivity(i);
                }
            });
            return convertView;
        }


        @Override
        public Filter getFilter() {

            // Created lazily and reused, so every filter call goes through one CarFilter.
            if (filter == null)
                filter = new CarFilter();

            return filter;
        }

        private class CarFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults result = new FilterResults();

                // A null or empty constraint means show everything, and then the backup itself is
                // returned rather than a copy.
                if (constraint != null && constraint.toString().length() > 0) {
                    String con = (String) constraint;
                    ArrayList<Car> filt = new ArrayList<Car>();
                    ArrayList<Car> lItems = new ArrayList<Car>(backup);

                    synchronized (backup) {
                        java.util.Collections.copy(lItems, backup);
                    }

                    // keep cars whose SIPP category letter is in the constraint list
                    for (int i = 0, l = lItems.size(); i < l; i++) {

                        Car c = lItems.get(i);
                        // Only the first character is tested. A code starting with C is kept for
                        // MEDIUM, since that string contains C, and dropped for SMALL and LARGE.
                        if (con.contains(c.getSippCode().substring(0, 1)))
                            filt.add(c);
                    }

                    result.count = filt.size();
                    result.values = filt;
                } else {
                    synchronized (backup) {
                        result.values = backup;
                        result.count = backup.size();
                    }
                }

                return result;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                @SuppressWarnings("unchecked")
                ArrayList<Car> filtered = (ArrayList<Car>) results.values;
                // results.values may be the backup itself. Iterating it is unaffected because
                // clear() empties the adapter's list, not the backup.
                notifyDataSetChanged();
                clear();
                for (Car c : filtered)
                    add(c);

            }
        }
    }
}
