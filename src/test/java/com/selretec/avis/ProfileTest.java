/*
 * Tests the settings screen as a user would work it. setUp opens it from the home screen's third
 * button, and tap finds a preference by key in the root adapter and clicks its row. enter also
 * types into the edit preference's dialog and confirms it. Each test then checks the stored value
 * in the default shared preferences and the summary shown on screen.
 */
package com.selretec.avis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.FrequentFlyerListActivity;
import com.selretec.avis.activity.HomeScreen;
import com.selretec.avis.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Profile and settings, from the home screen's button 3. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Both are rebuilt for every test by setUp.
     */
    private SharedPreferences prefs;
    private Preferences settings;

    @Before
    public void setUp() {
        // The same default preferences the settings screen writes to, so stored values can be read
        // back directly.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("avis.country", "ru").commit();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.home_button3).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /** Taps the preference row with this key, as the user does in the list. */
    private Preference tap(String key) {
        // The root adapter lists the preferences in display order, so i is also the row position
        // the click uses.
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference p = (Preference) adapter.getItem(i);
            if (key.equals(p.getKey())) {
                // Null parent and view are enough, because the screen finds the preference by
                // position in its root adapter; idling lets the dialog or intent the click posts
                // appear.
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return p;
            }
        }
        // An unknown key fails with the key in the message.
        throw new AssertionError("no preference " + key);
    }

    /** Types a text into an edit preference and confirms it with OK. */
    private EditTextPreference enter(String key, String text) {
        // Only works for keys whose preference is an EditTextPreference; any other type fails the
        // cast.
        EditTextPreference p = (EditTextPreference) tap(key);
        // Text goes into the preference's EditText, which the dialog opened by tap shows.
        p.getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the preference store the value and update its summary before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void changeProfile() throws Exception {
        // The summary shows the value just entered.
        assertEquals("Anna", enter("avis.firstName", "Anna").getSummary());
        assertEquals("Anna", prefs.getString("avis.firstName", ""));
        enter("avis.street", "Tverskaya 7");
        enter("avis.costControl", "CC-12");
        assertEquals("Tverskaya 7", prefs.getString("avis.street", ""));
        assertEquals("CC-12", prefs.getString("avis.costControl", ""));

        // The radius has its own dialog with a seek bar; progress 50 is stored as the int 50 and
        // shown as "50 km".
        Preference radius = tap("avis.perimeter");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.perimeterSeekBar)).setProgress(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, prefs.getInt("avis.perimeter", 0));
        assertEquals("50 km", radius.getSummary());

        // An empty countries cache file is planted so its removal can be observed.
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "countries");
        new FileOutputStream(cache).close();
        Preference country = tap("avis.country");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the item at index 1 stores "de", shows "Germany" as the summary and deletes the
        // cache file.
        shadowOf(chooser.getListView()).performItemClick(1);
        assertEquals("de", prefs.getString("avis.country", ""));
        assertEquals("Germany", country.getSummary());
        assertFalse(cache.exists());
    }

    @Test
    public void pickFrequentFlyerProgramme() {
        // This preference opens a separate list screen instead of a dialog.
        tap("avis.flyer.program");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FrequentFlyerListActivity.class.getName(), intent.getComponent().getClassName());
        FrequentFlyerListActivity list = Robolectric.buildActivity(FrequentFlyerListActivity.class, intent).setup().get();
        assertEquals("Lufthansa Miles & More", list.getListAdapter().getItem(1));
        shadowOf(list.getListView()).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result is handed back with null data, yet the summary and stored id change, so the
        // choice does not travel in the result intent.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Lufthansa Miles & More", settings.findPreference("avis.flyer.program").getSummary());
        // The programme's short code is stored as its id.
        assertEquals("LH", prefs.getString("avis.flyer.id", ""));

        enter("avis.flyer.number", "992211");
        assertEquals("992211", prefs.getString("avis.flyer.number", ""));
    }

    @Test
    public void wizardNumberLocksAwdNumberAndAsksForName() {
        // The AWD number is set first so that its clearing can be seen.
        enter("avis.awd", "A123");
        EditTextPreference awd = (EditTextPreference) settings.findPreference("avis.awd");
        // A wizard number clears the stored AWD value, disables its row and shows the
        // customer-number note.
        enter("avis.wizard", "W77");
        assertFalse(awd.isEnabled());
        // The default "x" tells a value stored as empty apart from a missing key.
        assertEquals("", prefs.getString("avis.awd", "x"));
        assertEquals(settings.getString(R.string.customerNumber_note),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty wizard number enables the AWD row again.
        enter("avis.wizard", "");
        assertTrue(awd.isEnabled());
    }

    @Test
    public void cyrillicAndGreekTextIsRefused() {
        // Cyrillic text is refused with the character error, and both the stored value and the
        // summary end up empty.
        EditTextPreference name = enter("avis.lastName", "Иванов");
        assertEquals(settings.getString(R.string.http_err_character),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", prefs.getString("avis.lastName", "x"));
        assertEquals("", name.getSummary());

        // Greek text is refused the same way, checked through the stored value only.
        enter("avis.city", "Αθήνα");
        assertEquals("", prefs.getString("avis.city", "x"));
    }
}
