/*
 * Starts the Splash activity under Robolectric in three cases. On a fresh install the user picks a
 * country from a list dialog. Backing out of that dialog finishes the splash. A country already
 * stored under avis.country skips the dialog, so a touch leads on early. Each case builds the
 * activity and idles the main looper so queued start-up work runs, then checks the next started
 * activity or the stored preference.
 */
package com.selretec.avis;

import static com.selretec.avis.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.selretec.avis.activity.HomeScreen;
import com.selretec.avis.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start: the splash asks a fresh install for its country, then opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallChoosesCountryAndOpensHome() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Runs what is queued on the main looper after setup, so the country dialog has been shown
        // before getLatestAlertDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        // Thirteen countries are offered and position 1 holds Germany, so clicking position 1 must
        // store the code de checked below.
        assertEquals(13, list.getCount());
        assertEquals("Germany", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);

        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("avis.country", ""));
    }

    @Test
    public void leavingTheCountryDialogLeavesTheApp() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash must be finishing after the dialog is backed out of and the looper is idled
        // again, so any work queued by that has run.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedCountrySkipsDialogAndTouchEndsWait() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("avis.country", "ru").commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Timed from before the looper is idled, so the 1500 ms bound covers all start-up work and
        // stays below the two-second wait that a touch must cut short.
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        splash.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertTrue("a touch ends the two-second wait", System.currentTimeMillis() - start < 1500);
    }
}
