/*
 * Collects shared string keys and integer codes: preference keys, club identifiers, error codes,
 * request codes, a menu code and a reservation extra key, plus a few sizes and limits. Every field
 * holds a literal and the class has no behavior. Because primitive and string constants are
 * inlined into the classes that read them, changing a value needs those classes to be recompiled.
 */
package com.selretec.avis.utils;

/**
 * Generic application Constants
 */
public class Constants {
    // Preference
    public static final String PREF_NUM_SEARCH = "avis.search";
    /**
     * Every preference key except PREF_ACRA shares the "avis." prefix. The string itself is the
     * lookup identity, so renaming a key leaves any value kept under the old string unreachable
     * through the new one.
     */
    public static final String PREF_SHOW_HINT = "avis.showHint";
    public static final String PREF_WIZARD = "avis.wizard";
    public static final String PREF_FLYER_NUMBER = "avis.flyer.number";
    public static final String PREF_FLYER_PROGRAM = "avis.flyer.program";
    public static final String PREF_FLYER_ID = "avis.flyer.id";
    public static final String PREF_COUNTRY = "avis.country";
    public static final String PREF_PERIMETER = "avis.perimeter";
    public static final String PREF_CAR_CHOICE = "avis.carChoice";
    public static final String PREF_AWD = "avis.awd";
    public static final String PREF_CITY = "avis.city";
    public static final String PREF_STREET = "avis.street";
    public static final String PREF_ZIP_CODE = "avis.zip";
    public static final String PREF_PHONE = "avis.phone";
    public static final String PREF_FIRST_NAME = "avis.firstName";
    public static final String PREF_LAST_NAME = "avis.lastName";
    public static final String PREF_COST_CONTROL = "avis.costControl";
    public static final String PREF_COUPON = "avis.coupon";
    public static final String PREF_CLUB = "avis.club";

    public static final String PREF_FEEDBACK = "avis.feedback";
    public static final String PREF_SAVE_FAVORITE = "avis.saveFav";
    public static final String PREF_ACRA = "acra.enable";

    // Club
    public static final String CLUB_PRESIDENTS = "presidents";
    public static final String CLUB_BUSINESS = "business";
    public static final String CLUB_SENIOR = "senior";
    public static final String CLUB_MOUV = "mouv";
    public static final String CLUB_AZUR = "azur";

    // Error code
    public static final int ERROR_ALREADY_CANCELLED_OR_NOT_CANCELABLE = 1001;
    /**
     * The general error codes fill the range 1001 to 1032 with no gaps and no repeats. The FilDO
     * codes below start a separate range at 2000, so the two groups can be told apart by range
     * alone.
     */
    public static final int ERROR_STATION_CLOSED = 1002;
    public static final int ERROR_AWD_INVALID = 1003;
    public static final int ERROR_TO_MANY_RESULTS = 1004;
    public static final int ERROR_TIME_INVALID = 1005;
    public static final int ERROR_VERSION_INVALID = 1006;
    public static final int ERROR_TIME_TO_LONG = 1007;
    public static final int ERROR_WIZARD_NAME_INVALID = 1008;
    public static final int ERROR_COST_CENTER_REQUIRED = 1009;
    public static final int ERROR_WIZARD_INVALID = 1010;
    public static final int ERROR_STATION_INVALID = 1011;
    public static final int ERROR_CREDIT_CARD = 1012;
    public static final int ERROR_FREQUENT_FLYER_INVALID = 1013;
    public static final int ERROR_COUPON_ERR = 1014;
    public static final int ERROR_COUPON_MIN_DAYS_NOT_REACHED = 1015;
    public static final int ERROR_COUPON_INVALID = 1016;
    public static final int ERROR_COUPON_EXPIRED = 1017;
    public static final int ERROR_COUPON_MAX_DAYS_EXCEEDED = 1018;
    public static final int ERROR_COUPON_REJECTED = 1019;
    public static final int ERROR_COUPON_WIZARD_NEEDED = 1020;
    public static final int ERROR_COUPON_NOT_AVAILABLE = 1021;
    public static final int ERROR_CANCELLED = 1022;
    public static final int ERROR_RESERVATION_DATA_INVALID = 1023;
    public static final int ERROR_MODIFY_NAME = 1024;
    public static final int ERROR_MODIFY_BUDGET = 1025;
    public static final int ERROR_MODIFY_UNABLE = 1026;
    public static final int ERROR_MODIFY_NOT_FOUND = 1027;
    public static final int ERROR_DICOUNT_NUMBER_RATE_CODE = 1028;
    public static final int ERROR_CREDITCARD_NOT_ACCEPTED = 1029;
    public static final int ERROR_ADVANCED_BOOKING_REQUIRED = 1030;
    public static final int ERROR_GPS_NOT_AVAILABLE = 1031;
    public static final int ERROR_INTERNAL_ERROR = 1032;

    // FilDO error code
    public static final int ERROR_FILDO = 2000;
    public static final int ERROR_FILDO_NO_CARS = 2001;
    public static final int ERROR_FILDO_IMPOSS = 2002;

    // Request codes
    public static final int REQUEST_DEPARTURE_CODE_LIST = 100;
    public static final int REQUEST_DEPARTURE_STATION = 101;
    public static final int REQUEST_ARRIVAL_CODE_LIST = 102;
    public static final int REQUEST_ARRIVAL_STATION = 103;
    public static final int REQUEST_CARS = 104;
    public static final int REQUEST_BOTH_STATION = 104;
    public static final int REQUEST_CANCEL = 105;
    public static final int REQUEST_FILDO_CARS = 106;
    public static final int REQUEST_FREQUENT_FLYER = 107;
    public static final int REQUEST_ADD_PICKUP = 108;
    public static final int REQUEST_ADD_RETURN = 109;
    public static final int REQUEST_MODIFY = 110;
    public static final int REQUEST_CLUB = 120;

    // Menu codes
    public static final int COPY_DB_MENU = 100;

    // Reservation extra
    public static final String RESERVATION_KEY = "reservation";

	/**
	 * No units are stated for these numbers here; the code that reads them decides what they
	 * measure.
	 */
	public static final int PERIMTER_SEARCH_DELAY = 1000;
	public static final int CAR_IMAGE_WIDTH = 145;
	public static final int CAR_IMAGE_HEIGHT = 95;
	private static final String TAG = "Avis.Constants";
	
	public static final int TIME_BUFER = 1;
	public static final int MAX_AGE_OF_COUNTRY_FILE = 7;
	

}
