/*
 * Holds the details of one specific vehicle as text fields that keep their display label, as the
 * sample in testCar1 shows, plus image bytes and a reservation id. numSeats and numDoors strip the
 * label and parse the number, while hasAircon and isAutomatic look for a keyword in any case.
 * testCar1 builds a filled sample with an empty image and the default index and reservation id.
 */
package com.selretec.avis.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

public class FildoCar implements Serializable {
    private static final long serialVersionUID = 2759332156565980153L;
    private static final String TAG = "Avis.FildoCar";

    // index of car element
    private int index;
    // mva number
    private String mvaNumber;
    // car model
    private String model;
    // license number
    private String plate;
    private String navigation;
    // number of car doors
    private String doors;
    // number of car seats
    private String seats;
    //transmission (automatic, manual)
    private String trans;
    private String power;
    // fuel type - e.g. diesel or regular
    private String fuel;
    private String color;
    private String engine;
    // is there a climate device
    private String aircon;
    // distance that car has already moved
    private String miles;
    // tires
    private String tyres;
    private String modelYear;
    private String co2;
    /**
     * Encoded image data; getImg decodes it and getImgBytes returns the array itself.
     */
    private byte[] img;
    private String reservationId;

    /* Constructors */
    public FildoCar() {
        super();
    }

    /* Methods */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMvaNumber() {
        return mvaNumber;
    }

    public void setMvaNumber(String mvaNumber) {
        this.mvaNumber = mvaNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public String getDoors() {
        return doors;
    }

    public void setDoors(String doors) {
        this.doors = doors;
    }

    public String getSeats() {
        return seats;
    }

    public void setSeats(String seats) {
        this.seats = seats;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getAircon() {
        return aircon;
    }

    public void setAircon(String aircon) {
        this.aircon = aircon;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getTyres() {
        return tyres;
    }

    public void setTyres(String tyres) {
        this.tyres = tyres;
    }

    public String getModelYear() {
        return modelYear;
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }

    public String getCo2() {
        return co2;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public Bitmap getImg() {
        // img must be set before this is called, because img.length is read directly. For the
        // zero-length array from testCar1, BitmapFactory returns null.
        return BitmapFactory.decodeByteArray(img, 0, img.length);
    }

    public void setImg(byte[] buf) {
        img = buf;
    }

    public byte[] getImgBytes() {
        return img;
    }

    @Override
    public String toString() {
        // Prints every image byte through Arrays.toString, so the text grows with the image size.
        return "FildoCar [index=" + index
               + ", mvaNumber=" + mvaNumber
               + ", model=" + model
               + ", plate=" + plate
               + ", navigation=" + navigation
               + ", doors=" + doors
               + ", seats=" + seats
               + ", trans=" + trans
               + ", power=" + power
               + ", fuel=" + fuel
               + ", color=" + color
               + ", engine=" + engine
               + ", aircon=" + aircon
               + ", miles=" + miles
               + ", tyres=" + tyres
               + ", modelYear=" + modelYear
               + ", co2=" + co2
               + ", img=" + Arrays.toString(img)
               + ", reservationId=" + reservationId
               + "]";
    }
    /**
     * Any failure, null seats included, is caught and logged, and 0 is returned. "Sitze: 5"
     * becomes "5" after the replace and trim and parses to 5.
     */
    public int numSeats() {
        int numSeats = 0;
        try {
            numSeats = Integer.parseInt(seats.replace("Sitze:", "").trim());
        } catch (Exception e) {
            Log.e(TAG, "numSeats: " + seats, e);
        }
        return numSeats;
    }
    public int numDoors() {
        // Falls back to 4 doors when the text is empty or does not parse. doors must be non-null,
        // because length() is called outside the try.
        int numDoors = 4;
        if(doors.length() != 0) {
            try {
                numDoors = Integer.parseInt(doors.replace("T\u00fcren:", "").trim());
            } catch (Exception e) {
                Log.e(TAG, "numDoors: " + doors, e);
            }
        }
        return numDoors;
    }
    public boolean hasAircon() {
        // The check is a lowercase substring test, so "Klimatronik" counts as air conditioning. A
        // null value gives false.
        return aircon == null ? false : aircon.toLowerCase().contains("klima");
    }
    public boolean isAutomatic() {
        // "Schaltung: Hand" has no "automatik" and gives false.
        return trans == null ? false : trans.toLowerCase().contains("automatik");
    }

    public static FildoCar testCar1() {
        FildoCar fildoCar = new FildoCar();
        fildoCar.mvaNumber="10647486";
        fildoCar.model="FIAT 500 1.2 LOUNGE";
        fildoCar.plate="Kennzeichen: WI-AF 7486";
        fildoCar.navigation="";
        fildoCar.doors="T\u00fcren: 2";
        fildoCar.seats="Sitze: 5";
        fildoCar.trans="Schaltung: Hand";
        fildoCar.power="Leistung: 69PS / 51kW";
        fildoCar.fuel="Kraftstoff: Super";
        fildoCar.color="Farbe: Silber";
        fildoCar.engine="Hubraum: 1242 cm3";
        fildoCar.aircon="Klimatronik";
        fildoCar.miles="gefahrene Kilometer: 532 km";
        fildoCar.tyres="Reifen: 185/55 R15";
        fildoCar.modelYear="Baujahr: 2011";
        fildoCar.co2="";
        fildoCar.img=new byte[0];
        return fildoCar;
    }
}
