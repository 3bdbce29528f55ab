/*
 * Opens each info screen from the home screen's options menu and checks what it shows. setUp
 * builds a HomeScreen for every test after storing the country. open clicks a menu item, reads the
 * intent it started and builds the target screen from that intent, so the screen gets any extras
 * the menu handler set. The stored country decides which disclaimer blocks appear.
 */
package com.selretec.avis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AboutActivity;
import com.selretec.avis.activity.DisclaimerActivity;
import com.selretec.avis.activity.HomeScreen;
import com.selretec.avis.activity.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info screens, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private HomeScreen home;

    @Before
    public void setUp() {
        // The country is stored before HomeScreen is built; the German test overwrites it
        // afterwards, before the disclaimer is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("avis.country", "ru").commit();
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    private <T extends Activity> T open(int menuItem, Class<T> screen) {
        // clickMenuItem runs the item's handler without showing a menu.
        shadowOf(home).clickMenuItem(menuItem);
        // Read straight away, without waiting as BookingTest.next does, so the handler has to
        // start the screen at once or intent is null.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void termsShowTextAndSliderSizesIt() {
        TermsActivity terms = open(R.id.menu_terms, TermsActivity.class);
        assertEquals("Terms", ((TextView) terms.findViewById(R.id.bar_title)).getText().toString());
        TextView text = terms.findViewById(R.id.textView1);
        assertEquals(terms.getString(R.string.terms_text), text.getText().toString());
        // Starting size before the slider moves.
        float small = text.getTextSize();
        ((SeekBar) terms.findViewById(R.id.seekBar1)).setProgress(24);
        // Progress 24 must give three times the starting size; the 0.01 tolerance absorbs float
        // rounding.
        assertEquals(small * 3, text.getTextSize(), 0.01);
    }

    @Test
    public void disclaimerShowsCountryTextsAndMails() {
        DisclaimerActivity disclaimer = open(R.id.menu_disclaimer, DisclaimerActivity.class);
        assertEquals(disclaimer.getString(R.string.disc_address), ((TextView) disclaimer.findViewById(R.id.textView1)).getText().toString());
        // For ru, the third block is invisible but still takes its space, while the mail button is
        // shown.
        assertEquals(View.INVISIBLE, disclaimer.findViewById(R.id.linearLayout3).getVisibility());
        Button mail = disclaimer.findViewById(R.id.button1);
        assertEquals(View.VISIBLE, mail.getVisibility());
        mail.performClick();
        Intent chooser = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and its first recipient is
        // checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void germanDisclaimerShowsTheLawsOf2013() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("avis.country", "de").commit();
        DisclaimerActivity disclaimer = open(R.id.menu_disclaimer, DisclaimerActivity.class);
        // With de, textView4 holds the laws text and the third block becomes visible.
        assertEquals(disclaimer.getString(R.string.disc_laws_2013), ((TextView) disclaimer.findViewById(R.id.textView4)).getText().toString());
        assertEquals(View.VISIBLE, disclaimer.findViewById(R.id.linearLayout3).getVisibility());
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity about = open(R.id.menu_about, AboutActivity.class);
        // Only the end of the text is fixed: it must end with the version name.
        assertTrue(((TextView) about.findViewById(R.id.textView2)).getText().toString().endsWith("1.0"));
    }
}
