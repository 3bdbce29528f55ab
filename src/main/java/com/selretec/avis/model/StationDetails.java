/*
 * Mutable bean for the details of one Station: e-mail, phone, an alternative phone, and two lists
 * of string-to-string maps for opening hours and holidays. The public HOLIDAY_* and HOURS_*
 * constants are key names; this class never reads or checks the maps itself. Setters store and
 * getters return the same list objects, so a caller that changes a returned list changes this
 * instance.
 */
package com.selretec.avis.model;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Model class for station details.
 */
public class StationDetails {

	private static final String TAG = "Avis.StationDetails";

	public static final String HOLIDAY_START = "hol_start";
	public static final String HOLIDAY_END   = "hol_end";
	public static final String HOLIDAY_NAME  = "hol_name";

	public static final String HOLIDAY_OPEN  = "hol_open";
	public static final String HOLIDAY_CLOSE = "hol_close";

	public static final String HOURS_OPEN_1  = "open1";
	public static final String HOURS_CLOSE_1 = "close1";
	public static final String HOURS_OPEN_2  = "open2";
	public static final String HOURS_CLOSE_2 = "close2";


	private Station			station;
	private String				eMail;
	private String				phone;
	private String				alternativePhone;
	/**
	 * Each element is one map of string keys to string values; order follows the LinkedList and is
	 * not sorted here.
	 */
	private LinkedList<HashMap<String, String>>	openingHours;
	private LinkedList<HashMap<String, String>> holidays;

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAlternativePhone() {
		return alternativePhone;
	}

	public void setAlternativePhone(String alternativePhone) {
		this.alternativePhone = alternativePhone;
	}

	public LinkedList<HashMap<String, String>> getOpeningHours() {
		return openingHours;
	}

	public void setOpeningHours(LinkedList<HashMap<String, String>> openingHours) {
		this.openingHours = openingHours;
	}

	public LinkedList<HashMap<String, String>> getHolidays() {
		return holidays;
	}

	public void setHolidays(LinkedList<HashMap<String, String>> holidays) {
		this.holidays = holidays;
	}

	@Override
	public String toString() {
		// The lists and their maps are printed through their own toString, so all stored entries
		// appear in the output.
		return "StationDetails [station=" + station + ", eMail=" + eMail
				+ ", phone=" + phone + ", alternativePhone="
				+ alternativePhone + ", openingHours=" + openingHours
				+ ", holidays=" + holidays + "]";
	}

}
