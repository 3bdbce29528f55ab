/*
 * Loads string and drawable resources in a locale chosen from a stored country id and the default
 * language, rather than from the default locale alone. getString and getDrawable read the country
 * from shared preferences, map it to a Locale through getLocale, and build a Resources object over
 * the app's assets with that locale.
 */
package com.selretec.avis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selretec.avis.activity.AvisApplication;

import java.util.Locale;

public class ResourceUtils {

	private final static String TAG = "Avis.StringUtils";
		
	/**
	 * Starts from the plain language and country pair, then overrides it for known country ids.
	 * The ids tested are all distinct, so at most one branch applies. Comparisons ignore case. For
	 * ro and gr, English is kept only when the language is en. Country ru with language uk gives
	 * ru_UA.
	 */
	private static Locale getLocale(String language, String country) {

		Log.d(TAG, "languag: " + language + ", country: " + country);

		Locale result = new Locale(language, country);

		if (country.equalsIgnoreCase("de")) {

			result = new Locale("de", "DE");
		}

		if (country.equalsIgnoreCase("es")) {

			result = new Locale("es", "ES");
		}

		if (country.equalsIgnoreCase("fr")) {

			result = new Locale("fr", "FR");
		}

		if (country.equalsIgnoreCase("it")) {

			result = new Locale("it", "IT");
		}

		if (country.equalsIgnoreCase("nl")) {

			result = new Locale("nl", "NL");
		}

		if (country.equalsIgnoreCase("za")) {

			result = new Locale("en", "ZA");
		}

		if (country.equalsIgnoreCase("gb")) {

			result = new Locale("en", "GB");
		}

		if (country.equalsIgnoreCase("ro")) {

			if (language.equalsIgnoreCase("en")) {

				result = new Locale("en", "RO");

			} else {

				result = new Locale("ro", "RO");
			}
		}

		if (country.equalsIgnoreCase("ru")) {

			if (language.equalsIgnoreCase("be")) {

				result = new Locale("ru", "BY");

			} else if (language.equalsIgnoreCase("uk")) {

				result = new Locale("ru", "UA");

			} else {

				result = new Locale("ru", "RU");
			}
		}

		if (country.equalsIgnoreCase("ua")) {

			result = new Locale("ru", "UA");
		}

		if (country.equalsIgnoreCase("lb")) {

			result = new Locale("en", "LB");
		}

		if (country.equalsIgnoreCase("gr")) {

			if (language.equalsIgnoreCase("en")) {

				result = new Locale("en", "GR");

			} else {

				result = new Locale("el", "GR");
			}
		}

		if (country.equalsIgnoreCase("by")) {

			result = new Locale("ru", "BY");
		}

		return result;
	}
	
	public static String getString(int stringResID) {
		
		Locale defLocale =  Locale.getDefault();
		
		String result;
		Context context = AvisApplication.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Configuration config = context.getResources().getConfiguration();
		// When the preference key is absent, the country falls back to the last two characters of
		// the package name.
		String countryID = preferences.getString("avis.country", context.getPackageName().substring(context.getPackageName().length() - 2));

		// An empty stored value skips the locale override and uses the context's own resources.
		if (countryID.length() > 0) {
			config.locale = getLocale(defLocale.getLanguage(), countryID);

			// A new Resources instance with the chosen locale is built on every call.
			Resources res = new Resources(context.getAssets(), context.getResources().getDisplayMetrics(), config);
			result = res.getString(stringResID);

		} else {
			result = context.getString(stringResID);
		}

		return result;
	}
	
	/**
	 * Same locale selection as getString, but returns a Drawable.
	 */
	public static Drawable getDrawable(int imageResID) {
		
		Locale defLocale =  Locale.getDefault();
		
		Drawable result;
		Context context = AvisApplication.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Configuration config = context.getResources().getConfiguration();
		String countryID = preferences.getString("avis.country", context.getPackageName().substring(context.getPackageName().length() - 2));

		if (countryID.length() > 0) {
			config.locale = getLocale(defLocale.getLanguage(), countryID);

			Resources res = new Resources(context.getAssets(), context.getResources().getDisplayMetrics(), config);
			result = res.getDrawable(imageResID);

		} else {
			result = context.getResources().getDrawable(imageResID);
		}

		return result;
	}
}
