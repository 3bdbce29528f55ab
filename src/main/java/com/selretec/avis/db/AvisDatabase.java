package com.selretec.avis.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;

import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.model.Car;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.FildoCar;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.model.Station;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class AvisDatabase {

	private static final String TAG = "Avis.AvisDatabase";
	
	private static final String SEPARATOR = "|";

	private AvisDBHelper dbManager;
	
	private SQLiteDatabase db;
	
	
	/**
	 * Shared by every instance and replaced each time the constructor runs. SimpleDateFormat is
	 * not thread-safe, so concurrent formatting or parsing can corrupt results. The Z offset keeps
	 * stored times comparable across time zones.
	 */
	private static SimpleDateFormat sdf;

	public AvisDatabase(Context ctx) {
		// Each instance has its own helper, so close() on one leaves the others open.
		dbManager = new AvisDBHelper(ctx);
		db = dbManager.getWritableDatabase();
	    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
	}
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Database utils	
	 * ---------------------------------------------------------------------------------------------
	 */ 	
	
	private static String formatDBDate(Date date) {
		return sdf.format(date);
	}

	private static Date parseDBDate(String date) throws ParseException {
		return sdf.parse(date);
	}	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Reservation methods	
	 * ---------------------------------------------------------------------------------------------
	 */		
	
	/**
	 * Saves a {@link Reservation} to the data base.
	 * @param res   the reservation to save
	 * @return {@code true} if the saving was successful. <br> 
	 * 		   {@code false} if there was a problem during the save process
	 */
	public boolean saveReservation(Reservation res) {
		boolean saved = false;
		try {
			// An existing reservation with the same id is removed first, together with its
			// stations, car, extras and image, so the insert below replaces it rather than adding
			// a second row. The reservation passed in has to carry the stored row ids of its
			// stations and car, because deleteReservation deletes by those ids.
			if (reservationExists(res.reservationId)) {
				Log.d(TAG, "Try to deleting existing reservation with id: "+res.reservationId);
				deleteReservation(res);
			}

			ContentValues cv = new ContentValues();
			cv.put(ReservationColumns.ID, res.reservationId);
			cv.put(ReservationColumns.LAST_NAME, res.lastName);
			cv.put(ReservationColumns.FIRST_NAME, res.firstName);
			cv.put(ReservationColumns.DOB, res.dateOfBirth);
			cv.put(ReservationColumns.STREET, res.street);
			cv.put(ReservationColumns.ZIPCODE, res.zipCode);
			cv.put(ReservationColumns.CITY, res.city);
			cv.put(ReservationColumns.PHONE, res.phone);
			cv.put(ReservationColumns.PICKUP_DATE, formatDBDate(res.pickupDate));
			cv.put(ReservationColumns.RETURN_DATE, formatDBDate(res.returnDate));
			cv.put(ReservationColumns.DATE, formatDBDate(res.dateOfReservation));
			// save pickup station first, because in the returned value is the ID of the DB entry needed
			long pickupStationId = saveStation(res.pickupStation);
			cv.put(ReservationColumns.PICKUP_STATION, pickupStationId);
			// save return station
			long returnStationId = saveStation(res.returnStation);
			cv.put(ReservationColumns.RETURN_STATION, returnStationId);
			long carId = saveCar(res.car);
			cv.put(ReservationColumns.CAR, carId);
			// A station or car row that could not be stored leaves the reservation unsaved.
			if (pickupStationId == -1 || returnStationId == -1 || carId == -1)
				return false;
			cv.put(ReservationColumns.CANCELLED, 0);
			// insertOrThrow throws on failure instead of returning -1, so the id check below only
			// guards a -1 that never comes from this call. A failed insert skips the image and the
			// extras and lands in the catch block, which returns false. Stations and car rows
			// written before this point stay in the database when this happens, as they do when a
			// station or car fails above.
			long id = db.insertOrThrow(ReservationColumns.TABLE_NAME, null, cv);

			// save the car image
			if (id != -1) { // save image only if the reservation is saved
				saveImage(res.reservationId, res.car.getBytesImgBig());
			}
						
			// save extras if there are any
			if(AvisApplication.extras != null){
				ArrayList<Extra> extras = new ArrayList<Extra>(AvisApplication.extras);
				saveExtras(res.reservationId, extras);
			}
			
			saved = true;
		} catch (Exception e) {
			Log.e(TAG, "saveReservation: " + res.toString(), e);
		}
		return saved;
	}

	/**
	 * Get all reservations from the database
	 * @return a HashMap with all stored reservations<br>
	 * 		   the key is the database id (_id) of the entry<br>
	 *         the value is the Reservation<br>
	 *         {@code null} if no reservation is stored in the db
	 */
	public HashMap<String,Reservation> getReservations() {
		// Stays null when the table is empty or the query fails, so callers have to handle null
		// and not just an empty map.
		HashMap<String, Reservation> resList = null;
		Cursor c = null;
		try {
			// Rows come back ordered by pickup date as text. The date format starts with year,
			// month and day, so the text order matches the time order when all rows use the same
			// offset. The HashMap filled below does not keep this order.
			c = db.query(ReservationColumns.TABLE_NAME, null, null, null, null, null, ReservationColumns.PICKUP_DATE + " ASC");
			
			if (c.moveToFirst()) {
				resList = new  HashMap<String,Reservation>(c.getCount());
				do {
					Reservation res = new Reservation();
					res.reservationId = c.getString(c.getColumnIndex(ReservationColumns.ID));
					res.firstName = c.getString(c.getColumnIndex(ReservationColumns.FIRST_NAME));
					res.lastName = c.getString(c.getColumnIndex(ReservationColumns.LAST_NAME));
					res.street = c.getString(c.getColumnIndex(ReservationColumns.STREET));
					res.zipCode = c.getString(c.getColumnIndex(ReservationColumns.ZIPCODE));
					res.city = c.getString(c.getColumnIndex(ReservationColumns.CITY));
					res.phone = c.getString(c.getColumnIndex(ReservationColumns.PHONE));
					res.dateOfBirth = c.getString(c.getColumnIndex(ReservationColumns.DOB));
					// The stored text must match the pattern set in the constructor. A parse
					// failure aborts the whole read and is only logged.
					res.dateOfReservation = parseDBDate(c.getString(c.getColumnIndex(ReservationColumns.DATE)));
					res.pickupDate = parseDBDate(c.getString(c.getColumnIndex(ReservationColumns.PICKUP_DATE)));
					res.returnDate = parseDBDate(c.getString(c.getColumnIndex(ReservationColumns.RETURN_DATE)));
					res.pickupStation = getStation(c.getInt(c.getColumnIndex(ReservationColumns.PICKUP_STATION)));
					res.returnStation = getStation(c.getInt(c.getColumnIndex(ReservationColumns.RETURN_STATION)));
					res.car = getCar(c.getInt(c.getColumnIndex(ReservationColumns.CAR)));
					// The CANCELLED column is read as the reservation's state. New rows get 0 on
					// save, and updateReservationState can set any int.
					res.state = c.getInt(c.getColumnIndex(ReservationColumns.CANCELLED));
					
					// The map key is the database _id as a string, not the reservation id.
					resList.put(String.valueOf(c.getInt(c.getColumnIndex(BaseColumns._ID))), res);
				} while (c.moveToNext());
			}
			// If an exception is thrown while parsing a date or looking up a station or car, the
			// map stays null or holds only the rows read so far.
		} catch (Exception e) {
			Log.e(TAG, "getReservations", e);
		} finally {
			if (c != null)
				c.close();
		}

		return resList;
	}
	
	
	/**
	 * Retrieves a Reservation with spcecific id from the DB
	 * @param reservationId  the reservation id
	 * @return the Reservation (header)<br>
	 * 		   {@code null} if it was not found
	 */
	public Reservation getReservation(String reservationId) {
		Reservation res = null;
		Cursor c = null;
		try {
			// resID is declared INTEGER, so SQLite may store it as a number. Matching it against a
			// bound string relies on SQLite's type affinity converting the argument.
			c = db.query(ReservationColumns.TABLE_NAME, null, ReservationColumns.ID + " = ?", new String[]{String.valueOf(reservationId)}, null, null, null);
			if (c.moveToFirst()) {
				res = new Reservation();
				res.reservationId = c.getString(c.getColumnIndex(ReservationColumns.ID));
				res.firstName = c.getString(c.getColumnIndex(ReservationColumns.FIRST_NAME));
				res.lastName = c.getString(c.getColumnIndex(ReservationColumns.LAST_NAME));
				res.street = c.getString(c.getColumnIndex(ReservationColumns.STREET));
				res.zipCode = c.getString(c.getColumnIndex(ReservationColumns.ZIPCODE));
				res.city = c.getString(c.getColumnIndex(ReservationColumns.CITY));
				res.phone = c.getString(c.getColumnIndex(ReservationColumns.PHONE));
				res.dateOfBirth = c.getString(c.getColumnIndex(ReservationColumns.DOB));
				res.dateOfReservation = parseDBDate(c.getString(c.getColumnIndex(ReservationColumns.DATE)));
				res.pickupDate = parseDBDate(c.getString(c.getColumnIndex(ReservationColumns.PICKUP_DATE)));
				res.returnDate = parseDBDate(c.getString(c.getColumnIndex(ReservationColumns.RETURN_DATE)));
				res.pickupStation = getStation(c.getInt(c.getColumnIndex(ReservationColumns.PICKUP_STATION)));
				res.returnStation = getStation(c.getInt(c.getColumnIndex(ReservationColumns.RETURN_STATION)));
				res.car = getCar(c.getInt(c.getColumnIndex(ReservationColumns.CAR)));
				res.state = c.getInt(c.getColumnIndex(ReservationColumns.CANCELLED));
			}
			// When parsing fails, null is returned.
		} catch (Exception e) {
			Log.e(TAG, "getReservation", e);
		} finally {
			if (c != null)
				c.close();
		}

		return res;
	}	
	

	/**
	 * Checks if a reservation already exist in the database.
	 * 
	 * @param reservationId the id of the reservation
	 * @return {@code true} if the reservation is already in the database<br>
	 *         {@code false} if the reservation is not in the database
	 */
	public boolean reservationExists(String reservationId) {
		boolean inDB = false;
		
		try{
			Cursor c = db.query(ReservationColumns.TABLE_NAME, new String[] { ReservationColumns.ID },
					ReservationColumns.ID + " = ?", new String[] { reservationId }, null, null, null);
			
			// Any match counts. A query failure is logged and reported as false, which would let
			// saveReservation insert a duplicate.
			if (c.getCount() >= 1) {
				inDB = true;
			} else {
				inDB = false;
			}
			c.close();

		} catch (Exception e) {
			Log.e(TAG, "reservationExists: " + reservationId, e);
		}
		
		return inDB;
	}

	
	/**
	 * Updates the Reservation state
	 * @param reservationId  the id of the reservation to update
	 * @param newState  the new state for the reservation <br>
	 * 			
	 */
	public void updateReservationState(String reservationId, int newState) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(ReservationColumns.CANCELLED, newState);
			db.update(ReservationColumns.TABLE_NAME, cv, ReservationColumns.ID +" = ?", new String[] { String.valueOf(reservationId) });	
		} catch (Exception e) {
			Log.e(TAG, "updateReservationState: " + reservationId, e);
		}
	}
	
	
	
	/**
	 * Updates that a customer has send the feedback
	 * @param reservationId  the id of the reservation to update
	 */
	public void setFeedBackStored(String reservationId) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(ReservationColumns.FEEDBACK_STORED, 1);
			db.update(ReservationColumns.TABLE_NAME, cv, ReservationColumns.ID +" = ?", new String[] { String.valueOf(reservationId) });	
		} catch (Exception e) {
			Log.e(TAG, "setFeedBackStored: " + reservationId, e);
		}
	}
	
	
	
	/**
	 * Delete a reservation by id
	 * @param res the reservation that have to be deleted
	 */
	public void deleteReservation(Reservation res) {		
		// The reservation must carry non-null pickupStation, returnStation and car, otherwise this
		// throws a NullPointerException. Unlike the other methods, exceptions here are not caught.
		// The station and car rows are deleted by their database ids, which are only set when the
		// object was loaded through getStation or getCar.
		String resId = res.reservationId;
		// remove the station of the reservation
		deleteStation(res.pickupStation.get_id());
		deleteStation(res.returnStation.get_id());
		
		// remove car
		deleteCar(res.car.getId());
		
		//remove extras
		deleteExtras(resId);
		
		// remove image
		deleteImage(resId);
		
		// delete the reservation
		db.delete(ReservationColumns.TABLE_NAME, ReservationColumns.ID + " = ?", new String[] { String.valueOf(resId) });

	}	
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Station methods	
	 * ---------------------------------------------------------------------------------------------
	 */			
	
	/**
	 * Saves a Station and returns the ID of it of wards the reservation
	 * @param station  the station that have to saved
	 * @return Returns the ID of the entry<br>
	 *         Returns <code>-1</code> if there was an error during the insert
	 */
	public long saveStation(Station station){
		// Stays -1 if the insert or the favorite step throws. If the favorite step throws after a
		// successful insert, the station row exists but -1 is still returned.
		long retValue = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(StationColumns.STATION_ID, station.getId());
			cv.put(StationColumns.NAME, station.getName());
			cv.put(StationColumns.CITY, station.getCity());
			cv.put(StationColumns.STREET, station.getStreet());
			cv.put(StationColumns.ZIPCODE, station.getZipCode());
			cv.put(StationColumns.LATITUDE, station.getLatitude());
			cv.put(StationColumns.LONGITUDE, station.getLongitude());
			retValue = db.insertOrThrow(StationColumns.TABLE_NAME, null, cv);
			
			// save the current station automatically as favorite 
			// if the preference is set
			SharedPreferences appPrefs =  PreferenceManager.getDefaultSharedPreferences(AvisApplication.getAppContext());
			// The preference defaults to true, so stations are saved as favorites unless the user
			// turns the setting off. The check below avoids a second favorite with the same
			// station id.
			boolean  saveFav = appPrefs.getBoolean("avis.saveFav", true);
			if(saveFav == true){
				if(!isFavoriteStation(station.getId())){
					saveFavorite(station);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "saveStation: " + station.toString(), e);
		}
		return retValue;
	}
	
	/**
	 * Queries a Station from the database<br>
	 * only the DB ID is searched
	 * @param id  the id of the Station that is searched
	 * @return The searched Station<br>
	 *         Returns <code>null</code> if the Station is note found
	 */
	public Station getStation(int id){
		Station station = null;
		// Exceptions are not caught, so errors reach the caller, or the catch block of the
		// reservation reader.
		Cursor c = db.query(StationColumns.TABLE_NAME, null, BaseColumns._ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
		if (c.moveToFirst()) {				
			station = new Station();
			// Sets the database _id, which deleteStation needs later. The station's own id goes
			// into setId.
			station.set_id(c.getInt(c.getColumnIndex(BaseColumns._ID)));
			station.setId(c.getString(c.getColumnIndex(StationColumns.STATION_ID)));
			station.setName(c.getString(c.getColumnIndex(StationColumns.NAME)));
			station.setCity(c.getString(c.getColumnIndex(StationColumns.CITY)));
			station.setStreet(c.getString(c.getColumnIndex(StationColumns.STREET)));
			station.setZipCode(c.getString(c.getColumnIndex(StationColumns.ZIPCODE)));
			station.setLatitude(c.getDouble(c.getColumnIndex(StationColumns.LATITUDE)));
			station.setLongitude(c.getDouble(c.getColumnIndex(StationColumns.LONGITUDE)));			
		}
		c.close();
		return station;				
	}
	
	/**
	 * Deletes a Station by its DB ID
	 * @param id  the ID of the Station which have to be deleted
	 * 
	 */
	public void deleteStation(int id){
		db.delete(StationColumns.TABLE_NAME, BaseColumns._ID + " = ?", new String[] { String.valueOf(id) });
	}
	
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Car methods	
	 * ---------------------------------------------------------------------------------------------
	 */		
	
	/**
	 * Saves a Car to the data base an returns the ID of it 
	 * @param car  the car that have to saved
	 * @return Returns the ID of the entry<br>
	 *         Returns <code>-1</code> if there was an error during the insert
	 */
	public long saveCar(Car car){
		long retValue = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(CarColumns.SIPP_CODE, car.getSippCode());
			cv.put(CarColumns.MODEL, car.getModel());
			cv.put(CarColumns.CATEGORY, car.getCategory());
			cv.put(CarColumns.DESCRIPTION, car.getDescription());
			cv.put(CarColumns.RATE_QUALIFIER, car.getRateQualifier());
			cv.put(CarColumns.SEATS, car.getNumSeats());
			cv.put(CarColumns.LUGGAGE, car.getNumLuggage());
			cv.put(CarColumns.DOORS, car.getNumDoors());
			// ContentValues stores booleans, and getCar treats only the stored value 1 as true.
			cv.put(CarColumns.AC, car.isAc());
			cv.put(CarColumns.AUTOMATIC, car.isAutomatic());
			cv.put(CarColumns.SUN_ROOF, car.isSunRoof());
			cv.put(CarColumns.ABS, car.isAbs());
			cv.put(CarColumns.RADIO, car.isRadio());
			// AIRBAG stores an int from airbagType(), and getCar reads it back with setAirbags.
			cv.put(CarColumns.AIRBAG, car.airbagType());
			cv.put(CarColumns.WINDOW, car.isElectricWindows());
			cv.put(CarColumns.FOUR_WHEEL, car.isFourWheelDrive());
			cv.put(CarColumns.RATE, car.getRate());
			cv.put(CarColumns.CURRENCY, car.getCurrencyCode());
			cv.put(CarColumns.DISTANCE_UNIT, car.getDistanceUnit());
			cv.put(CarColumns.DISTANCE_UNLIMITED, car.isDistanceUnlimeted());
			// The image URLs go into columns declared INTEGER. SQLite keeps non-numeric text as
			// text, so they are read back as strings.
			cv.put(CarColumns.IMG_SMALL, car.getImgURLSmall());
			cv.put(CarColumns.IMG_BIG, car.getImgURLBig());
			cv.put(CarColumns.RATE_CATEGORY, car.getRateCategory());
			cv.put(CarColumns.AWD_NUMBER, car.getAwdNumber());
			
			// store the terms as one string separated by the SEPARATOR
			StringBuilder termsBuilder = new StringBuilder();
			// Each term is followed by SEPARATOR, including the last one, so ["a","b"] is stored
			// as "a|b|". getCar depends on split discarding that trailing empty piece.
			for(String term : car.getTerms()){
				termsBuilder.append(term);
				termsBuilder.append(SEPARATOR);
			}
			cv.put(CarColumns.TERMS, termsBuilder.toString());

			// Unlike the station and reservation inserts, insert returns -1 instead of throwing;
			// saveReservation then stores no reservation.
			retValue = db.insert(CarColumns.TABLE_NAME, null, cv);
		} catch (Exception e) {
			Log.e(TAG, "saveCar: " + car.toString(), e);
		}
		return retValue;		
	}
	
	
	/**
	 * Queries a Car from the database<br>
	 * only the DB ID is searched
	 * @param id  the id of the Car that is searched
	 * @return The searched Car<br>
	 *         Returns <code>null</code> if the Car is note found
	 */
	public Car getCar(int id){
		Car car = null;
		Cursor c = db.query(CarColumns.TABLE_NAME, null, BaseColumns._ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
		if (c.moveToFirst()) {	
			car = new Car();
			// Sets the database _id that deleteReservation uses through car.getId().
			car.setId(c.getInt(c.getColumnIndex(BaseColumns._ID)));
			car.setSippCode(c.getString(c.getColumnIndex(CarColumns.SIPP_CODE)));
			car.setModel(c.getString(c.getColumnIndex(CarColumns.MODEL)));
			car.setCategory(c.getString(c.getColumnIndex(CarColumns.CATEGORY)));
			car.setDescription(c.getString(c.getColumnIndex(CarColumns.DESCRIPTION)));
			car.setRateQualifier(c.getString(c.getColumnIndex(CarColumns.RATE_QUALIFIER)));
			car.setNumSeats(c.getInt(c.getColumnIndex(CarColumns.SEATS)));
			car.setNumLuggage(c.getInt(c.getColumnIndex(CarColumns.LUGGAGE)));
			car.setNumDoors(c.getInt(c.getColumnIndex(CarColumns.DOORS)));
			car.setAc(c.getInt(c.getColumnIndex(CarColumns.AC)) == 1 ? true : false);
			car.setAutomatic(c.getInt(c.getColumnIndex(CarColumns.AUTOMATIC)) == 1? true : false);
			car.setSunRoof(c.getInt(c.getColumnIndex(CarColumns.SUN_ROOF)) == 1? true : false);
			car.setAbs(c.getInt(c.getColumnIndex(CarColumns.ABS)) == 1? true : false);
			car.setRadio(c.getInt(c.getColumnIndex(CarColumns.RADIO)) == 1? true : false);
			car.setAirbags(c.getInt(c.getColumnIndex(CarColumns.AIRBAG)));
			car.setElectricWindows(c.getInt(c.getColumnIndex(CarColumns.WINDOW)) == 1? true : false);
			car.setFourWheelDrive(c.getInt(c.getColumnIndex(CarColumns.FOUR_WHEEL)) == 1? true : false);
			car.setRate(c.getDouble(c.getColumnIndex(CarColumns.RATE)));
			car.setCurrencyCode(c.getString(c.getColumnIndex(CarColumns.CURRENCY)));
			car.setDistanceUnit(c.getString(c.getColumnIndex(CarColumns.DISTANCE_UNIT)));
			car.setDistanceUnlimeted(c.getInt(c.getColumnIndex(CarColumns.DISTANCE_UNLIMITED)) == 1? true : false);
			car.setImgURLSmall(c.getString(c.getColumnIndex(CarColumns.IMG_SMALL)));
			car.setImgURLBig(c.getString(c.getColumnIndex(CarColumns.IMG_BIG)));
			car.setRateCategory(c.getString(c.getColumnIndex(CarColumns.RATE_CATEGORY)));
			car.setAwdNumber(c.getString(c.getColumnIndex(CarColumns.AWD_NUMBER)));
			
			// the terms are stored in one string separated by the SEPARATOR, so divide them
			String termsRaw = c.getString(c.getColumnIndex(CarColumns.TERMS));
			// Terms are stored with a trailing separator, and String.split drops trailing empty
			// strings, so "a|b|" yields ["a","b"]. An empty terms string yields no terms. A term
			// that itself contains "|" would be split into two on reading. If the column is null,
			// the exception is not caught here but in the calling reservation reader.
			String[] terms= termsRaw.length() == 0 ? new String[0] : termsRaw.split("\\" + SEPARATOR);

			car.setTerms(new ArrayList<String>(Arrays.asList(terms)));
			
		}
		c.close();	
		return car;				
	}	
	
	
	/**
	 * Deletes a Car by its DB ID
	 * @param id  the ID of the Car which have to be deleted
	 * 
	 */
	public void deleteCar(int id){
		db.delete(CarColumns.TABLE_NAME, BaseColumns._ID + " = ?", new String[] { String.valueOf(id) });
	}
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Image methods	
	 * ---------------------------------------------------------------------------------------------
	 */	
	
	public void saveImage(String reservationId, byte[] imgData){
		// A reservation can hold more than one image row, because nothing removes an old one
		// before inserting. getImage returns only the first match.
		try {
			ContentValues cv = new ContentValues();
			cv.put(ImageColumns.ID,  reservationId);
			cv.put(ImageColumns.DATA,  imgData);
			
			// Errors are reported by insert returning -1, which is ignored here.
			db.insert(ImageColumns.TABLE_NAME, null, cv);	
		} catch (Exception e) {
			Log.e(TAG, "saveImage: ", e);
		}
	}
	
	
	public byte[] getImage(String reservationId){
		byte[] imgData = null;
		Cursor c = db.query(ImageColumns.TABLE_NAME, null, ImageColumns.ID + " = ?", new String[] { String.valueOf(reservationId) }, null, null, null);
		if (c.moveToFirst()) {
			// Only the first row is used if several images share the reservation id.
			imgData = c.getBlob(c.getColumnIndex(ImageColumns.DATA));
		}	
		c.close();
		return imgData;
	}
	
	
	/**
	 * Get the desired image as BitmpaImage
	 * @param reservationId  ID of the reservation
	 * @return  the desired image as Bitmap, <br>
	 * 			or null there is no image entry in the database for the given reservation
	 */
	public Bitmap getImageBitMap(String reservationId){
		byte[] data  = getImage(reservationId);
		Bitmap bmp = null;
		if (data != null) {
			// decodeByteArray returns null for data it cannot decode, so the result can be null
			// even when an image row exists.
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bmp;
	}
	
	
	public void deleteImage(String reservationId){
		db.delete(ImageColumns.TABLE_NAME, ImageColumns.ID + " = ?",new String[] { reservationId });
	}
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Extras methods	
	 * ---------------------------------------------------------------------------------------------
	 */			
	
	public void saveExtras(String reservationId, ArrayList<Extra> extras){
		for(Extra extra : extras){
			
			// save only if this extra is used
			if(extra.getQuantity() > 0){
				try {
					ContentValues cv = new ContentValues();
					cv.put(ExtrasColumns.RESERVATION, reservationId);
					cv.put(ExtrasColumns.NAME, extra.getName());
					cv.put(ExtrasColumns.DESCRIPTION, extra.getDescription());
					cv.put(ExtrasColumns.CURRENCY, extra.getCurrencyCode());
					cv.put(ExtrasColumns.QUANTITY, extra.getQuantity());
					cv.put(ExtrasColumns.PRICE, extra.getPrice());
					cv.put(ExtrasColumns.PRICE_PER_RESERVATION, extra.getPricePer());
					db.insertOrThrow(ExtrasColumns.TABLE_NAME, null, cv);
				} catch (Exception e) {
					Log.e(TAG, "saveExtras: " + extra.toString(), e);
				}
			}
		}
	}
	
	
	public ArrayList<Extra> getExtras(String reservationId){
		// Stays null, not empty, when the reservation has no stored extras.
		ArrayList<Extra> extras = null;
		Cursor c = db.query(ExtrasColumns.TABLE_NAME, null, ExtrasColumns.RESERVATION + " = ?", new String[] { String.valueOf(reservationId) }, null, null, null);
		if (c.moveToFirst()) {
			extras = new ArrayList<Extra>(c.getCount());
			do{
				Extra extra = new Extra();
				extra.setName(c.getString(c.getColumnIndex(ExtrasColumns.NAME)));
				extra.setDescription(c.getString(c.getColumnIndex(ExtrasColumns.DESCRIPTION)));
				extra.setCurrencyCode(c.getString(c.getColumnIndex(ExtrasColumns.CURRENCY)));
				extra.setQuantity(c.getInt(c.getColumnIndex(ExtrasColumns.QUANTITY)));
				extra.setPrice(c.getDouble(c.getColumnIndex(ExtrasColumns.PRICE)));
				extra.setPricePer(c.getString(c.getColumnIndex(ExtrasColumns.PRICE_PER_RESERVATION)));
				extras.add(extra);
			}while(c.moveToNext());
		}	
		c.close();
		return extras;
	}
	
	
	public void deleteExtras(String reservationId){
		db.delete(ExtrasColumns.TABLE_NAME,ExtrasColumns.RESERVATION +" = ?",new String[] {reservationId});
	}
	
	
	
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Favorites methods	
	 * ---------------------------------------------------------------------------------------------
	 */		
	
	/**
	 * Get all favorites station 
	 * @return an ArrayList with all favorite station saved in the DB,
	 * 		   empty if there is no favorite station stored in
	 */
	public ArrayList<Station> getFavoriteStations() {
		ArrayList<Station> stations = new ArrayList<Station>();
		// The first true asks for distinct rows, but _id is included in the selected columns, so
		// duplicate stations are not merged. The results are ordered by city. StationColumns names
		// are used to read the rows, which works because they match the FavoriteColumns names.
		Cursor c = db.query(true, FavoriteColumns.TABLE_NAME, null, null, null, null, null, StationColumns.CITY, null);			
		if (c.moveToFirst()){	
			do{
				Station station = new Station();
				// The database _id is not set on favorites, so set_id keeps its default.
				station.setId(c.getString(c.getColumnIndex(StationColumns.STATION_ID)));
				station.setName(c.getString(c.getColumnIndex(StationColumns.NAME)));
				station.setCity(c.getString(c.getColumnIndex(StationColumns.CITY)));
				station.setStreet(c.getString(c.getColumnIndex(StationColumns.STREET)));
				station.setZipCode(c.getString(c.getColumnIndex(StationColumns.ZIPCODE)));
				station.setLatitude(c.getDouble(c.getColumnIndex(StationColumns.LATITUDE)));
				station.setLongitude(c.getDouble(c.getColumnIndex(StationColumns.LONGITUDE)));
				
				stations.add(station);
			}while (c.moveToNext());
		}		
		c.close();
		
		return stations;
	}
	
	
	/**
	 * Saves a Station as Favorite
	 * @param station the Station to be saved as favorite station
	 * @return  Returns the ID of the entry<br>
	 *          Returns <code>-1</code> if there was an error during the insert
	 */
	public long saveFavorite(Station station) {
		long retValue = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(FavoriteColumns.STATION_ID, station.getId());
			cv.put(FavoriteColumns.NAME, station.getName());
			cv.put(FavoriteColumns.CITY, station.getCity());
			cv.put(FavoriteColumns.STREET, station.getStreet());
			cv.put(FavoriteColumns.ZIPCODE, station.getZipCode());
			cv.put(FavoriteColumns.LATITUDE, station.getLatitude());
			cv.put(FavoriteColumns.LONGITUDE, station.getLongitude());
			retValue = db.insertOrThrow(FavoriteColumns.TABLE_NAME, null, cv);
			
		} catch (Exception e) {
			Log.e(TAG, "saveFavorite: " + station.toString(), e);
		}
		return retValue;
	}
	
	
	/**
	 * Checks if a station is marked as favorite
	 * @param stationId  the ID of the station to be checked
	 * @return {@code true} if the station is a favorite station<br>
	 *         {@code false} if the station is not marked as favorite
	 */
	public boolean isFavoriteStation(String stationId){
		boolean response = false;
		// stationId is bound as text against an INTEGER column, and matching relies on SQLite
		// affinity conversion.
		Cursor c = db.query(FavoriteColumns.TABLE_NAME, null, FavoriteColumns.STATION_ID +" = ?", new String[] { String.valueOf(stationId) }, null, null, null);
		if (c.getCount() != 0){
			response = true;
		}else{
			response = false;
		}
		c.close();
		return response;
	}
	
	/**
	 * Deletes a Favorite Station
	 * @param   stationId  the ID of the station that have to be deleted
	 * @return  the number of entries that have been deleted
	 */
	public int deleteFavorite(String stationId){
		// Removes every favorite row with this station id and returns how many were removed.
		return db.delete(FavoriteColumns.TABLE_NAME,FavoriteColumns.STATION_ID +" = ?",new String[] { stationId});
	}
	
	
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * FildoCar methods	
	 * ---------------------------------------------------------------------------------------------
	 */		
	
	
	public void saveFildoCar(FildoCar car, String reservationId, Date checkInTime) {
		try {
			ContentValues cvCar = new ContentValues();
			cvCar.put(FildoCarColumns.MVA_NUMBER, car.getMvaNumber());
			cvCar.put(FildoCarColumns.MODEL, car.getModel());
			cvCar.put(FildoCarColumns.PLATE, car.getPlate());
			cvCar.put(FildoCarColumns.NAVIAGTION, car.getNavigation());
			cvCar.put(FildoCarColumns.DOORS, car.getDoors());
			cvCar.put(FildoCarColumns.SEATS, car.getSeats());
			cvCar.put(FildoCarColumns.TRANSMISSION, car.getTrans());
			cvCar.put(FildoCarColumns.POWER, car.getPower());
			cvCar.put(FildoCarColumns.FUEL, car.getFuel());
			cvCar.put(FildoCarColumns.COLOR, car.getColor());
			cvCar.put(FildoCarColumns.ENGINE, car.getEngine());
			cvCar.put(FildoCarColumns.AIRCONDITION, car.getAircon());
			cvCar.put(FildoCarColumns.MILES, car.getMiles());
			cvCar.put(FildoCarColumns.TYRES, car.getTyres());
			cvCar.put(FildoCarColumns.YEAR, car.getModelYear());
			cvCar.put(FildoCarColumns.CO2, car.getCo2());
			cvCar.put(FildoCarColumns.IMAGE, car.getImgBytes());
			
			// The FildoCar row is inserted first so its generated _id can be written into the
			// reservation. If the reservation id matches no row, the update changes nothing and
			// the FildoCar row stays unlinked.
			long fildoId = db.insertOrThrow(FildoCarColumns.TABLE_NAME, null, cvCar);
			
			// link FildoCar to Reservation
			ContentValues cvRes = new ContentValues();
			cvRes.put(ReservationColumns.FILDO_CAR, fildoId);
			// checkInTime must be non-null, because formatting null throws. That exception is
			// caught below, after the FildoCar row has already been inserted.
			cvRes.put(ReservationColumns.CHECK_IN, formatDBDate(checkInTime));
			
			db.update(ReservationColumns.TABLE_NAME, cvRes, ReservationColumns.ID +" = ?", new String[] { reservationId });
		
		} catch (Exception e) {
			Log.e(TAG, "saveFildoCar for reservation: "+reservationId, e);
		}
	}
	
	public FildoCar getFildoCar(int id){
		FildoCar car = null;
		// Ids of zero or less return null without a query. This covers a reservation whose
		// FILDO_CAR column was never set, since getInt reads NULL as 0.
		if(id > 0){
			try {
				Cursor c = db.query(FildoCarColumns.TABLE_NAME, null, BaseColumns._ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
				if (c.moveToFirst()) {
					car = new FildoCar();
					car.setMvaNumber(c.getString(c.getColumnIndex(FildoCarColumns.MVA_NUMBER)));
					car.setModel(c.getString(c.getColumnIndex(FildoCarColumns.MODEL)));
					car.setPlate(c.getString(c.getColumnIndex(FildoCarColumns.PLATE)));
					car.setNavigation(c.getString(c.getColumnIndex(FildoCarColumns.NAVIAGTION)));
					car.setDoors(c.getString(c.getColumnIndex(FildoCarColumns.DOORS)));
					car.setSeats(c.getString(c.getColumnIndex(FildoCarColumns.SEATS)));
					car.setTrans(c.getString(c.getColumnIndex(FildoCarColumns.TRANSMISSION)));
					car.setPower(c.getString(c.getColumnIndex(FildoCarColumns.POWER)));
					car.setFuel(c.getString(c.getColumnIndex(FildoCarColumns.FUEL)));
					car.setColor(c.getString(c.getColumnIndex(FildoCarColumns.COLOR)));
					car.setEngine(c.getString(c.getColumnIndex(FildoCarColumns.ENGINE)));
					car.setAircon(c.getString(c.getColumnIndex(FildoCarColumns.AIRCONDITION)));
					car.setMiles(c.getString(c.getColumnIndex(FildoCarColumns.MILES)));
					car.setTyres(c.getString(c.getColumnIndex(FildoCarColumns.TYRES)));
					car.setModelYear(c.getString(c.getColumnIndex(FildoCarColumns.YEAR)));
					car.setCo2(c.getString(c.getColumnIndex(FildoCarColumns.CO2)));
					car.setImg(c.getBlob(c.getColumnIndex(FildoCarColumns.IMAGE)));
				}
				c.close();
				
			} catch (Exception e) {
				Log.e(TAG, "getFildoCar: "+id, e);
			}	
		}
		
		return car;			
	}	
	
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Coupon methods
	 * ---------------------------------------------------------------------------------------------
	 */

	/**
	 * Get the coupon id for a given reservation id
	 * @param resId the reservation id
	 * @return  the coupon id or an empty string if there is no a coupon for reservation 
	 */
	public String getCoupon(String resId){
		// Returns an empty string, never null, when there is no coupon or the query fails. Only
		// the first row counts when several coupons share a reservation id.
		String couponId = "";
		try {
			Cursor c = db.query(CouponColumns.TABLE_NAME, null, CouponColumns.RES_ID + " = ?", new String[] { String.valueOf(resId) }, null, null, null);
			if (c.moveToFirst()) {
					couponId = c.getString(c.getColumnIndex(CouponColumns.COUPON));
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getCoupon: "+resId, e);
		}	
		return couponId;	
	}
	
	/**
	 * store a coupen id for an reservation
	 * @param resId the reservation id
	 * @param coupenId  the coupon id for the  reservation
	 */	
	public void setCoupon(String resId, String coupenId){
		try {
			ContentValues cv = new ContentValues();
			cv.put(CouponColumns.RES_ID, resId);
			cv.put(CouponColumns.COUPON, coupenId);
			// Nothing replaces an existing coupon, so calling this twice for one reservation
			// leaves two rows. getCoupon then returns whichever comes first.
			db.insertOrThrow(CouponColumns.TABLE_NAME, null, cv);
		
		} catch (Exception e) {
			Log.e(TAG, "save coupon for reservation: "+resId, e);
		}

	}
	
	/**
	 * Deletes the coupon id for the given reservation id
	 * @param resId  the reservation id
	 */
	public void deleteCoupon(String resId){
		db.delete(CouponColumns.TABLE_NAME, CouponColumns.RES_ID+" = ?", new String[]{resId});
	}
	
	
	

	/*
	 * ---------------------------------------------------------------------------------------------
	 * Classes for database columns	
	 * ---------------------------------------------------------------------------------------------
	 */		
	

	public static final class ReservationColumns implements BaseColumns {
		private ReservationColumns() {
			// empty constructor to prevent someone accidentally instantiating the class
		}

		public static final String TABLE_NAME = "reservation";
		public static final String ID = "resID";
		public static final String LAST_NAME = "lastName";
		public static final String FIRST_NAME = "firstName";
		public static final String DOB = "dateOfBirth";
		public static final String STREET = "street";
		public static final String ZIPCODE = "zipCode";
		public static final String CITY = "city";
		public static final String PHONE = "phone";
		public static final String PICKUP_DATE = "pickupDate";
		public static final String RETURN_DATE = "returnDate";
		public static final String DATE = "dateOfRes";
		public static final String CAR = "car";
		public static final String PICKUP_STATION = "pickupStation";
		public static final String RETURN_STATION = "returnStation";
		public static final String FILDO_CAR = "fildoCar";
		public static final String	CHECK_IN = "checkIn"; 
		public static final String FILDO_ACTIVE = "fildoActive";
		public static final String NOTIFICATION_DELAY = "notifyDelay";
		public static final String EVALUATION_DELAY = "evaluationDelay";
		public static final String GUARANTEE_TIME = "guaranteeTime";
		public static final String FEEDBACK_STORED = "feedbackStored";
		public static final String CANCELLED = "cancelled";
		
	}

	public static final class StationColumns implements BaseColumns {
		private StationColumns() {
			// empty constructor to prevent someone accidentally instantiating the class
		}

		public static final String TABLE_NAME = "station";
		public static final String STATION_ID = "stationID";
		public static final String NAME = "name";
		public static final String CITY = "city";
		public static final String STREET = "street";
		public static final String ZIPCODE = "zipCode";
		public static final String LATITUDE = "lat";
		public static final String LONGITUDE = "lon";
	}

	public static final class CarColumns implements BaseColumns {
		private CarColumns() {
			// empty constructor to prevent someone accidentally instantiating the class
		}

		public static final String TABLE_NAME = "car";
		public static final String SIPP_CODE = "sippCode";
		public static final String MODEL = "model";
		public static final String CATEGORY = "category";
		public static final String DESCRIPTION = "desc";
		public static final String RATE_QUALIFIER = "rateQ";
		public static final String SEATS = "seats";
		public static final String LUGGAGE = "luggage";
		public static final String DOORS = "doors";
		public static final String AC = "ac";
		public static final String AUTOMATIC = "automatic";
		public static final String SUN_ROOF = "sunRoof";
		public static final String ABS = "abs";
		public static final String RADIO = "radio";
		public static final String AIRBAG = "airbag";
		public static final String WINDOW = "window";
		public static final String FOUR_WHEEL = "fwd";
		public static final String RATE = "rate";
		public static final String CURRENCY = "cc";
		public static final String DISTANCE_UNIT = "disUnit";
		public static final String DISTANCE_UNLIMITED = "disUnlim";
		public static final String IMG_SMALL = "imgSmall";
		public static final String IMG_BIG = "imgBig";
		public static final String RATE_CATEGORY = "rateCat";
		public static final String AWD_NUMBER = "awd";
		public static final String TERMS = "terms";

	}
	
	
	public static final class ImageColumns implements BaseColumns {
		private ImageColumns() {
			// empty constructor to prevent someone accidentally instantiating the class
		}

		public static final String TABLE_NAME = "images";
		public static final String ID = "id";
		public static final String DATA = "data";

	}
	
	
	public static final class ExtrasColumns implements BaseColumns {
		private ExtrasColumns() {
			// empty constructor to prevent someone accidentally instantiating the class
		}

		public static final String TABLE_NAME = "extras";
		public static final String RESERVATION = "resID";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "desc";
		public static final String CURRENCY = "cc";
		public static final String QUANTITY = "quant";
		public static final String PRICE = "price";
		public static final String PRICE_PER_RESERVATION = "pricePer";

	}	
	
	
	public static final class FavoriteColumns implements BaseColumns {
		private FavoriteColumns() {
			// empty constructor to prevent someone accidentally instantiating the class
		}
		
		
		public static final String TABLE_NAME = "favorites";				
		public static final String STATION_ID = "stationID";
		public static final String NAME = "name";
		public static final String CITY = "city";
		public static final String STREET = "street";
		public static final String ZIPCODE = "zipCode";
		public static final String LATITUDE = "lat";
		public static final String LONGITUDE = "lon";
	}
	
	
	public static final class FildoCarColumns implements BaseColumns {
		private FildoCarColumns() {
			// empty constructor to prevent someone accidentally instantiating the class
		}

		public static final String TABLE_NAME = "fildoCars";
		public static final String MVA_NUMBER = "mva";
		public static final String MODEL = "model";
		public static final String PLATE = "plate";
		public static final String NAVIAGTION = "navi";
		public static final String DOORS = "doors";
		public static final String SEATS = "seats";
		public static final String TRANSMISSION = "trans";
		public static final String POWER = "power";
		public static final String FUEL = "fuel";
		public static final String COLOR = "color";
		public static final String ENGINE = "engine";
		public static final String AIRCONDITION = "ac";
		public static final String MILES = "miles";
		public static final String TYRES = "tyres";
		public static final String YEAR = "year";
		public static final String CO2 = "co2";
		public static final String IMAGE = "img";

	}
	
	
	public static final class CouponColumns implements BaseColumns {
		private CouponColumns() {
			// empty constructor to prevent someone accidentally instantiating the class
		}

		public static final String TABLE_NAME = "coupon";
		public static final String RES_ID = "resId";
		public static final String COUPON = "coupon";
	}	
	
	
	
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Database helper class
	 * ---------------------------------------------------------------------------------------------
	 */		
	
	
	private class AvisDBHelper extends SQLiteOpenHelper {
		private static final String TAG = "Avis.AvisDBHelper";
		
		static final String DATABASE_NAME = "avis";
		/**
		 * Raising this runs onUpgrade on existing installs. Every table added after version 1 has
		 * to be created there as well as in onCreate.
		 */
		private static final int DATABASE_VERSION = 2;

		public AvisDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createReservationTable(db);
			createStationTable(db);
			createCarTable(db);
			createExtrasTable(db);
			createImageTable(db);
			createFavoriteTable(db);
			createFildoTable(db);
			createCouponTable(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + "!");
			
			
			// Version 2 added only the coupon table. Databases at version 1 get it here, and the
			// other tables are left as they are.
			if(oldVersion < 2){
				createCouponTable(db);
			}
		}

		private void createReservationTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + ReservationColumns.TABLE_NAME + " ("
					+ ReservationColumns._ID + " INTEGER PRIMARY KEY,"
					+ ReservationColumns.ID + " INTEGER,"
					+ ReservationColumns.LAST_NAME + " TEXT,"
					+ ReservationColumns.FIRST_NAME + " TEXT,"
					+ ReservationColumns.DOB + " TEXT,"			
					+ ReservationColumns.STREET + " TEXT,"
					+ ReservationColumns.ZIPCODE + " TEXT," 
					+ ReservationColumns.CITY + " TEXT," 
					+ ReservationColumns.PHONE + " TEXT,"
					+ ReservationColumns.PICKUP_DATE + " TEXT,"					
					+ ReservationColumns.RETURN_DATE + " TEXT,"	
					+ ReservationColumns.DATE + " TEXT,"	
					+ ReservationColumns.PICKUP_STATION + " INTEGER,"		
					+ ReservationColumns.RETURN_STATION + " INTEGER,"					
					+ ReservationColumns.CAR + " INTEGER,"
					+ ReservationColumns.FILDO_CAR + " INTEGER,"					
					+ ReservationColumns.CHECK_IN + " TEXT,"
					+ ReservationColumns.FILDO_ACTIVE + " INTEGER DEFAULT 0,"					
					+ ReservationColumns.NOTIFICATION_DELAY + " INTEGER DEFAULT " + -1 + ","
					+ ReservationColumns.GUARANTEE_TIME + " INTEGER DEFAULT " + -1 + ","
					+ ReservationColumns.EVALUATION_DELAY + " INTEGER DEFAULT " + -1 + ","
					+ ReservationColumns.FEEDBACK_STORED + " INTEGER DEFAULT 0,"
					+ ReservationColumns.CANCELLED + " INTEGER"
					+ ");");
		}

		private void createStationTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + StationColumns.TABLE_NAME + " ("
					+ StationColumns._ID + " INTEGER PRIMARY KEY,"
					+ StationColumns.STATION_ID + " INTEGER,"
					+ StationColumns.NAME + " TEXT,"
					+ StationColumns.CITY	+ " TEXT,"
					+ StationColumns.STREET + " TEXT,"
					+ StationColumns.ZIPCODE + " TEXT,"
					+ StationColumns.LATITUDE + " REAL,"
					+ StationColumns.LONGITUDE + " REAL"
					+ ");");
		}

		private void createCarTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + CarColumns.TABLE_NAME + " ("
					+ CarColumns._ID + " INTEGER PRIMARY KEY,"
					+ CarColumns.SIPP_CODE+ " TEXT,"
					+ CarColumns.MODEL	 + " TEXT,"
					+ CarColumns.CATEGORY + " TEXT,"
					+ CarColumns.DESCRIPTION + " TEXT,"
					+ CarColumns.RATE_QUALIFIER + " TEXT,"
					+ CarColumns.SEATS + " INTEGER,"
					+ CarColumns.LUGGAGE + " INTEGER,"
					+ CarColumns.DOORS + " INTEGER,"
					+ CarColumns.AC + " INTEGER,"
					+ CarColumns.AUTOMATIC + " INTEGER,"
					+ CarColumns.SUN_ROOF + " INTEGER,"
					+ CarColumns.ABS + " INTEGER,"
					+ CarColumns.RADIO + " INTEGER,"
					+ CarColumns.AIRBAG + " INTEGER,"
					+ CarColumns.WINDOW + " INTEGER,"
					+ CarColumns.FOUR_WHEEL + " INTEGER,"
					+ CarColumns.RATE + " REAL,"
					+ CarColumns.CURRENCY + " TEXT,"
					+ CarColumns.DISTANCE_UNIT + " TEXT,"
					+ CarColumns.DISTANCE_UNLIMITED + " INTEGER,"
					+ CarColumns.IMG_SMALL + " INTEGER,"
					+ CarColumns.IMG_BIG + " INTEGER,"	
					+ CarColumns.RATE_CATEGORY + " TEXT,"
					+ CarColumns.AWD_NUMBER + " TEXT,"
					+ CarColumns.TERMS + " TEXT"
					+ ");");			
		}
		
		private void createExtrasTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + ExtrasColumns.TABLE_NAME + " ("
					+ ExtrasColumns._ID + " INTEGER PRIMARY KEY,"
					+ ExtrasColumns.RESERVATION + " TEXT,"
					+ ExtrasColumns.NAME + " TEXT,"
					+ ExtrasColumns.DESCRIPTION + " TEXT,"
					+ ExtrasColumns.CURRENCY + " TEXT,"
					+ ExtrasColumns.QUANTITY + " INTEGER,"
					+ ExtrasColumns.PRICE + " REAL,"
					+ ExtrasColumns.PRICE_PER_RESERVATION + " TEXT"
					+ ");");	
		}

		private void createImageTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + ImageColumns.TABLE_NAME + " ("
					+ ImageColumns._ID + " INTEGER PRIMARY KEY,"
					+ ImageColumns.ID + " TEXT,"
					+ ImageColumns.DATA + " BLOB" + ");");
		}	
		
		
		private void createFavoriteTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + FavoriteColumns.TABLE_NAME + " ("
					+ FavoriteColumns._ID + " INTEGER PRIMARY KEY,"
					+ FavoriteColumns.STATION_ID + " INTEGER,"
					+ FavoriteColumns.NAME + " TEXT,"
					+ FavoriteColumns.CITY + " TEXT,"
					+ FavoriteColumns.STREET + " TEXT,"
					+ FavoriteColumns.ZIPCODE + " TEXT,"
					+ FavoriteColumns.LATITUDE + " REAL,"
					+ FavoriteColumns.LONGITUDE + " REAL"
					+ ");");
		}
		
		
		private void createFildoTable(SQLiteDatabase db) {
			// IF NOT EXISTS lets this run safely on a database where the table is already present.
			// The tables created without it would fail if they already existed.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + FildoCarColumns.TABLE_NAME + " ("
					+ FildoCarColumns._ID + " INTEGER PRIMARY KEY,"
					+ FildoCarColumns.MVA_NUMBER + " TEXT,"
					+ FildoCarColumns.MODEL + " TEXT,"
					+ FildoCarColumns.PLATE + " TEXT,"
					+ FildoCarColumns.NAVIAGTION + " TEXT,"					
					+ FildoCarColumns.DOORS + " TEXT,"
					+ FildoCarColumns.SEATS + " TEXT,"					
					+ FildoCarColumns.TRANSMISSION + " TEXT,"
					+ FildoCarColumns.POWER + " TEXT,"					
					+ FildoCarColumns.FUEL + " TEXT,"
					+ FildoCarColumns.COLOR + " TEXT,"
					+ FildoCarColumns.ENGINE + " TEXT,"											
					+ FildoCarColumns.AIRCONDITION + " TEXT,"	
					+ FildoCarColumns.MILES + " TEXT,"	
					+ FildoCarColumns.TYRES + " TEXT,"	
					+ FildoCarColumns.YEAR + " TEXT,"	
					+ FildoCarColumns.CO2 + " TEXT,"	
					+ FildoCarColumns.IMAGE + " BLOB"
					+ ");");
		}
		
		
		private void createCouponTable(SQLiteDatabase db) {
			// IF NOT EXISTS allows this to be called from both onCreate and onUpgrade.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + CouponColumns.TABLE_NAME + " ("
					+ CouponColumns._ID + " INTEGER PRIMARY KEY,"
					+ CouponColumns.RES_ID + " TEXT,"
					+ CouponColumns.COUPON + " TEXT"
					+ ");");
		}
		
		
	}
	
	/*
	 * ---------------------------------------------------------------------------------------------
	 * Basic methods
	 * ---------------------------------------------------------------------------------------------
	 */	
	
	public static void copyDBtoSDCard(Context context) {
	}
	
	
	public boolean isOpen() {
		return db != null && db.isOpen();
	}
	
	public void open(){
		// A new helper is created only when db is closed; close() has then released the old one.
		if(!isOpen()){
		dbManager = new AvisDBHelper(AvisApplication.getAppContext());
		db = dbManager.getWritableDatabase();
		}
	}
	
	
	public void close() {	
		// The helper is released only if db was open. After this, methods that use db throw a
		// NullPointerException until open() is called.
		if(isOpen()){
			db.close();
			db = null;
			if (dbManager != null){
				dbManager.close();
				dbManager = null;
			}
		}		
	}
	
	
	/**
	 * Throws IllegalStateException after close() or before open(). The other methods do not call
	 * this check themselves.
	 */
	public void checkDBState() {
		if (this.db == null || !this.db.isOpen()) {
			throw new IllegalStateException("The database has not been opened");
		}
	}

}
