/*
 * A plain serializable holder for one station's fields, each with a getter and setter. The string
 * fields start empty rather than null, but only setZipCode keeps them that way on a null argument;
 * the other setters can still store null. The coordinates are doubles returned boxed, never null,
 * and toString joins the id, name and address.
 */
package com.selretec.avis.model;

import java.io.Serializable;

/**
 * A rental station as the server sends it; a latitude or longitude of 0.0 means unknown.
 */
public class Station implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A numeric id kept apart from the string id; the two are never compared or derived from each
     * other here.
     */
    private int _id;
    private String id = "";
    private String name = "";
    private String type = "";
    private String city = "";
    private String street = "";
    private String zipCode = "";
    private double latitude;
    private double longitude;

    public Station() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        // Null is stored as an empty string, so toString never prints "null" for the zip code.
        this.zipCode = zipCode == null ? "" : zipCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "Station [" + id + ", " + name + ", " + street + ", " + zipCode + " " + city + "]";
    }
}
