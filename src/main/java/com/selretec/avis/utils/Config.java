/*
 * Holds compile-time feature switches and defaults as static final constants. Such primitive
 * constants are inlined into every class that reads them, so a change takes effect only once those
 * classes are recompiled, and code guarded by a false flag can be dropped by the compiler.
 */
package com.selretec.avis.utils;

/**
 * Compile time configurations are done here
 * 
 */
public class Config {
	public static final boolean DEBUG = false;
	public static final boolean TESTSERVER = false;
	public static final boolean MODIFY = true;
	public static final boolean FREQUENT_FLYER = true;
	public static final boolean FILDO = false;

	public static final boolean COUPON = false;
	public static final boolean CLUB = false;
	public static final boolean PRIVACY = false;

	public static final boolean ACRA = false;
	public static final boolean COUNTRY = false;
	public static final boolean THREE_MIN = false;
	public static final boolean PARTNER = false;
	public static final boolean SIPP = false;

	public static final boolean EXTRA_FILTER = true;

	// default length of a booking
	public static final int DEFAULT_BOOKING_DURATION = 1;

	// Prebooking delay for countries
	public static final int COUNTRY_PREBOOKING_DELAY = 1;

}
