/*
 * Shows the stored reservations in a list sorted by pickup date, and styles each row by its state
 * and by whether its return date has passed. The data is loaded from AvisDatabase in onCreate and
 * loaded again when a reservation overview returns and after a context-menu delete. Each load
 * copies the map values into a list, sorts it with the activity as the Comparator, hands the list
 * to the adapter and then calls notifyDataSetChanged. The adapter reads getItem and getCount from
 * its own list field, so every setReservations call must be followed by a notify before the list
 * redraws.
 */
package com.selretec.avis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationListActivity;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.utils.Tracking;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the Comparator, so `this` can be passed to Collections.sort and rows
 * appear in ascending pickup-date order.
 */
public class ReservationListActivity extends OrientationListActivity implements Comparator<Reservation> {
    
    private static final String TAG = "Avis.ReservationListActivity";
    private static final int MENU_DELETE = 0;
    /**
     * This is the request code for opening a row's overview; onActivityResult reloads the list
     * whatever request or result code comes back.
     */
    public static final int REQUEST_REFRESH = 0;
    /**
     * The delete handler and onActivityResult both replace this adapter's list after reloading the
     * database.
     */
    private ReservationAdapter adapter;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.RESERVATION_LIST__ACTIVITY);
        // A custom title feature has to be requested before setContentView, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.reservation_list);
        AvisDatabase db = new AvisDatabase(this);
        // getReservations returns a map keyed by string, or null; null is shown as an empty list
        // with a short centred toast.
        HashMap<String, Reservation> reservations = db.getReservations();
        
        if (reservations != null) {
            // HashMap values carry no order, so they are copied into a list and sorted by pickup
            // date before display.
            ArrayList<Reservation> res = new ArrayList<Reservation>(reservations.values());
            Collections.sort(res, this);
            adapter = new ReservationAdapter(this, R.layout.reservation_list_item, res);
            setListAdapter(adapter);
        } else {
            setListAdapter(new ReservationAdapter(this, R.layout.reservation_list_item,
                    new ArrayList<Reservation>()));
            Toast toast = Toast.makeText(this, getText(R.string.empty), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Registering the list lets a row's long press, which calls openContextMenu, show the
        // delete item.
        registerForContextMenu(getListView());
        AvisApplication.setTitle(this, getString(R.string.start_4));
        db.close();
        // The find screen is started without asking for a result, so returning from it does not
        // trigger the reload in onActivityResult.
        findViewById(R.id.find_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent findReservation = new Intent(ReservationListActivity.this,
                        FindReservationActivity.class);
                startActivity(findReservation);
            }
        });
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The database is read again in full, and a null map becomes an empty list, so rows
        // changed or removed in the overview screen show up here.
        super.onActivityResult(requestCode, resultCode, data);
        AvisDatabase db = new AvisDatabase(this);
        HashMap<String, Reservation> reservations = db.getReservations();

        if (reservations != null) {
            ArrayList<Reservation> res = new ArrayList<Reservation>(reservations.values());
            Collections.sort(res, this);
            adapter.setReservations(res);
        } else {
            adapter.setReservations(new ArrayList<Reservation>());
        }
        adapter.notifyDataSetChanged();
        db.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Reservation lhs, Reservation rhs) {
        // A negative result puts lhs first, so a reservation picked up earlier sorts above a later
        // one.
        return lhs.pickupDate.compareTo(rhs.pickupDate);
    }
    



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
           // MENU_DELETE is the only item added, and it is the one onContextItemSelected handles.
           menu.add(0, MENU_DELETE, 0, R.string.cmd_delete);
       }
           
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
           case MENU_DELETE:
                   AdapterContextMenuInfo menuInfo;
                   try{
                       // For list views the menu info carries the position of the pressed row; any
                       // other type is logged and the selection is not handled.
                       menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
                   }catch(ClassCastException e){
                       Log.e(TAG, "bad menuInfo", e);
                       return false;
                   }
                   AvisDatabase bd = new AvisDatabase(this);
                   // The position indexes the adapter's current sorted list, which is the same
                   // order the rows are drawn in.
                   final Reservation res = adapter.getItem(menuInfo.position);
                   // After the delete the whole set is reloaded and sorted again, rather than
                   // removing one item from the list in memory.
                   bd.deleteReservation(res);
                   HashMap<String, Reservation> reservations = bd.getReservations();
                   // The reload gives null once the last reservation is gone: the list is emptied.
                   ArrayList<Reservation> res1 = reservations != null
                           ? new ArrayList<Reservation>(reservations.values()) : new ArrayList<Reservation>();
                   Collections.sort(res1, this);
                   adapter.setReservations(res1);
                   adapter.notifyDataSetChanged();
                   bd.close();
                   // falls through to the default handling
           default:
               return super.onContextItemSelected(item);
        }
       }

    private class ReservationAdapter extends ArrayAdapter<Reservation> {
    
        /**
         * Both formats use the default locale: a medium date style, and a short time style with
         * hours and minutes.
         */
        private final DateFormat dateFormat;
        private final DateFormat timeFormat;
        private final LayoutInflater inflater;
        /**
         * This list backs getItem and getCount. setReservations replaces only this field and not
         * the list passed to the superclass, which is why both methods are overridden.
         */
        private List<Reservation> reservations;
    
        public ReservationAdapter(final Context context, final int textViewResourceId, List<Reservation> objects) {
            super(context, textViewResourceId, objects);
            reservations = objects;
            inflater = LayoutInflater.from(context);
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        }

        public void setReservations(List<Reservation> res) {
            reservations = res;            
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public Reservation getItem(int position) {
            return reservations.get(position);
        }
    
        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return reservations.size();
        }
    
        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as it is, so every field and colour below must be set
            // again on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.reservation_list_item, null);
            }

            boolean needRedFont = false;
            final Reservation res = getItem(position);
            TextView dateField = (TextView) convertView.findViewById(R.id.res_list_date), 
                    line1 = (TextView) convertView.findViewById(R.id.res_list_1),
                            line2 = (TextView) convertView.findViewById(R.id.res_list_2),
                                    line3 = (TextView) convertView.findViewById(R.id.res_list_3);
            // The text is the weekday followed by a comma and a newline, then the medium date, a
            // newline and the short time, all placed into the reservation_date format string.
            dateField.setText(String.format(getString(R.string.reservation_date),
                    (new SimpleDateFormat("EEEE,\n")).format(res.pickupDate)
                            + dateFormat.format(res.pickupDate) + "\n" + timeFormat.format(res.pickupDate)));
            
            // state: 0 reserved, 1 cancelled, 2 checked in
            switch(res.state){
                case 1:
                    needRedFont = true;
                    line1.setText(R.string.reservation_cancelled);
                    break;
                case 0:
                    line1.setText(res.car.sippCodeDescription());
                    break;
                case 2:
                    line1.setText(R.string.reservation_checkedin);
                    break;
            }
            // If the return date is already past, the state text is overridden. A reserved booking
            // (state 0) that should have been returned yesterday shows as expired, a cancelled one
            // still shows as cancelled, and both are shown in red.
            if(res.returnDate.compareTo(new Date()) < 0){
                if(res.state == Reservation.STATE_CANCELLED)
                    line1.setText(R.string.reservation_cancelled);
                else
                    line1.setText(R.string.reservation_expired);
                needRedFont = true;
            }

            // The colour is set on every bind so that a recycled view that was red for an expired
            // row turns back to blue.
            line1.setTextColor(needRedFont ? getResources().getColor(R.color.avisRed) : getResources().getColor(R.color.blueText));

            line2.setText(String.format(getString(R.string.cars_example), res.car.getModel()));
            line3.setText(res.pickupStation.getStreet() + ",  " + res.pickupStation.getCity());
            
            // The listener is set again on each bind so it captures this row's reservation and not
            // that of the view's earlier position.
            convertView.setOnClickListener(new View.OnClickListener() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onClick(View v) {
                    final Intent overviewIntent = new Intent(ReservationListActivity.this,
                            ReservationOverviewActivity.class);
                    overviewIntent.putExtra("reservation", res);
                    // When the overview finishes, onActivityResult runs and refreshes the list
                    // from the database.
                    startActivityForResult(overviewIntent, REQUEST_REFRESH);
                }
            });
            
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Opening the context menu on the row view shows the delete item for it, and
                    // returning true consumes the long press.
                    openContextMenu(v);
                    return true;
                }
            });
            return convertView;
        }
    }

}
