/*
 * A list entry for a country with its id and code. Sorting compares names ignoring case, while
 * equals and hashCode use the exact name and so agree with each other. A null name on this object
 * makes all three throw.
 */
package com.selretec.avis.model;

/**
 * A country of the station lists; countries are equal and sorted by name.
 */
public class Country extends ListItem implements Comparable<Country> {

    private static final long serialVersionUID = 1L;

    private String countryId;
    private String countryCode;

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int compareTo(Country other) {
        return getName().compareToIgnoreCase(other.getName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Country && getName().equals(((Country) o).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
