package com.selretec.avis.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Window;
import android.widget.TextView;

import com.lorviren.android.ru.R;

/**
 * Keeps the application context and the state the screens share.
 */
public class AvisApplication extends Application {

    private static final String TAG = "Avis.AvisApplication";
    private static final String COUNTRY_FILE = "countries";
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * True when the text holds a Cyrillic letter.
     */
    public static boolean isRussianCharacter(String text) {
        return text.matches("(?s).*\\p{IsCyrillic}.*");
    }

    /**
     * True when the text holds a Greek letter.
     */
    public static boolean isGreekCharacter(String text) {
        return text.matches("(?s).*\\p{IsGreek}.*");
    }

    /**
     * Drops the cached country list; nothing happens when there is none.
     */
    public static void deleteCountryList() {
        context.deleteFile(COUNTRY_FILE);
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * The versionName of the manifest.
     */
    public static String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Fills the custom title, which the caller requested before setContentView.
     */
    public static void setTitle(Activity activity, String title) {
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_text);
        ((TextView) activity.findViewById(R.id.bar_title)).setText(title);
    }
}
