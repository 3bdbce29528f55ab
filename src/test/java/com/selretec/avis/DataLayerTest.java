/*
 * Checks two data-layer rules: the country list cache is returned only while its file is recent
 * enough, and two AvisDatabase instances can be closed independently.
 */
package com.selretec.avis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The data layer's caches and database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void countryListCacheIsUsedWhileFresh() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Country> countries = new ArrayList<Country>();
        Country ru = new Country();
        ru.setName("Russia");
        countries.add(ru);
        // With nothing cached yet, load returns null rather than an empty list.
        assertNull(AvisApplication.loadCountryList());
        AvisApplication.saveCountryList(countries);
        assertEquals("Russia", AvisApplication.loadCountryList().get(0).getName());

        File file = context.getFileStreamPath("countries");
        // Backdating the file by 8 × 24 × 60 × 60 × 1000 ms, eight days, makes it stale; load then
        // returns null and deletes the file.
        file.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        assertNull(AvisApplication.loadCountryList());
        assertFalse(file.exists());
    }

    @Test
    public void closingOneDatabaseLeavesAnotherOpen() {
        AvisDatabase first = new AvisDatabase(RuntimeEnvironment.getApplication());
        AvisDatabase second = new AvisDatabase(RuntimeEnvironment.getApplication());
        first.close();
        // Closing the first instance must leave the second one's connection open.
        assertTrue(second.isOpen());
        second.close();
    }
}
