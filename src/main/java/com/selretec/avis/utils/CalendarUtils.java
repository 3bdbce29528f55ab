/*
 * Builds Intents that open the device calendar's event editor, prefilled from a Reservation: one
 * for the pickup, one for the return and one spanning the whole rental. Each Intent uses
 * ACTION_EDIT with the calendar event MIME type. It carries begin and end times in epoch
 * milliseconds, a title from string resources, and a location and description composed by the two
 * private helpers. The Reservation's dates must be non-null, since getTime is called on them
 * directly.
 */
package com.selretec.avis.utils;

import android.content.Context;
import android.content.Intent;

import com.lorviren.android.ru.R;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.model.Station;

public class CalendarUtils {
    private static final String TAG = "AvisBranch.CalendarUtils";
    private static final String INTENT_TYPE = "vnd.android.cursor.item/event";
    private static final String EVENT_ALL_DAY = "allDay";
    private static final String EVENT_BEGIN_TIME = "beginTime";
    private static final String EVENT_END_TIME = "endTime";
    private static final String EVENT_LOCATION = "eventLocation";
    private static final String EVENT_DESCRIPTION = "description";
    private static final String EVENT_TITLE = "title";
    private static final int EVENT_DURATION_DEFAULT = 15;
    private static final String NEW_LINE = " \n";
    private static final String SPACE = " ";

    public static Intent createPickup(Context ctx, Reservation res) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType(INTENT_TYPE);
        intent.putExtra(EVENT_BEGIN_TIME, res.pickupDate.getTime());
        intent.putExtra(EVENT_ALL_DAY, false);
        // The end is 15 minutes after the begin: 1000 * 60 * 15 = 900000 ms, computed as an int
        // and then added to the long timestamp.
        intent.putExtra(EVENT_END_TIME, res.pickupDate.getTime() + 1000 * 60 * EVENT_DURATION_DEFAULT);
        intent.putExtra(EVENT_TITLE, ctx.getString(R.string.event_pickup));
        intent.putExtra(EVENT_LOCATION, getLocation(res.pickupStation));
        intent.putExtra(EVENT_DESCRIPTION, getDescription(ctx, res));
        return intent;
    }

    public static Intent createReturn(Context ctx, Reservation res) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType(INTENT_TYPE);
        intent.putExtra(EVENT_BEGIN_TIME, res.returnDate.getTime());
        intent.putExtra(EVENT_ALL_DAY, false);
        intent.putExtra(EVENT_END_TIME, res.returnDate.getTime() + 1000 * 60 * EVENT_DURATION_DEFAULT);
        intent.putExtra(EVENT_TITLE, ctx.getString(R.string.event_return));
        intent.putExtra(EVENT_LOCATION, getLocation(res.returnStation));
        intent.putExtra(EVENT_DESCRIPTION, getDescription(ctx, res));
        return intent;
    }

    public static Intent createCompleteEvent(Context ctx, Reservation res) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType(INTENT_TYPE);
        intent.putExtra(EVENT_BEGIN_TIME, res.pickupDate.getTime());
        intent.putExtra(EVENT_ALL_DAY, false);
        // This event runs from pickup to return instead of having the fixed 15-minute length.
        intent.putExtra(EVENT_END_TIME, res.returnDate.getTime());
        intent.putExtra(EVENT_TITLE, ctx.getString(R.string.event_complete));
        // A single station address is shown when both station IDs match, ignoring case; otherwise
        // the text reads "pickup - return". Both stations and their IDs must be non-null here,
        // because getId is called before getLocation's null check can apply.
        intent.putExtra(EVENT_LOCATION,
                res.pickupStation.getId().equalsIgnoreCase(res.returnStation.getId())?
                        getLocation(res.pickupStation) :getLocation(res.pickupStation) + " - " + getLocation(res.returnStation));
        intent.putExtra(EVENT_DESCRIPTION, getDescription(ctx, res));
        return intent;
    }

    /**
     * Formats a station as its name, its street, then zip code and city on one line, with lines
     * joined by " \n". A null station gives an empty string.
     */
    private static String getLocation(Station station) {
        if (station == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(station.getName());
        sb.append(NEW_LINE).append(station.getStreet()).append(NEW_LINE).append(station.getZipCode()).append(SPACE).append(station.getCity());

        return sb.toString();
    }

    private static String getDescription(Context ctx, Reservation res) {
        StringBuilder sb = new StringBuilder(ctx.getString(R.string.reservation_reservationID));
        sb.append(NEW_LINE).append(Reservation.formatedReservationId(res.reservationId));
        // A reservation with a fildoCar lists only that car's model. Otherwise the car group (SIPP
        // code) and the example model are filled into their format strings, so res.car must then
        // be non-null.
        if (res.fildoCar != null) {
            sb.append(NEW_LINE).append(res.fildoCar.getModel());
        } else {
            sb.append(NEW_LINE).append(String.format(ctx.getString(R.string.car_group), res.car.getSippCode()));
            sb.append(NEW_LINE).append(String.format(ctx.getString(R.string.car_example), res.car.getModel()));
        }
        return sb.toString();
    }
}
