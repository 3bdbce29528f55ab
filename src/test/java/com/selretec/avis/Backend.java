package com.selretec.avis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.util.function.Supplier;

import stub.server.RentalServer;

/** Test helpers: the stand-in server, started once per JVM, requests to it, and waiting for the app's threads. */
public final class Backend {

    private Backend() {
    }

    /** Starts the server and gives the device the ANDROID_ID that every real device has. */
    public static void start() {
        // A fixed id keeps every run alike; it is set before the server starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        try {
            RentalServer.start(new File("stubs/server/data"));
        } catch (Exception e) {
            // Wrapped unchecked so callers need declare nothing.
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static <T> T await(Supplier<T> condition) throws InterruptedException {
        // 200 rounds of 50 ms sleep make the ten seconds, plus the time spent idling.
        for (int i = 0; i < 200; i++) {
            // Runs what the app's threads posted to the main thread, so their results land before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // Null and FALSE mean not yet; any other value, TRUE or an object, ends the wait and
            // is returned.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there in time");
    }

    /** Sends the request as the app does and returns the reply after its indicator, length and type bytes. */
    public static DataInputStream get(String url) throws Exception {
        DataInputStream in = new DataInputStream(new DefaultHttpClient().execute(new HttpGet(url)).getEntity().getContent());
        // Leaves the stream at the first byte the app's parsers read.
        in.skip(3);
        return in;
    }

    /** The message of the latest alert. */
    public static String alert() {
        // Expects an alert to have been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
