/*
 * Holds the data of one car reservation as public, serializable fields: the reservation id and
 * state, the customer's personal data, the pickup and return stations and dates, the car, and the
 * extras with their total amount, plus further fields for fildoCar, check-in, feedback and coupon
 * status. Two static helpers convert a reservation id between its dashed display form and its
 * plain form. shareText uses the display form when it builds a multi-line summary for sharing. For
 * that it reads the car, the stations and the localized labels from the given Context.
 */
package com.selretec.avis.model;

import android.content.Context;
import android.util.Log;

import com.lorviren.android.ru.R;
import com.selretec.avis.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Reservation implements Serializable {

	/**
	 * Java serialization checks this id, so changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2304869850561710523L;

	private static final String COUPON_DISCARDED_PREFIX = "@";

	private static final String TAG = "Avis.Reservation";

	public String  reservationId;
	public Date    dateOfReservation;

	public static final int STATE_ACTIVE    = 0;
	public static final int STATE_CANCELLED = 1;
	public static final int STATE_CHECKED_IN = 2;
	/**
	 * Holds one of the STATE_* values; shareText shows the reservation-ID label only for
	 * STATE_ACTIVE and the cancel-ID label for any other value, STATE_CHECKED_IN included.
	 */
	public int state;

	public String  firstName;
	public String  lastName;
	public String  street;
	public String  zipCode;
	public String  city;
	public String  phone;
	public static final String  DATE_OF_BIRTH = "1980-06-28";
	public String  dateOfBirth;

	public Date 	pickupDate;
	public Date 	returnDate;
	public Station  pickupStation;
	public Station  returnStation;
	public Car 		car;
	
	public ArrayList<Extra> extras;
	public double 	extrasAmount;
	
	public FildoCar fildoCar;
	public Date checkInDate;

	public boolean fildoActive;
	public int		fildoNotificationDelay;
	public int		fildoGuaranteeTime;

	public boolean feedBackStored;
	public int		evaluationDelay;

	public boolean couponDiscarded;


	// method to translate formated reservation id to displayable text
	public static String formatedReservationId(String input) {
		try {
			// Groups the first 11 characters as 4-4-2-1, so "ABCD1234XY5" becomes "ABCD-1234-XY-5"
			// and anything after index 10 is dropped; shorter or null input throws, is logged, and
			// is returned unchanged.
			input = String.format("%s-%s-%s-%s", input.substring(0, 4), input.substring(4, 8), input.substring(8, 10), input.substring(10, 11));
		} catch (Exception e) {
			Log.e(TAG, "formatedReservationId", e);
		}
		return input;
	}

	
	// reformat the reservation id for application use
	public static String simpleReservationId(String input) {
		if (input == null)
			return null;
		// Inverse of the display form: every dash is removed, so "ABCD-1234-XY-5" gives back
		// "ABCD1234XY5".
		return input.replace("-", "");
	}
	
	@Override
	public String toString() {
		
		return "Reservation [pickupStation=" + pickupStation
				+ ", returnStation=" + returnStation + ", pickupDate="
				+ pickupDate + ", returnDate=" + returnDate + ", car=" + car
				+ ", reservationId=" + reservationId + ", dateOfReservation="
				+ dateOfReservation + ", state=" + state + ", firstName="
				+ firstName + ", lastName=" + lastName + ", street=" + street
				+ ", zipCode=" + zipCode + ", city=" + city + ", phone="
				+ phone + ", dateOfBirth=" + dateOfBirth + ", extras=" + extras
				+ ", extrasAmount=" + extrasAmount + ", fildoCar=" + fildoCar
				+ ", checkInDate=" + checkInDate + ", fildoActive="
				+ fildoActive + ", fildoNotificationDelay="
				+ fildoNotificationDelay + ", fildoGuaranteeTime="
				+ fildoGuaranteeTime + ", feedBackStored=" + feedBackStored
				+ ", evaluationDelay=" + evaluationDelay + ", couponDiscarded="
				+ couponDiscarded + "]";
	}

	/**
	 * Needs car, pickupStation and returnStation to be non-null even when fildoCar is set, because
	 * the terms and station sections always read them.
	 */
	public String shareText(Context context) {

		StringBuilder sb = new StringBuilder();
		sb.append("------------------");

		sb.append("\n")
		.append(context.getString(R.string.reservation_summary)).append("\n")
		.append("\n")
		.append("\n");

		// With a fildoCar only its model line is written; otherwise the car's description, model
		// and rate with currency code fill this section.
		if (fildoCar!=null){
			sb.append(String.format(context.getString(R.string.car_example), fildoCar.getModel())).append("\n");
		}
		else{
			sb.append(car.getDescription()).append("\n")
			.append(String.format(context.getString(R.string.car_example), car.getModel())).append("\n")
			.append(String.format(context.getString(R.string.car_rate), car.getRate(), car.getCurrencyCode())).append("\n");
		}

		sb.append("\n").append("\n").append(context.getString(R.string.reservation_orderer)).append("\n")
		.append(context.getString(state == STATE_ACTIVE ? R.string.reservation_reservationID : R.string.reservation_cancelID)).append("\t").append("\t").append(formatedReservationId(reservationId)).append("\n")
		.append(context.getString(R.string.reservation_firstName)).append("\t").append("\t").append(firstName).append("\n")
		.append(context.getString(R.string.reservation_lastName)).append("\t").append("\t").append(lastName).append("\n");
		
		sb.append("\n").append("\n").append(context.getString(R.string.car_include)).append("\n");
		
		// Each included term goes on its own line behind a check mark character.
		for(String term : car.getTerms()) {
			sb.append("\u2713  ").append(term).append("\n");
		}
		
		
		sb.append("\n").append("\n").append(context.getString(R.string.car_reservation)).append("\n")
		.append(context.getString(R.string.search_pickup_station)).append(":").append("\t").append("\t").append(pickupStation.getName() + ", " + pickupStation.getStreet() + ", " +  pickupStation.getZipCode() + " " + pickupStation.getCity()).append("\n")
		.append(context.getString(R.string.search_pickup_date)).append(":").append("\t").append("\t").append(DateUtils.stationDate(pickupDate)).append("\n")
		.append(context.getString(R.string.search_delivery_station)).append(":").append("\t").append("\t").append(returnStation.getName() + ", " + returnStation.getStreet() + ", " +  returnStation.getZipCode() + " " + returnStation.getCity()).append("\n")
		.append(context.getString(R.string.search_delivery_date)).append(":").append("\t").append("\t").append(DateUtils.stationDate(returnDate)).append("\n");

		sb.append("\n").append("------------------");
		
		return sb.toString();
	}

	/**
	 * @return Always empty.
	 */
	public String getCoupon() {
		return "";
	}
	
	/**
	 * Does nothing.
	 */
	public void setCoupon(String coupon) {
	}

	
}
