/*
 * Holds one extra offer as parsed fields with getters and setters, plus helpers that read the raw
 * strings. The price unit and the confirmation type are matched ignoring case, and isVisible
 * decides per car whether a navigation extra is shown.
 */
package com.selretec.avis.model;

import com.selretec.avis.utils.Config;

import java.io.Serializable;

/**
 * An extra offered with the cars (child seat, navigation, ...), priced per day or per rental.
 */
public class Extra implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Type id of the navigation system. */
    public static final String NAVIGATION = "NVS";

    private String typeId;
    private String name;
    private int maxCount;
    private String currencyCode;
    private double price;
    private double maxPrice;
    /**
     * isPerDay compares this to "Day" ignoring case, so any other value, null included, makes
     * isPerDay false.
     */
    private String pricePer;
    /**
     * Only "Guaranteed", in any case, makes isGuaranteed true, and the raw value has no getter.
     */
    private String confirmationType;
    private String description;
    /**
     * The caller sets the chosen count, and nothing here checks it against maxCount.
     */
    private int quantity;

    /**
     * Whether the extra applies to the car: with the filter on, a navigation system is not
     * offered for a car that has one already.
     */
    public static boolean isVisible(Extra extra, Car car) {
        // Every extra is visible when the filter is off. Any extra other than navigation is always
        // visible, including one with a null type id.
        if (!Config.EXTRA_FILTER || !NAVIGATION.equals(extra.getTypeId()))
            return true;
        String sipp = car.getSippCode();
        // A car counts as having navigation when its code has four characters with X second, such
        // as "CXMR", or when its model contains "Navigation". With the code "CDMR" and the model
        // "Golf", the navigation extra stays visible.
        boolean navigation = (sipp != null && sipp.length() == 4 && sipp.charAt(1) == 'X')
                || (car.getModel() != null && car.getModel().contains("Navigation"));
        return !navigation;
    }

    public boolean isPerDay() {
        return "Day".equalsIgnoreCase(pricePer);
    }

    public boolean isGuaranteed() {
        return "Guaranteed".equalsIgnoreCase(confirmationType);
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getPricePer() {
        return pricePer;
    }

    public void setPricePer(String pricePer) {
        this.pricePer = pricePer;
    }

    public void setConfirmationType(String confirmationType) {
        this.confirmationType = confirmationType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
