/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Only the members the app calls, on a plain map without tiles.
 */
package com.google.android.maps;

import android.graphics.Point;

/** Turns positions into pixels of the map view. */
public interface Projection {

    Point toPixels(GeoPoint in, Point out);
}
