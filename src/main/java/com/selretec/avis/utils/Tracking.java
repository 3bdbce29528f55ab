/*
 * Keeps persistent usage counters in a private preferences file named by TRACKING, one integer per
 * enum constant name, plus per-identifier cancel counts stored under the caller's raw string.
 * track() reads, increments and commits one key; getStats() turns the non-zero enum counters into
 * a compact "code:count;" string; clear() writes every enum counter back to zero. Reading stats
 * and then calling clear() closes a reporting window, so anything tracked between those two calls
 * is dropped.
 */
package com.selretec.avis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selretec.avis.activity.AvisApplication;

public class Tracking
{
  private static final String TAG = "Avis.Tracking";
  private static final String TRACKING = "track";

  /**
   * Increments the counter stored under the constant's name, starting from 0 when absent, and
   * commits synchronously. On APP_START, if APP_START_FIRST_TIME has never been written, that
   * counter is incremented first. Because clear() stores 0 for it rather than removing it, the
   * first-time counter is recorded at most once per preferences file.
   */
  public static void track(TrackEnum key)
  {
    SharedPreferences prefs = AvisApplication.getAppContext().getSharedPreferences(TRACKING, Context.MODE_PRIVATE);
    if ((key == OFFLINE_USAGE_TRACK_KEYS.APP_START) && (!prefs.contains(OFFLINE_USAGE_TRACK_KEYS.APP_START_FIRST_TIME.toString())))
      track(OFFLINE_USAGE_TRACK_KEYS.APP_START_FIRST_TIME);
    int i = prefs.getInt(key.toString(), 0);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key.toString(), i + 1);
    editor.commit();
  }

  public static void clear()
  {
    SharedPreferences prefs = AvisApplication.getAppContext().getSharedPreferences(TRACKING, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    for (FILDO_TRACK_KEYS key : FILDO_TRACK_KEYS.values())
    {
      editor.putInt(key.toString(), 0);
    }
    for (OFFLINE_USAGE_TRACK_KEYS key : OFFLINE_USAGE_TRACK_KEYS.values())
    {
      editor.putInt(key.toString(), 0);
    }
    editor.commit();
  }

  public static String getFildoStats()
  {
    return getStats(FILDO_TRACK_KEYS.values());
  }

  public static String getOfflineUsagesStats()
  {
    return getStats(OFFLINE_USAGE_TRACK_KEYS.values());
  }

  /**
   * Emits "code:count;" for each non-zero counter in array order, using getValue() as the code;
   * zero or missing counters are skipped. Example: APP_START at 2 and HOME_SCREEN at 1 give
   * "2:2;17:1;". An array whose runtime type is FILDO_TRACK_KEYS[] also gets a fixed "0:3;"
   * prefix, so that result is never empty.
   */
  public static String getStats(TrackEnum[] e)
  {
    SharedPreferences prefs = AvisApplication.getAppContext().getSharedPreferences(TRACKING, Context.MODE_PRIVATE);
    StringBuffer b = new StringBuffer();
    if (e instanceof FILDO_TRACK_KEYS[])
      b.append("0:3;");
    for (TrackEnum key : e)
    {
      int value = prefs.getInt(key.toString(), 0);
      if (value == 0)
        continue;
      b.append(key.getValue());
      b.append(":");
      b.append(value);
      b.append(";");
    }
    return b.toString();
  }

  /**
   * Cancel counters live in the same file under the raw shid, so clear() leaves them alone. Only
   * cleanFildoCancels resets one, and it does so by storing 0.
   */
  public static void trackFildoCancels(String shid)
  {
    SharedPreferences prefs = AvisApplication.getAppContext().getSharedPreferences(TRACKING, Context.MODE_PRIVATE);
    int i = prefs.getInt(shid, 0);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(shid, i + 1);
    editor.commit();
  }

  public static int getNumberOfFildoCancels(String shid)
  {
    SharedPreferences prefs = AvisApplication.getAppContext().getSharedPreferences(TRACKING, Context.MODE_PRIVATE);
    return prefs.getInt(shid, 0);
  }

  public static void cleanFildoCancels(String shid)
  {
    SharedPreferences prefs = AvisApplication.getAppContext().getSharedPreferences(TRACKING, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(shid, 0);
    editor.commit();
  }

  private interface TrackEnum
  {
    int getValue();
  }

  /**
   * Constant names are the storage keys and the numbers are the codes reported by getStats, so
   * renaming a constant orphans its stored count and renumbering changes what is reported.
   */
  public static enum FILDO_TRACK_KEYS
    implements TrackEnum
  {
    FILDO_BOOKING(1), NO_CAR(2), ONE_CAR(3), TWO_CAR(4), OPTION_USED(5), CANCEL(6), RETRY_ONCE(7), RETRY_TWICE_OR_MORE(8), CHECKED_IN(9);

    private int value;

    private FILDO_TRACK_KEYS(int value) {
      this.value = value; }

    public int getValue() {
      return this.value;
    }
  }

  public static enum OFFLINE_USAGE_TRACK_KEYS
    implements TrackEnum
  {
    APP_START_FIRST_TIME(1), APP_START(2), ABOUT_ACTIVITY(3), AVIS_LIST_COUNTRIES_ACTIVITY(4), AVIS_LIST_CITIES_ACTIVITY(5), CAMPAIGN_ACTIVITY(6), CAR_DETAIL_ACTIVITY(7), CAR_LIST_ACTIVITY(8), CLUB_ACTIVITY(9), DISCLAIMER_ACTIVITY(10), EXTRA_LIST_ACTIVITY(11), FAVOURITE_LIST_ACTIVITY(12), FEEDBACK_ACTIVITY(13), FILDO_CARS_ACTIVITY(14), HELP_ACTIVITY(15), HOME_MAP(16), HOME_SCREEN(17), NEW_FEATURE_ACTIVITY(18), PHONE_RESERVATION_ACTIVITY(19), RESERVATION_DATA_ACTIVITY(20), RESERVATION_LIST__ACTIVITY(21), RESERVATION_OVERVIEW_ACTIVITY(22), RESERVATION_SUMMARY_ACTIVITY(23), SEARCH_ACTIVITY(24), STATION_FINDER_ACTIVITY(25), TERMS_ACTIVITY(26), PARTNER_ACTIVITY(27);

    private int value;

    private OFFLINE_USAGE_TRACK_KEYS(int value) {
      this.value = value; }

    public int getValue() {
      return this.value;
    }
  }
}
