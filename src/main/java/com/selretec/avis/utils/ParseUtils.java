/*
 * Decodes binary server replies read from a DataInputStream into model objects: stations, cities,
 * countries, cars with extras, reservation ids, station details, cars with images, a check-in time
 * and a returned reservation. Each field is read in a fixed order with readUTF, readShort,
 * readInt, readDouble, readBoolean and readByte, so the read order in each method is the wire
 * format and must match the sender exactly. Most parsers finish by calling parseCampaign, which
 * consumes a trailing campaign block and updates the shared Campaign singleton. Each parser
 * catches any Exception, logs it and returns whatever it had built up to that point.
 */
package com.selretec.avis.utils;

import android.util.Log;

import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.model.Campaign;
import com.selretec.avis.model.CampaignLink;
import com.selretec.avis.model.Car;
import com.selretec.avis.model.City;
import com.selretec.avis.model.Country;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.FildoCar;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.model.Station;
import com.selretec.avis.model.StationDetails;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ParseUtils {

	private final static String TAG = "Avis.ParseUtils";
	
	public final static int INDICATOR_ERROR = 0;
	public final static int INDICATOR_DATA = 1;
	
	public final static int RESULT_EMPTY = 1;
	public final static int RESULT_TOWNS = 2;
	public final static int RESULT_STATIONS = 3;
	public final static int RESULT_COUNTRIES = 4;
	public final static int RESULT_OFFERS = 5;
	public final static int RESULT_RESERVATION = 6;
	public final static int RESULT_CANCELLATION = 7;
	public final static int RESULT_STATION_DETAILS = 8;
	public final static int RESULT_FILDO_CAR_QUERY = 9;
	public final static int RESULT_FILDO_CAR_LOCK = 10;
	public final static int RESULT_RETURNED_RESERVATION = 11;
	public final static int RESULT_PING = 12;
	
	/**
	 * Reads up to dataSize bytes in chunks of at most 8192, looping because one read may return
	 * fewer bytes than requested. If the stream ends first, the loop stops and a shorter array is
	 * returned rather than an exception. Example: dataSize 20000 takes reads of 8192, 8192 and
	 * 3616 when each read fills its request. A size of 0 yields an empty array, and a negative
	 * size throws, which the calling parser catches and logs.
	 */
	private static byte[] readData(DataInputStream is, int dataSize) throws IOException {
		if (dataSize < 0) {
			throw new IOException("Invalid data size: " + dataSize);
		}
		// The initial capacity is capped so a large announced length does not allocate the whole
		// buffer before any bytes arrive.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(dataSize, 8192));
		byte[] buffer = new byte[8192];
		int remaining = dataSize;
		while (remaining > 0) {
			int read = is.read(buffer, 0, Math.min(buffer.length, remaining));
			if (read == -1) {
				// connection closed?
				break;
			}
			out.write(buffer, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}
	
	/**
	 * Wire format: a signed 16-bit count, then for each station six UTF strings (id, name, type,
	 * city, street, zip) and two doubles for latitude and longitude, then the campaign block. On
	 * failure the list holds the stations completed before the error. A negative count makes the
	 * ArrayList constructor throw, which leaves the initial empty list.
	 */
	public static List<Station> parseStations(DataInputStream is) {
		List<Station> result = new ArrayList<Station>(0);

		try {
			short count = is.readShort();

			result = new ArrayList<Station>(count);

			for (int i = 0; i < count; i++) {

				Station station = new Station();

				station.setId(is.readUTF());
				station.setName(is.readUTF());
				station.setType(is.readUTF());
				station.setCity(is.readUTF());
				station.setStreet(is.readUTF());
				station.setZipCode(is.readUTF());
				station.setLatitude(is.readDouble());
				station.setLongitude(is.readDouble());

				result.add(station);
			}
			
			// Consumes the trailing campaign block, which sits after the last station in the
			// sequential stream.
			parseCampaign(is);

		} catch (Exception ex) {

			Log.e(TAG, "parseStations", ex);
		}

		return result;
	}

	/**
	 * Reads a 16-bit count, then a name and a country id for each city, then the campaign block,
	 * and keeps the order in which the records were sent.
	 */
	public static List<City> parsCities(DataInputStream is) {

		List<City> result = new ArrayList<City>(0);

		try {

			short count = is.readShort(); // number of towns

			result = new ArrayList<City>(count);

			for (int i = 0; i < count; i++) {

				City t = new City();

				t.setName(is.readUTF());
				t.setCountryID(is.readUTF());
				
				result.add(t);
			}
			
			parseCampaign(is);

		} catch (Exception ex) {
			Log.e(TAG, "parseCities", ex);
		}

		return result;
	}

	/**
	 * Same pattern as the city list, with three strings per country: id, name and code.
	 */
	public static List<Country> parseCountries(DataInputStream is) {

		List<Country> result = new ArrayList<Country>(0);

		try {

			short count = is.readShort(); // number of countries

			result = new ArrayList<Country>(count);

			for (int i = 0; i < count; i++) {

				Country c = new Country();

				c.setCountryId(is.readUTF());
				c.setName(is.readUTF());
				c.setCountryCode(is.readUTF());

				result.add(c);
			}
			
			parseCampaign(is);
			// Sorting runs only after the loop and the campaign block complete. A failure inside
			// the loop therefore returns the partial list unsorted, and the sort order comes from
			// Country's compareTo.
			Collections.sort(result);

		} catch (Exception ex) {
			
			Log.e(TAG, "parseCountries", ex);
		}
		
		return result;
	}
	
	/**
	 * Each car record holds seven strings, three ints, nine booleans, a rate double, a currency
	 * code, a distance unit and an unlimited-distance flag, a length-prefixed image, and a
	 * 16-bit-counted list of term strings. After all cars come a one-byte count of extras, the
	 * extras themselves, and then the campaign block.
	 */
	public static List<Car> parseCars(DataInputStream is) {

		List<Car> result = new ArrayList<Car>(0);
		
		try {
			
			short count = is.readShort(); // number of cars

			result = new ArrayList<Car>(count);

			for (int i = 0; i < count; i++) {

				Car car = new Car();

				car.setSippCode(is.readUTF());
				car.setModel(is.readUTF());
				car.setCategory(is.readUTF());
				car.setDescription(is.readUTF());
				car.setRateQualifier(is.readUTF());
				car.setRateCategory(is.readUTF());
				car.setAwdNumber(is.readUTF());

				car.setNumSeats(is.readInt());
				car.setNumLuggage(is.readInt());
				car.setNumDoors(is.readInt());

				car.setAc(is.readBoolean());
				car.setAutomatic(is.readBoolean());
				car.setSunRoof(is.readBoolean());
				car.setAbs(is.readBoolean());
				car.setRadio(is.readBoolean());
				car.setDriverAirbag(is.readBoolean());
				car.setPassengerAirbag(is.readBoolean());
				car.setElectricWindows(is.readBoolean());
				car.setFourWheelDrive(is.readBoolean());

				car.setRate(is.readDouble());
				car.setCurrencyCode(is.readUTF());

				// Two currency codes from the server are replaced right after being read, compared
				// ignoring case. Any other code is kept as sent.
				if (car.getCurrencyCode().equalsIgnoreCase("UKL")) {
					car.setCurrencyCode("GBP");
				}

				if (car.getCurrencyCode().equalsIgnoreCase("ROU")) {
					car.setCurrencyCode("RUB");
				}

				car.setDistanceUnit(is.readUTF());
				car.setDistanceUnlimeted(is.readBoolean());

				// The image is a 32-bit length followed by that many raw bytes. A length of 0
				// stores an empty array.
				int dataSize = is.readInt();
				byte[] data = readData(is, dataSize);

				car.setImgBig(data);

				short terms = is.readShort();
				ArrayList<String> l = new ArrayList<String>(terms);

				for (int j = 0; j < terms; j++) {
					l.add(is.readUTF());
				}

				car.setTerms(l);

				result.add(car);
			}
			
			// The extras count is one signed byte, so at most 127 extras fit. A byte above 0x7F
			// reads as negative and skips the loop.
			short extraCount = is.readByte(); // number of extras
			LinkedList<Extra> extras = new LinkedList<Extra>();
			
			for (int i = 0; i < extraCount; i++) {
				Extra e = new Extra();

				e.setTypeId(is.readUTF());
				e.setName(is.readUTF());
				e.setMaxCount(is.readByte());
				e.setCurrencyCode(is.readUTF());
				e.setPrice(is.readDouble());
				e.setMaxPrice(is.readDouble());
				e.setPricePer(is.readUTF());
				e.setConfirmationType(is.readUTF());
				e.setDescription(is.readUTF());
				
				extras.add(e);
			}

			// The shared extras list is replaced only after every car and extra has been parsed.
			// If an exception occurs earlier, the previous list stays in place.
			AvisApplication.extras = extras;
			parseCampaign(is);

		} catch (Exception ex) {
			
			Log.e(TAG, "parseCars", ex);
		}

		return result;
	}
	
	/**
	 * Fills a two-element array from two UTF strings. If reading fails, any slot not yet read
	 * stays null.
	 */
	public static String[] parseReservation(DataInputStream is) {

		//
		// 1. reservationID
		// 2. at MVA
		//

		String[] result = new String[2];

		try {

			result[0] = is.readUTF();
			result[1] = is.readUTF();
			
			parseCampaign(is);

		} catch (Exception ex) {
			
			Log.e(TAG, "parseReservation", ex);
		}

		return result;
	}
	
	/**
	 * Reads a mode byte and updates the process-wide Campaign singleton. Mode 1 calls
	 * Campaign.remove. Mode 2 reads start and end dates, name, image, HTML, links and a place
	 * byte, then persists. Any other mode reads nothing further. An exception during mode 2 leaves
	 * the singleton partly updated and skips persist, because the catch only logs.
	 */
	public static void parseCampaign(DataInputStream is) {
		
		//
		// campaign model representing campaign data
		//

		Campaign c = Campaign.getInstance();

		try {

			//
			// No_Campaign  = 0x01;
			// Campaign     = 0x02;
			//

			byte mode = is.readByte();

			switch (mode) {
			case 1:

				// remove/invalidate stored campaign and serialize
				Campaign.remove();

				break;
			case 2:
				c.setActive(true);
				c.setLastUpdate(new Date());
				
				c.setStart(DateUtils.parseURLDateString(is.readUTF()));
				c.setEnd(DateUtils.parseURLDateString(is.readUTF()));
				c.setName(is.readUTF());

				//
				// image
				//

				int dataSize = is.readInt();
				byte[] data = readData(is, dataSize);

				c.setImg(data);
				c.setHtml(is.readUTF());

				//
				// links
				//

				short linksCount = is.readShort();

				for (int i = 0; i < linksCount; i++) {
					CampaignLink link = new CampaignLink();

					//
					// URL_LINK   = 0x01;
					// EMAIL_LINK = 0x02;
					//

					link.setId(is.readUTF());
					// The link type is a 32-bit int, while the link count above is a 16-bit short.
					link.setType(is.readInt());

					// Type 2 reads a subject, a 16-bit-counted recipient list and a body, and type
					// 1 reads one URL. Any other type reads no payload, so that link keeps only
					// its id and type.
					switch (link.getType()) {
					case 2: {

						// EMAIL_SUBJECT

						link.put("EMAIL_SUBJECT", is.readUTF());

						// EMAIL_TO

						short numRecipients = is.readShort();
						ArrayList<String> recipients = new ArrayList<String>(numRecipients);

						for (int j = 0; j < numRecipients; j++) {
							recipients.add(is.readUTF());
						}

						link.put("EMAIL_TO", recipients);

						// EMAIL_TEXT

						link.put("EMAIL_TEXT", is.readUTF());
					}
						break;
					case 1:

						// WEB_URL

						link.put("WEB_URL", is.readUTF());

						break;
					}

					// add link to parent
					c.put(link.getId(), link);
				}

				//
				// campaign screen
				//

				c.setPlace(is.readByte());

				//
				// store campaign data to campaign model persistently
				//

				c.persist();

				break;

			default:
				break;
			}

		} catch (Exception ex) {
			Log.e(TAG, "parseCampaign", ex);
		}
	}

	/**
	 * Wire order differs from parseStations: after the six station strings come email, phone and
	 * alternative phone, then seven day entries and a counted holiday list, and only then latitude
	 * and longitude. The details object is created before any read, so a failure returns a
	 * non-null but incomplete object. The station is attached only after its coordinates have been
	 * read.
	 */
	public static StationDetails parseStationDetails(DataInputStream is) {
		
		StationDetails details = null;
		
		try {

			details = new StationDetails();
			Station s = new Station();

			s.setId(is.readUTF());
			s.setName(is.readUTF());
			s.setType(is.readUTF());
			s.setCity(is.readUTF());
			s.setStreet(is.readUTF());
			s.setZipCode(is.readUTF());

			/* eMail, Phone, Alt. Phone */
			details.seteMail(is.readUTF());
			details.setPhone(is.readUTF());
			details.setAlternativePhone(is.readUTF());

			LinkedList<HashMap<String, String>> openingHours = new LinkedList<HashMap<String, String>>();

			// There are exactly seven day entries and no count on the wire. Each entry holds two
			// open/close pairs kept as raw strings.
			for (int i = 0; i < 7; i++) {
				HashMap<String, String> day = new HashMap<String, String>(4);

				day.put("open1", is.readUTF());
				day.put("close1", is.readUTF());
				day.put("open2", is.readUTF());
				day.put("close2", is.readUTF());

				openingHours.add(day);
			}

			details.setOpeningHours(openingHours);

			/* holidays */
			short numHolidays = is.readShort();
			LinkedList<HashMap<String, String>> holidays = new LinkedList<HashMap<String, String>>();

			for (int i = 0; i < numHolidays; i++) {
				HashMap<String, String> holiday = new HashMap<String, String>(5);

				holiday.put("hol_name", is.readUTF());
				holiday.put("hol_start", is.readUTF());
				holiday.put("hol_end", is.readUTF());
				holiday.put("hol_open", is.readUTF());
				holiday.put("hol_close", is.readUTF());

				holidays.add(holiday);
			}

			details.setHolidays(holidays);

			/* lat/lon */
			s.setLatitude(is.readDouble());
			s.setLongitude(is.readDouble());

			details.setStation(s);
			
			parseCampaign(is);

		} catch (Exception ex) {
			Log.e(TAG, "parseStationDetails", ex);
		}

		return details;
	}
	
	/**
	 * Reads a one-byte car count, then for each car sixteen UTF strings and a length-prefixed
	 * image, then the campaign block. The list is allocated only after the count has been read, so
	 * if that first read fails, or the count is negative, the method returns null instead of a
	 * list.
	 */
	public static ArrayList<FildoCar> parseFildoCars(DataInputStream is) {
		
		ArrayList<FildoCar> result = null;
		
		try {
			
			int carCount = is.readByte();
			
			result = new ArrayList<FildoCar>(carCount);
			
			for (int i = 0; i < carCount; i++) {
				
				FildoCar car = new FildoCar();
				
				car.setMvaNumber(is.readUTF());
				car.setModel(is.readUTF());
				car.setPlate(is.readUTF());
				
				car.setNavigation(is.readUTF());
				car.setDoors(is.readUTF());
				car.setSeats(is.readUTF());
				car.setTrans(is.readUTF());
				car.setPower(is.readUTF());
				car.setFuel(is.readUTF());
				car.setColor(is.readUTF());
				car.setEngine(is.readUTF());
				car.setAircon(is.readUTF());
				car.setMiles(is.readUTF());
				car.setTyres(is.readUTF());
				car.setModelYear(is.readUTF());
				car.setCo2(is.readUTF());
				
				// image
				
				int dataSize = is.readInt();
				byte[] data = readData(is, dataSize);

				car.setImg(data);
				
				result.add(car);
			}
			
			parseCampaign(is);
			
		} catch (Exception ex) {
			Log.e(TAG, "parseFildoCars", ex);
		}
		
		return result;
	}
	
	/**
	 * Parses one UTF string with the pattern yyyy-MM-dd HH:mm, using the default locale and time
	 * zone. Returns null when reading or parsing fails. No campaign block is read for this reply.
	 */
	public static Date parseFildoCheckIn(DataInputStream is) {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date result = null;
		
		try {
			
			String dateString = is.readUTF();
			
			result = format.parse(dateString);
			
		} catch (Exception ex) {
			
			Log.e(TAG, "parseFildoCheckIn", ex);
		}
		
		return result;
		
	}
	
	/**
	 * Reads the reservation owner, the car, both dates and both stations, and reads no campaign
	 * block. The id is upper-cased, and names, street and city pass through
	 * StringUtils.capitalize. The Reservation is created before any read, so a failure returns it
	 * partly filled.
	 */
	public static Reservation parseReturnedReservation(DataInputStream is) {
		
		Reservation result = null;
		
		try {
			
			result = new Reservation();
			
			result.reservationId = is.readUTF().toUpperCase();
			result.firstName = StringUtils.capitalize(is.readUTF());
			result.lastName = StringUtils.capitalize(is.readUTF());
			result.street = StringUtils.capitalize(is.readUTF());
			
			// Default so the zip code is empty rather than null when the city value cannot be
			// split.
			result.zipCode = "";

			String city = StringUtils.capitalize(is.readUTF());
			// Splits a combined value such as "12345 Berlin" at the first space into a zip code
			// and a city ("Berlin"). Without a space at a position above 0, the whole value
			// becomes the city.
			int location = city.indexOf(" ");

			if (location > 0) {
				result.zipCode = city.substring(0, location);
				result.city = city.substring(location + 1, city.length());
			} else {
				result.city = city;
			}

			// phone ---
			result.phone = " ";
			// Phone is not on the wire, so the field gets a single space. The next string is read
			// only to move the stream forward.
			is.readUTF(); // ignore-eMail
			
			Car car = new Car();
			
			car.setRateQualifier(is.readUTF());
			car.setRateCategory(is.readUTF());
			car.setAwdNumber(is.readUTF());
			car.setSippCode(is.readUTF());
			
			// The flag says whether full car details and an image follow. When it is false, none
			// of those bytes are sent, and neutral defaults with a null image are set instead.
			boolean ok = is.readBoolean();

			if (ok) {
				
				car.setModel(is.readUTF());
				car.setCategory(is.readUTF());
				car.setDescription(is.readUTF());

				car.setNumSeats(is.readInt());
				car.setNumLuggage(is.readInt());
				car.setNumDoors(is.readInt());
				car.setAc(is.readBoolean());
				car.setAutomatic(is.readBoolean());
				car.setSunRoof(is.readBoolean());
				car.setAbs(is.readBoolean());
				car.setRadio(is.readBoolean());
				car.setDriverAirbag(is.readBoolean());
				car.setPassengerAirbag(is.readBoolean());
				car.setElectricWindows(is.readBoolean());
				car.setFourWheelDrive(is.readBoolean());

				// image
				
				int dataSize = is.readInt();
				byte[] data = readData(is, dataSize);
				car.setImgBig(data);
			} else {
				car.setModel("");
				car.setCategory("");
				car.setDescription("");
				car.setNumSeats(0);
				car.setNumLuggage(0);
				car.setNumDoors(0);
				car.setAc(false);
				car.setAutomatic(false);
				car.setSunRoof(false);
				car.setAbs(false);
				car.setRadio(false);
				car.setDriverAirbag(false);
				car.setPassengerAirbag(false);
				car.setElectricWindows(false);
				car.setFourWheelDrive(false);
				car.setImgBig(null);
			}

			// These fields follow in both cases. Here the rate comes after the distance fields,
			// the reverse of parseCars.
			car.setDistanceUnit(is.readUTF());
			car.setDistanceUnlimeted(is.readBoolean());
			car.setRate(is.readDouble());
			car.setCurrencyCode(is.readUTF());

			if (car.getCurrencyCode().equalsIgnoreCase("UKL")) {
				car.setCurrencyCode("GBP");
			}
			if (car.getCurrencyCode().equalsIgnoreCase("ROU")) {
				car.setCurrencyCode("RUB");
			}
			
			// The term count is 16-bit, as in parseCars.
			int terms = is.readShort();
			
			ArrayList<String> l = new ArrayList<String>(terms);
			
			for (int i = 0; i < terms; i++) {
				l.add(is.readUTF());
			}
			car.setTerms(l);
			
			result.car = car;
			result.pickupDate = DateUtils.parseURLDateString(is.readUTF());
			result.returnDate = DateUtils.parseURLDateString(is.readUTF());
			// Set to the time of parsing, not read from the stream.
			result.dateOfReservation = new Date();
			
			Station pickup = new Station();
			pickup.setId(is.readUTF());

			// Both branches read the same five strings. The flag only decides whether two
			// coordinate doubles follow; when they do not, both coordinates are set to 0.0.
			ok = is.readBoolean();
			if (ok) {
				pickup.setName(is.readUTF());
				pickup.setType(is.readUTF());
				pickup.setCity(is.readUTF());
				pickup.setStreet(is.readUTF());
				pickup.setZipCode(is.readUTF());
				pickup.setLatitude(is.readDouble());
				pickup.setLongitude(is.readDouble());
			} else {
				pickup.setName(is.readUTF());
				pickup.setType(is.readUTF());
				pickup.setCity(is.readUTF());
				pickup.setStreet(is.readUTF());
				pickup.setZipCode(is.readUTF());
				pickup.setLatitude(0.0);
				pickup.setLongitude(0.0);
			}
			
			result.pickupStation = pickup;

			Station retStation = new Station();
			retStation.setId(is.readUTF());

			// Same layout as the pickup station.
			ok = is.readBoolean();
			if (ok) {
				retStation.setName(is.readUTF());
				retStation.setType(is.readUTF());
				retStation.setCity(is.readUTF());
				retStation.setStreet(is.readUTF());
				retStation.setZipCode(is.readUTF());
				retStation.setLatitude(is.readDouble());
				retStation.setLongitude(is.readDouble());
			} else {
				retStation.setName(is.readUTF());
				retStation.setType(is.readUTF());
				retStation.setCity(is.readUTF());
				retStation.setStreet(is.readUTF());
				retStation.setZipCode(is.readUTF());
				retStation.setLatitude(0.0);
				retStation.setLongitude(0.0);
			}
			
			result.returnStation = retStation;
			
		} catch (Exception ex) {
			Log.e(TAG, "parseReturnedReservation", ex);
		}
		
		return result;
	}
}
