/*
 * Tests the home screen's campaign teaser and its update notice against the stub rental server. A
 * campaign reaches the app through a station search reply, and HomeScreen then shows or hides the
 * teaser according to the campaign's end date. The notice depends on a status value in the
 * server's ping file. notice() rewrites that value in a temporary copy of the data directory, and
 * tearDown points the server back at the stock data. Later tests therefore see the unchanged
 * status=0 again.
 */
package com.selretec.avis;

import static com.selretec.avis.Backend.await;
import static com.selretec.avis.BookingTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.CampaignActivity;
import com.selretec.avis.activity.HomeScreen;
import com.selretec.avis.model.Campaign;
import com.selretec.avis.utils.ParseUtils;
import com.selretec.avis.utils.URLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import stub.server.RentalServer;

/** The campaign teaser and the update notice on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Before
    public void setUp() {
        Backend.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("avis.country", "ru").commit();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never switched, so no test is left on a
        // temporary copy.
        RentalServer.use(new File("stubs/server/data"));
    }

    /** A station search, whose reply carries the campaign to an app that has none yet. */
    private static void searchStations() throws Exception {
        // A null last update is the "no campaign yet" state in which the station reply's campaign
        // is taken over.
        Campaign.getInstance().setLastUpdate(null);
        // A point in central Moscow, searched with 30 as the radius argument to geoURL.
        Location moscow = new Location("gps");
        moscow.setLatitude(55.75);
        moscow.setLongitude(37.62);
        // The reply goes through the same parser the app uses, which is where the campaign is
        // picked up.
        ParseUtils.parseStations(Backend.get(URLUtils.geoURL(moscow, 30)));
    }

    /** Serves the update notice with this status from a copy of the server's data. */
    private static void notice(int status) throws Exception {
        // Copies every stock file and then edits only ping.txt in the copy, so the stock directory
        // is left as it is.
        File data = Files.createTempDirectory("rental").toFile();
        for (File f : new File("stubs/server/data").listFiles())
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        File ping = new File(data, "ping.txt");
        // Replaces status=0 with the requested value; notice(3), for example, serves status=3.
        Files.writeString(ping.toPath(), Files.readString(ping.toPath()).replace("status=0", "status=" + status));
        RentalServer.use(data);
    }

    @Test
    public void campaignTeaserOpensTheCampaignPage() throws Exception {
        searchStations();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        View teaser = home.findViewById(R.id.teaser_screen);
        // The teaser is visible and shows the campaign title taken from the reply.
        assertEquals(View.VISIBLE, teaser.getVisibility());
        assertEquals("Winter weekend special", ((TextView) home.findViewById(R.id.campaignLine1)).getText().toString());
        teaser.performClick();
        CampaignActivity page = next(home, CampaignActivity.class);
        assertEquals("Winter weekend special", page.getTitle().toString());
        // The page loads the campaign body as data, not from a URL, and the WebView shadow returns
        // that last loaded text.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadData().data.contains("save 20 percent"));
    }

    @Test
    public void campaignOutsideItsPeriodShowsNoTeaser() throws Exception {
        searchStations();
        // An end date 24 × 60 × 60 × 1000 = 86,400,000 ms in the past puts today outside the
        // campaign period.
        Campaign.getInstance().setEnd(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.teaser_screen).getVisibility());
    }

    private static AlertDialog shownNotice() throws InterruptedException {
        // The ping reply is handled off the main flow, so the dialog is polled for; a dialog that
        // exists but is not yet showing counts as absent.
        return await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
    }

    @Test
    public void updateNoticeOpensTheNewApp() throws Exception {
        // Status 1 gives a "new version" notice whose negative button is Later.
        notice(1);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        AlertDialog dialog = shownNotice();
        assertEquals("A new version of the app is available.", shadowOf(dialog).getMessage().toString());
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click handler run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.rental.example/app", open.getDataString());
    }

    @Test
    public void disabledAppOpensTheUrlAndKeepsTheAppClosed() throws Exception {
        // With status 3 even the negative button opens the app page, and afterwards the home
        // screen refuses to start the search.
        notice(3);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        AlertDialog first = shownNotice();
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.rental.example/app", shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.home_button1).performClick();
        // No screen starts; a different dialog is shown instead of the first one.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != first && again.isShowing());
    }

    @Test
    public void noticeForAHomeScreenLeftMeanwhileIsNotShown() throws Exception {
        notice(1);
        // AsyncTasks are collected instead of run, so the ping can complete only after the home
        // screen has gone through pause, stop and destroy.
        ArrayList<Runnable> pings = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(pings::add);
        Robolectric.buildActivity(HomeScreen.class).setup().pause().stop().destroy();
        pings.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog may be created for a destroyed screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appUpToDateShowsNoNotice() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Waits until the ping outcome is stored as cancelStatus in the UpdateReminder
        // preferences, then idles so any dialog it would post exists before checking that there is
        // none.
        await(() -> home.getSharedPreferences("UpdateReminder", 0).contains("cancelStatus"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
