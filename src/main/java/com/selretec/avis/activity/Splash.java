/*
 * Shows a splash layout for up to two seconds, or until the screen is touched, then opens
 * HomeScreen. When no country is stored, it first asks for one and saves its code in the default
 * preferences under "avis.country". The class is its own Runnable and runs twice: first on a
 * worker thread that polls done every 100 ms, then, posted with runOnUiThread once done is set,
 * where it starts HomeScreen. The volatile done flag is shared by the touch handler, the country
 * dialog and both runs.
 */
package com.selretec.avis.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.utils.ResourceUtils;
import com.selretec.avis.utils.Tracking;

public class Splash extends OrientationActivity implements Runnable {

    private static final String TAG = "Avis.Splash";
    /**
     * Total wait in milliseconds, counted in 100 ms steps, so at most 20 waits.
     */
    private static final int SPLASH_TIME = 2000;
    private volatile boolean done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.APP_START);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        ResourceUtils.getString(R.string.country_name);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String countryCode = prefs.getString("avis.country", "");
        if (countryCode.length() > 0) {
            //country set go on
            new Thread(this).start();

        } else {
            //prompt user for country selection
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog builder = new AlertDialog.Builder(Splash.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.choose_country)
                            .setSingleChoiceItems(R.array.country, -1, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String[] countryCodes = getResources().getStringArray(R.array.codes);
                                    // The chosen index is looked up in R.array.codes, so that
                                    // array must list codes in the same order as R.array.country
                                    // and be at least as long.
                                    editor.putString("avis.country", countryCodes[whichButton]);
                                    editor.commit();

                                    // done is set before the thread starts, so that thread's run
                                    // skips the wait and opens HomeScreen directly.
                                    done = true;
                                    ResourceUtils.getString(R.string.country_name);

                                    dialog.dismiss();
                                    new Thread(Splash.this).start();
                                }
                            })
                            // Leaving the dialog without a country leaves the app, which asks
                            // again on the next start.
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            }).create();
                    builder.show();
                }
            });
        }
    }

    public void run() {
        if (done) {
            // A splash the user has left opens nothing.
            if (isFinishing())
                return;
            startActivity(new Intent(this, HomeScreen.class));
            finish();

            // The new screen fades in while the splash holds still behind it.
            overridePendingTransition(R.anim.fade_in, R.anim.hold);
            return;
        }

        //if just started
        int passedTime = 0;

        try {
            //wait until the screen is touched or the splash time is over
            while (!done && (passedTime < SPLASH_TIME)) {
                //lock context
                synchronized (this) {
                    // wait requires holding this object's monitor, hence the synchronized block;
                    // each call returns after at most 100 ms.
                    wait(100);
                }
                if (!done)
                    passedTime += 100;
            }
        } catch (InterruptedException ex) {
            // The finally block still runs after this return, so an interrupted wait still sets
            // done and opens HomeScreen.
            return;
        } finally {
            done = true;
            runOnUiThread(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch-down ends the wait, and the polling loop notices it within about
        // 100 ms; every touch event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            done = true;
        }
        return true;
    }
}
