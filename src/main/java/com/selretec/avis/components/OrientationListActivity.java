/*
 * Gives list screens the same behaviour as OrientationActivity by calling its shared static
 * helpers: onCreate holds phones in portrait after the superclass has run, and the screen size
 * check is passed on unchanged.
 */
package com.selretec.avis.components;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;

/**
 * The ListActivity counterpart of OrientationActivity.
 */
public class OrientationListActivity extends ListActivity implements Orientation {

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
