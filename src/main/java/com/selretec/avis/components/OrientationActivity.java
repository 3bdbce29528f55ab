package com.selretec.avis.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base of the app's plain screens: phones are held in portrait, extra large screens turn freely.
 * It touches no window feature or content, since subclasses request their title features after
 * calling onCreate.
 */
public class OrientationActivity extends Activity implements Orientation {

    protected AvisProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held right after super, before any subclass lays out its content.
        holdOrientation(this);
    }

    public boolean isXLargeScreen(Context context) {
        return isXLarge(context);
    }

    /** The check and the hold below are shared with the base classes of the list and map screens. */
    static boolean isXLarge(Context context) {
        // Size classes rise in value, so this is true for extra large and any larger class.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= SCREENLAYOUT_SIZE_XLARGE;
    }

    /** Holds a phone's screen in portrait. */
    static void holdOrientation(Activity activity) {
        // Extra large screens are left free to turn.
        if (!isXLarge(activity))
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
