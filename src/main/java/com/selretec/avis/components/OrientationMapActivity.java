/*
 * Applies OrientationActivity's shared helpers to map screens: onCreate holds phones in portrait,
 * and the screen size check is passed on. The class stays abstract, leaving MapActivity's route
 * check to each map screen.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.os.Bundle;

import com.google.android.maps.MapActivity;

/**
 * The MapActivity counterpart of OrientationActivity.
 */
public abstract class OrientationMapActivity extends MapActivity implements Orientation {

    protected AvisProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationActivity.holdOrientation(this);
    }

    public boolean isXLargeScreen(Context context) {
        return OrientationActivity.isXLarge(context);
    }
}
