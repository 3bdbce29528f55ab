package com.selretec.avis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Car;
import com.selretec.avis.model.City;
import com.selretec.avis.model.Country;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.model.Station;
import com.selretec.avis.model.StationDetails;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.URLUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The app's requests and parsers against the stand-in server, the database and the caches. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;

    @Before
    public void setUp() {
        Backend.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("avis.country", "ru").commit();
    }

    /** Sends the request as the app does; returns the stream at the packet type, or fails on an error reply. */
    private static DataInputStream get(String url, int type) throws Exception {
        DataInputStream in = new DataInputStream(new DefaultHttpClient().execute(new HttpGet(url)).getEntity().getContent());
        assertEquals(ParseUtils.INDICATOR_DATA, in.readByte());
        in.skip(1);
        assertEquals(type, in.readByte());
        return in;
    }

    private static String error(String url) throws Exception {
        DataInputStream in = new DataInputStream(new DefaultHttpClient().execute(new HttpGet(url)).getEntity().getContent());
        assertEquals(ParseUtils.INDICATOR_ERROR, in.readByte());
        return in.readUTF();
    }

    private static Date inDays(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTime();
    }

    @Test
    public void stationSearchesAreParsed() throws Exception {
        Location moscow = new Location("gps");
        moscow.setLatitude(55.75);
        moscow.setLongitude(37.62);
        List<Station> near = ParseUtils.parseStations(get(URLUtils.geoURL(moscow, 30), ParseUtils.RESULT_STATIONS));
        assertEquals(3, near.size());
        assertEquals("MOWC01", near.get(0).getId());
        assertEquals(55.7652, near.get(0).getLatitude(), 1e-9);

        List<City> cities = ParseUtils.parsCities(get(URLUtils.cityURL("ru"), ParseUtils.RESULT_TOWNS));
        assertEquals("Moscow", cities.get(0).getName());
        List<Station> inCity = ParseUtils.parseStations(get(URLUtils.stationURL("St Petersburg", "ru"), ParseUtils.RESULT_STATIONS));
        assertEquals("LEDT01", inCity.get(0).getId());
        List<Country> countries = ParseUtils.parseCountries(get(URLUtils.countryURL(), ParseUtils.RESULT_COUNTRIES));
        assertEquals("Germany", countries.get(0).getName());
        assertEquals("gb", countries.get(2).getCountryCode());

        assertEquals(3, ParseUtils.parseStations(get(URLUtils.queryURL("moscow"), ParseUtils.RESULT_STATIONS)).size());
        assertEquals(2, ParseUtils.parsCities(get(URLUtils.queryURL("b"), ParseUtils.RESULT_TOWNS)).size());
        get(URLUtils.queryURL("Atlantis"), ParseUtils.RESULT_EMPTY);

        StationDetails details = ParseUtils.parseStationDetails(get(URLUtils.stationFinderURL("SVOT01"), ParseUtils.RESULT_STATION_DETAILS));
        assertEquals("Moscow Sheremetyevo Airport", details.getStation().getName());
        assertEquals(7, details.getOpeningHours().size());
        assertEquals("24DEC2027".length(), details.getHolidays().get(0).get("hol_start").length());
        assertEquals("1011", error(URLUtils.stationFinderURL("NOPE")));
    }

    @Test
    public void offerBookingRetrievalAndCancelAreParsed() throws Exception {
        Date pickup = inDays(3, 10), ret = inDays(5, 10);
        List<Car> cars = ParseUtils.parseCars(get(URLUtils.searchURL("SVOT01", "MOWC01", pickup, ret), ParseUtils.RESULT_OFFERS));
        assertEquals(5, cars.size());
        assertEquals("EDMR", cars.get(0).getSippCode());
        assertEquals(58.0, cars.get(0).getRate(), 0.001);
        assertNotNull(cars.get(0).getImgBig());
        assertEquals(4, AvisApplication.extras.size());
        assertEquals("EUR", AvisApplication.getExtraCurrencyCode());
        assertEquals("1005", error(URLUtils.searchURL("SVOT01", "MOWC01", ret, pickup)));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("avis.lastName", "Petrov")
                .putString("avis.firstName", "Ivan").commit();
        Reservation reservation = new Reservation();
        reservation.pickupStation = new Station();
        reservation.pickupStation.setId("SVOT01");
        reservation.returnStation = reservation.pickupStation;
        reservation.pickupDate = pickup;
        reservation.returnDate = ret;
        reservation.car = cars.get(1);
        String[] booked = ParseUtils.parseReservation(get(URLUtils.reservationURL(reservation), ParseUtils.RESULT_RESERVATION));
        assertEquals(11, booked[1].length());

        Reservation found = ParseUtils.parseReturnedReservation(get(URLUtils.findReservationURL(booked[1], "PETROV"), ParseUtils.RESULT_RETURNED_RESERVATION));
        assertEquals(booked[1], found.reservationId);
        assertEquals("Petrov", found.lastName);
        assertEquals("CDAR", found.car.getSippCode());
        assertEquals(79.0, found.car.getRate(), 0.001);
        assertEquals("Moscow Sheremetyevo Airport", found.returnStation.getName());
        assertEquals(pickup.getTime() / 60000, found.pickupDate.getTime() / 60000);

        get(URLUtils.cancelURL(booked[1], "Petrov"), ParseUtils.RESULT_CANCELLATION);
        assertEquals("1001", error(URLUtils.cancelURL(booked[1], "Petrov")));
    }

    @Test
    public void databaseKeepsReservationsAndFavourites() {
        AvisDatabase db = new AvisDatabase(context);
        Reservation r = new Reservation();
        r.reservationId = "AB12CD34EF5";
        r.firstName = "Ivan";
        r.lastName = "Petrov";
        r.street = "Tverskaya 1";
        r.zipCode = "125009";
        r.city = "Moscow";
        r.phone = "123";
        r.pickupDate = inDays(1, 9);
        r.returnDate = inDays(2, 9);
        r.dateOfReservation = new Date();
        Station s = new Station();
        s.setId("SVOT01");
        s.setName("Sheremetyevo");
        s.setLatitude(55.9);
        s.setLongitude(37.4);
        r.pickupStation = s;
        r.returnStation = s;
        r.car = new Car();
        r.car.setSippCode("EDMR");
        r.car.setModel("Fabia");
        r.car.setCurrencyCode("EUR");
        r.car.setRate(58);
        r.car.setImgBig(new byte[] { 1, 2, 3 });
        r.car.setTerms(new ArrayList<String>());
        Extra seat = new Extra();
        seat.setTypeId("CST");
        seat.setName("Child seat");
        seat.setPricePer("Day");
        seat.setCurrencyCode("EUR");
        seat.setQuantity(2);
        AvisApplication.extras = new ArrayList<Extra>();
        AvisApplication.extras.add(seat);
        assertTrue(db.saveReservation(r));

        Reservation back = db.getReservation("AB12CD34EF5");
        assertEquals("Petrov", back.lastName);
        assertEquals("Sheremetyevo", back.pickupStation.getName());
        assertEquals(55.9, back.returnStation.getLatitude(), 1e-9);
        assertEquals("EDMR", back.car.getSippCode());
        assertEquals(2, db.getExtras("AB12CD34EF5").get(0).getQuantity());
        assertEquals(3, db.getImage("AB12CD34EF5").length);

        db.saveFavorite(s);
        assertTrue(db.isFavoriteStation("SVOT01"));
        assertEquals("Sheremetyevo", db.getFavoriteStations().get(0).getName());
        db.deleteFavorite("SVOT01");
        assertFalse(db.isFavoriteStation("SVOT01"));
    }

    @Test
    public void countryListCacheIsUsedWhileFresh() {
        ArrayList<Country> countries = new ArrayList<Country>();
        Country ru = new Country();
        ru.setName("Russia");
        countries.add(ru);
        assertNull(AvisApplication.loadCountryList());
        AvisApplication.saveCountryList(countries);
        assertEquals("Russia", AvisApplication.loadCountryList().get(0).getName());

        File file = context.getFileStreamPath("countries");
        file.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        assertNull(AvisApplication.loadCountryList());
        assertFalse(file.exists());
    }

    @Test
    public void errorCodesGiveTheirTexts() {
        assertEquals(context.getString(com.lorviren.android.ru.R.string.http_err_costCenter), AvisApplication.errorMessage("1009"));
        assertEquals(context.getString(com.lorviren.android.ru.R.string.http_err_gen), AvisApplication.errorMessage("4711"));
    }
}
