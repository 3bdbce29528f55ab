/*
 * A city entry of the lists, shown by its name and carrying a country id as set.
 */
package com.selretec.avis.model;

public class City extends ListItem {

    private static final long serialVersionUID = 1L;

    private String countryID;

    public String getCountryID() {
        return countryID;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }
}
