package com.selretec.avis.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.lorviren.android.ru.R;
import com.selretec.avis.model.Country;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.utils.Config;
import com.selretec.avis.utils.Constants;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application context and the state the screens share.
 */
public class AvisApplication extends Application {

    private static final String TAG = "Avis.AvisApplication";
    private static final String COUNTRY_FILE = "countries";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int[][] ERRORS = {
            { Constants.ERROR_ALREADY_CANCELLED_OR_NOT_CANCELABLE, R.string.cancel_err_fail },
            { Constants.ERROR_STATION_CLOSED, R.string.http_err_closed },
            { Constants.ERROR_AWD_INVALID, R.string.http_err_awdInvalid },
            { Constants.ERROR_TO_MANY_RESULTS, R.string.http_err_tomany },
            { Constants.ERROR_TIME_INVALID, R.string.http_err_timeInvalid },
            { Constants.ERROR_VERSION_INVALID, R.string.http_err_versionInvalid },
            { Constants.ERROR_TIME_TO_LONG, R.string.http_err_toLong },
            { Constants.ERROR_WIZARD_NAME_INVALID, R.string.http_err_wizardName },
            { Constants.ERROR_COST_CENTER_REQUIRED, R.string.http_err_costCenter },
            { Constants.ERROR_WIZARD_INVALID, R.string.http_err_wizardInvalid },
            { Constants.ERROR_STATION_INVALID, R.string.http_err_stationInvalid },
            { Constants.ERROR_CREDIT_CARD, R.string.http_err_wiz_credit_date },
            { Constants.ERROR_FREQUENT_FLYER_INVALID, R.string.flyer_invalid },
            { Constants.ERROR_COUPON_ERR, R.string.coupon_err },
            { Constants.ERROR_COUPON_MIN_DAYS_NOT_REACHED, R.string.coupon_err_minimum },
            { Constants.ERROR_COUPON_INVALID, R.string.coupon_err_effect },
            { Constants.ERROR_COUPON_EXPIRED, R.string.coupon_err_expired },
            { Constants.ERROR_COUPON_MAX_DAYS_EXCEEDED, R.string.coupon_err_maximum },
            { Constants.ERROR_COUPON_REJECTED, R.string.coupon_err_rejected },
            { Constants.ERROR_COUPON_WIZARD_NEEDED, R.string.coupon_err_wizard },
            { Constants.ERROR_COUPON_NOT_AVAILABLE, R.string.coupon_err_notavailable },
            { Constants.ERROR_CANCELLED, R.string.http_err_cancelled },
            { Constants.ERROR_RESERVATION_DATA_INVALID, R.string.http_err_reservation_invalid },
            { Constants.ERROR_MODIFY_NAME, R.string.http_err_modify_name },
            { Constants.ERROR_MODIFY_BUDGET, R.string.http_err_modify_budget },
            { Constants.ERROR_MODIFY_UNABLE, R.string.http_err_modify_unable },
            { Constants.ERROR_MODIFY_NOT_FOUND, R.string.http_err_modify_notfound },
            { Constants.ERROR_DICOUNT_NUMBER_RATE_CODE, R.string.http_err_discount },
            { Constants.ERROR_CREDITCARD_NOT_ACCEPTED, R.string.http_err_creditCardNotAccepted },
            { Constants.ERROR_ADVANCED_BOOKING_REQUIRED, R.string.http_err_advancedBooking },
            { Constants.ERROR_GPS_NOT_AVAILABLE, R.string.http_err_GPSNotAvailable },
            { Constants.ERROR_INTERNAL_ERROR, R.string.http_err_gen },
            { Constants.ERROR_FILDO, R.string.fildo_err },
            { Constants.ERROR_FILDO_NO_CARS, R.string.fildo_err_noCars },
            { Constants.ERROR_FILDO_IMPOSS, R.string.fildo_err_imposs } };
    private static Context context;
    private static MapView mapView;

    /** The extras offered with the last car offers. */
    public static List<Extra> extras;
    /** The reservation being changed, while a change runs through the booking screens. */
    public static Reservation reservationToModify;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * The text of a server error code; an unknown code gives the generic text.
     */
    public static String errorMessage(String code) {
        int text = R.string.http_err_gen;
        for (int[] error : ERRORS) {
            if (String.valueOf(error[0]).equals(code))
                text = error[1];
        }
        return context.getString(text);
    }

    /**
     * The currency of the offered extras, "" when there are none.
     */
    public static String getExtraCurrencyCode() {
        return extras == null || extras.isEmpty() ? "" : extras.get(0).getCurrencyCode();
    }

    /**
     * Scales the bitmap to fit into width x height, keeping its proportions; null stays null.
     */
    public static Bitmap scaleBitMap(Bitmap src, int width, int height) {
        if (src == null)
            return null;
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }

    /**
     * Density independent pixels to pixels.
     */
    public static int px(double dp) {
        return (int) Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isAustralianNewZealand() {
        String name = context.getPackageName();
        return name.endsWith(".au") || name.endsWith(".nz");
    }

    public static void saveCountryList(ArrayList<Country> countries) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(COUNTRY_FILE, Context.MODE_PRIVATE))) {
            out.writeObject(countries);
        } catch (Exception e) {
            Log.e(TAG, "saveCountryList", e);
        }
    }

    /**
     * The cached country list, or null when there is none or it is older than
     * Constants.MAX_AGE_OF_COUNTRY_FILE days; an old list is dropped.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Country> loadCountryList() {
        File file = context.getFileStreamPath(COUNTRY_FILE);
        if (System.currentTimeMillis() - file.lastModified() > Constants.MAX_AGE_OF_COUNTRY_FILE * DAY) {
            deleteCountryList();
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(COUNTRY_FILE))) {
            return (ArrayList<Country>) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "loadCountryList", e);
            return null;
        }
    }

    /**
     * True when the text holds a Cyrillic letter.
     */
    public static boolean isRussianCharacter(String text) {
        return text.matches("(?s).*\\p{IsCyrillic}.*");
    }

    /**
     * True when the text holds a Greek letter.
     */
    public static boolean isGreekCharacter(String text) {
        return text.matches("(?s).*\\p{IsGreek}.*");
    }

    /**
     * Drops the cached country list; nothing happens when there is none.
     */
    public static void deleteCountryList() {
        context.deleteFile(COUNTRY_FILE);
    }

    /**
     * Makes the map view of a map screen; a MapView lives only in its MapActivity.
     */
    public static void setMapView(Activity activity) {
        mapView = new MapView(activity, activity.getString(Config.DEBUG ? R.string.GoogleApiKey_DEBUG : R.string.GoogleApiKey_RELEASE));
    }

    public static MapView getMapView() {
        return mapView;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * The versionName of the manifest.
     */
    public static String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Fills the custom title, which the caller requested before setContentView.
     */
    public static void setTitle(Activity activity, String title) {
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_text);
        ((TextView) activity.findViewById(R.id.bar_title)).setText(title);
    }
}
