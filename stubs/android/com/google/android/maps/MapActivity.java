/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Only the members the app calls, on a plain map without tiles.
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that may hold a MapView. */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
