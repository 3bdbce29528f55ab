/*
 * Holds one rental car offer as plain fields: identifiers, rate and currency, counts, feature
 * flags, terms, and the big and small images stored as encoded bytes that are decoded into a
 * Bitmap on each read. The two airbag flags can also be read and written together as one code from
 * -1 to 2 through airbagType and setAirbags. sippCodeDescription turns a four-character code into
 * a localized category text using the app's string resources. Cars compare by rate alone, so
 * sorting a list puts the cheapest first. The class is Serializable, so every non-transient field,
 * image bytes included, goes into its serialized form.
 */
package com.selretec.avis.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This holds different properties of a car.
 */
public class Car implements Serializable, Comparable<Car> {
    /**
     * An explicit serialVersionUID keeps serialized cars readable after class changes that leave
     * this value the same.
     */
    private static final long serialVersionUID = -2263032018777506717L;
    @SuppressWarnings("unused")
    private static final String TAG = "Avis.Car";

    /* properties */
    // identifier in avis database
    private int id;
    // sipp code category
    private String sippCode;
    //model description
    private String model;
    // common description of car class and types
    private String category;
    // description: very similar to model
    private String description;

    private String rateQualifier;
    private String rateCategory;

    private String awdNumber;

    private int numSeats;
    private int numLuggage;
    private int numDoors;

    private boolean ac;
    private boolean automatic;
    private boolean sunRoof;
    private boolean abs;
    private boolean radio;
    private boolean driverAirbag;
    private boolean passengerAirbag;
    private boolean electricWindows;
    private boolean FourWheelDrive;

    /**
     * Amount in currencyCode; compareTo orders cars by this value only.
     */
    private double rate;
    private String currencyCode;

    private String distanceUnit;
    private boolean distanceUnlimeted;
    /* terms and condition list */
    private ArrayList<String> terms;
    @Deprecated
    private String imgURLSmall;
    @Deprecated
    private String imgURLBig;
    /**
     * Raw encoded image data; getImgBig and getImgSmall decode it again on every call rather than
     * caching a Bitmap.
     */
    private byte[] imgSmall;
    private byte[] imgBig;

    /* Constructors */
    public Car() {
        super();
    }
    /* Methods */
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getSippCode() {
        return sippCode;
    }

    public void setSippCode(String sippCode) {
        this.sippCode = sippCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRateQualifier() {
        return rateQualifier;
    }

    public void setRateQualifier(String rateQualifier) {
        this.rateQualifier = rateQualifier;
    }

    public String getRateCategory() {
        return rateCategory;
    }

    public void setRateCategory(String rateCategory) {
        this.rateCategory = rateCategory;
    }

    public String getAwdNumber() {
        return awdNumber;
    }

    public void setAwdNumber(String awdNumber) {
        this.awdNumber = awdNumber;
    }

    public int getNumSeats() {
        return numSeats;
    }

    public void setNumSeats(int numSeats) {
        this.numSeats = numSeats;
    }

    public int getNumLuggage() {
        return numLuggage;
    }

    public void setNumLuggage(int numLuggage) {
        this.numLuggage = numLuggage;
    }

    public int getNumDoors() {
        return numDoors;
    }

    public void setNumDoors(int numDoors) {
        this.numDoors = numDoors;
    }

    public boolean isAc() {
        return ac;
    }

    public void setAc(boolean ac) {
        this.ac = ac;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    public boolean isSunRoof() {
        return sunRoof;
    }

    public void setSunRoof(boolean sunRoof) {
        this.sunRoof = sunRoof;
    }

    public boolean isAbs() {
        return abs;
    }

    public void setAbs(boolean abs) {
        this.abs = abs;
    }

    public boolean isRadio() {
        return radio;
    }

    public void setRadio(boolean radio) {
        this.radio = radio;
    }

    public boolean isDriverAirbag() {
        return driverAirbag;
    }

    public void setDriverAirbag(boolean driverAirbag) {
        this.driverAirbag = driverAirbag;
    }

    public boolean isPassengerAirbag() {
        return passengerAirbag;
    }

    public void setPassengerAirbag(boolean passengerAirbag) {
        this.passengerAirbag = passengerAirbag;
    }

    public boolean isElectricWindows() {
        return electricWindows;
    }

    public void setElectricWindows(boolean electricWindows) {
        this.electricWindows = electricWindows;
    }

    public boolean isFourWheelDrive() {
        return FourWheelDrive;
    }

    public void setFourWheelDrive(boolean fourWheelDrive) {
        this.FourWheelDrive = fourWheelDrive;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public boolean isDistanceUnlimeted() {
        return distanceUnlimeted;
    }

    public void setDistanceUnlimeted(boolean distanceUnlimeted) {
        this.distanceUnlimeted = distanceUnlimeted;
    }

    @Deprecated
    public String getImgURLSmall() {
        return imgURLSmall;
    }

    @Deprecated
    public void setImgURLSmall(String imgURLSmall) {
        this.imgURLSmall = imgURLSmall;
    }

    @Deprecated
    public String getImgURLBig() {
        return imgURLBig;
    }

    @Deprecated
    public void setImgURLBig(String imgURLBig) {
        this.imgURLBig = imgURLBig;
    }
    
    public ArrayList<String> getTerms() {
        return terms;
    }
    
    public void setTerms(ArrayList<String> terms) {
        this.terms = terms;
    }

    /**
     * Current Airbags are pushed into an int. Returned value will be
     * -1 -> none, 
     *  0 -> only driver, 
     *  1 -> only passenger
     *  2 -> both
     *  @return status of airbags
     */
    public int airbagType() {
        // Later checks overwrite earlier ones, so with both flags set the value goes -1, then 0,
        // then 1, and ends at 2. With only the passenger flag it ends at 1.
        int airbags = -1;
        if(isDriverAirbag()) {
            airbags = 0;
        }
        if(isPassengerAirbag()) {
            airbags = 1;
        }
        if(isDriverAirbag() && isPassengerAirbag()) {
            airbags = 2;
        }
        return airbags;
    }

    public void setAirbags(int airbags) {
        // Any value outside -1..2 leaves both flags unchanged; -1 clears both.
        switch(airbags) {
            case -1: // none
                setDriverAirbag(false);
                setPassengerAirbag(false);
                break;
            case 0: // driver
                setDriverAirbag(true);
                setPassengerAirbag(false);
                break;
            case 1: // passenger
                setDriverAirbag(false);
                setPassengerAirbag(true);
                break;
            case 2: // both
                setDriverAirbag(true);
                setPassengerAirbag(true);
                break;
        }
    }

    public Bitmap getImgBig() {
        // Null when no bytes are stored; BitmapFactory also returns null if the bytes cannot be
        // decoded.
        return imgBig!=null ? BitmapFactory.decodeByteArray(imgBig, 0, imgBig.length) : null;
    }

    public void setImgBig(byte[] buf) {
        imgBig = buf;
    }

    /**
     * Returns the stored array itself, so changes to it alter this car's image.
     */
    public byte[] getBytesImgBig() { return imgBig; }

    @Deprecated
    public Bitmap getImgSmall() {
        return imgSmall!=null ? BitmapFactory.decodeByteArray(imgSmall, 0, imgSmall.length) : null;
    }

    @Deprecated
    public void setImgSmall(byte[] buf) {
        imgSmall = buf;
    }

    @Deprecated
    public byte[] getBytesImgSmall() { return imgSmall; }

    @Override
    public String toString() {
        // Leaves out id and both image byte arrays but still lists the deprecated image URLs.
        return "Car [FourWheelDrive=" + FourWheelDrive + ", abs=" + abs
                + ", ac=" + ac + ", automatic=" + automatic + ", awdNumber="
                + awdNumber + ", category=" + category + ", currencyCode="
                + currencyCode + ", description=" + description
                + ", distanceUnit=" + distanceUnit + ", distanceUnlimeted="
                + distanceUnlimeted + ", driverAirbag=" + driverAirbag
                + ", electricWindows=" + electricWindows + ", imgURLBig="
                + imgURLBig + ", imgURLSmall=" + imgURLSmall + ", model="
                + model + ", numDoors=" + numDoors + ", numLuggage="
                + numLuggage + ", numSeats=" + numSeats + ", passengerAirbag="
                + passengerAirbag + ", radio=" + radio + ", rate=" + rate
                + ", rateCategory=" + rateCategory + ", rateQualifier="
                + rateQualifier + ", sippCode=" + sippCode + ", sunRoof="
                + sunRoof + ", terms=" + terms + "]";
    }

    /**
     * Returns a string for sipp group, e.g. compact, upper range, SUV, etc.
     * @return description of the sipp group, or the sipp code itself if it has not 4 characters
     */
    public String sippCodeDescription() {
        // sippCode must be non-null. Any length other than 4 skips all mapping; "CDMR" maps, "CDM"
        // is returned unchanged.
        if(sippCode.length() != 4) {
            return sippCode;
        }
        StringBuilder desc = new StringBuilder();
        Context c = AvisApplication.getAppContext();
        // The first character picks the size class; any letter not listed falls to the same
        // special text as R and X.
        switch(sippCode.charAt(0)) {
            case 'M' :
            case 'E' :
                desc.append(c.getString(R.string.cars_smallcar));
                break;
            case 'C' :
                desc.append(c.getString(R.string.cars_compact));
                break;
            case 'P' :
                desc.append(c.getString(R.string.cars_upperMidRange));
                break;
            case 'S':
            case 'I':
            case 'F' :
                desc.append(c.getString(R.string.cars_midRange));
                break;
            case 'L' :
                desc.append(c.getString(R.string.cars_upperRange));
                break;
            case 'R' :
            case 'X' :
                desc.append(c.getString(R.string.cars_special));
                break;
            default :
                desc.append(c.getString(R.string.cars_special));
                break;
        }
        // possibly it is a truck
        if(sippCode.charAt(1) == 'K') {
            // A K in the second position throws away the size text, so "PKMR" yields only the
            // truck text.
            desc.delete(0, desc.length());
            desc.append(c.getString(R.string.cars_truck));
        }
        // Trace for "CDAR": C gives the compact text, D is not K, A adds the automatic text, D
        // matches no case below, so the result is compact plus automatic, joined by a comma and
        // space.
        if(sippCode.charAt(2) == 'A') {
            desc.append(
                       ", " +
                       c.getString(R.string.car_automatic));
        }
        // The second character adds at most one type suffix after the automatic text; K, used
        // above for trucks, adds nothing here.
        switch(sippCode.charAt(1)) {
            case 'W' :
                desc.append(
                           ", " +
                           c.getString(R.string.car_estate));
                break;
            case 'V' :
                desc.append(
                           ", " +
                           c.getString(R.string.cars_van));
                break;
            case 'X' :
                desc.append(
                           ", " +
                           c.getString(R.string.car_navigation));
                break;
            default :
                break;
        }
        return desc.toString();
    }

    @Override
    public int compareTo(Car another) {
        // Uses Double.compareTo, so NaN sorts after every number and -0.0 before 0.0; another must
        // be non-null.
        return Double.valueOf(getRate()).compareTo(another.getRate());
    }
}
