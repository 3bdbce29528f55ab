/*
 * Builds GET URLs for the rental proxy, one builder per command, by concatenating query parameters
 * onto a literal base URL. Free-text values go through encodeRequestParameter, while station
 * codes, ids and car fields are appended as they are. Each builder ends with urlSuffix(), which
 * adds language, country, campaign timestamp, a hashed device id and version fields, then attaches
 * the offline-usage stats and resets all tracking counters. Building a URL therefore consumes
 * those counters even if the request is never sent, and of two builds in a row only the first
 * carries the stats.
 */
package com.selretec.avis.utils;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.model.Campaign;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.Reservation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class URLUtils
{
  private static final String TAG = "Avis.URLUtils";
  public static final String PROXY_URL = "https://api.example/rental/proxy/android";
  public static final String PROXY_URL_TEST = "http://test.example/rental/proxy/android";
  public static final String FEED_BACK_URL = "https://api.example/rental/portal/rating?station=";
  public static final String FEED_BACK_URL_TEST = "http://test.example/rental/portal/rating?station=";

  /**
   * Returns the 32-character lowercase hex digest of the string's platform-default-charset bytes.
   * Each byte is masked to 0-255 and zero-padded, so 0x0A becomes "0a" rather than "a". If MD5 is
   * unavailable, the result is an empty string.
   */
  public static String md5(String s)
  {
    String MD5 = "";
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte[] messageDigest = digest.digest();

      StringBuffer MD5Hash = new StringBuffer();

      for (int i = 0; i < messageDigest.length; i++) {
        String h = Integer.toHexString(0xFF & messageDigest[i]);
        MD5Hash.append(h.length() == 1 ? "0" : "").append(h);
      }
      MD5 = MD5Hash.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    return MD5;
  }

  /**
   * Returns a string starting with "&", so it can only follow a URL that already has "?cmd=". The
   * country defaults to "de" when no preference is set, and a campaign with no last update sends a
   * fixed, pre-encoded earliest timestamp.
   */
  private static String urlSuffix()
  {
    String urlSuffix = "";
    urlSuffix = urlSuffix + "&lg=" + AvisApplication.getAppContext().getString(R.string.country_lg);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AvisApplication.getAppContext());
    urlSuffix = urlSuffix + "&cc=" + prefs.getString("avis.country", "de");

    Campaign campaign = Campaign.getInstance();
    urlSuffix = urlSuffix + (campaign.getLastUpdate() != null ? "&lu=" + encodeRequestParameter(DateUtils.urlDateString(campaign.getLastUpdate())) : "&lu=0001-01-01%2000%3A00%3A00");
    // The device id is sent only as its MD5 hex.
    urlSuffix = urlSuffix + "&cks=" + md5(Settings.Secure.getString(AvisApplication.getAppContext().getContentResolver(), "android_id"));
    urlSuffix = urlSuffix + "&sv=" + AvisApplication.getAppVersion();
    urlSuffix = urlSuffix + "&v=" + "1.4";
    // Stats are read before clear(); swapping these two lines would always send empty offline
    // usage.
    urlSuffix = urlSuffix + "&ou=" + Tracking.getOfflineUsagesStats();
    Tracking.clear();
    urlSuffix = urlSuffix + "&d=android";

    return urlSuffix;
  }

  /**
   * Coordinates are written with Double.toString and are not encoded, for example 52.5 and -13.4.
   * The perimeter is sent as a plain integer.
   */
  public static String geoURL(Location location, int perimeter)
  {
    String url = "https://api.example/rental/proxy/android?cmd=geo";
    url = url + "&lat=" + Double.toString(location.getLatitude());
    url = url + "&lon=" + Double.toString(location.getLongitude());
    url = url + "&p=" + perimeter;
    url = url + urlSuffix();

    return url;
  }

  public static String queryURL(String query)
  {
    String url = "https://api.example/rental/proxy/android?cmd=text";
    url = url + "&q=" + encodeRequestParameter(query);
    url = url + urlSuffix();

    return url;
  }

  public static String countryURL()
  {
    String url = "https://api.example/rental/proxy/android?cmd=list";
    url = url + "&t=co";
    url = url + urlSuffix();

    return url;
  }

  public static String cityURL(String countryCode)
  {
    String url = "https://api.example/rental/proxy/android?cmd=list";
    url = url + "&t=ci";
    url = url + "&q=" + encodeRequestParameter(countryCode);
    url = url + urlSuffix();

    return url;
  }

  public static String stationURL(String cityName, String countryID)
  {
    String url = "https://api.example/rental/proxy/android?cmd=list";
    url = url + "&t=st";
    url = url + "&q=" + encodeRequestParameter(cityName);
    url = url + "&c=" + encodeRequestParameter(countryID);
    url = url + urlSuffix();

    return url;
  }

  public static String searchURL(String depStationCode, String arrStationCode, Date depDateTime, Date arrDateTime)
  {
    String url = "https://api.example/rental/proxy/android?cmd=offer";
    // Station codes are appended unencoded, so they must already be URL-safe.
    url = url + "&pl=" + depStationCode;
    // Seconds are fixed at 00, so both times are sent at minute precision, in ASCII digits.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US);
    url = url + "&pt=" + encodeRequestParameter(sdf.format(depDateTime));
    url = url + "&rl=" + arrStationCode;
    url = url + "&rt=" + encodeRequestParameter(sdf.format(arrDateTime));
    url = url + "&li=y";
    url = url + "&img=" + "larges_only";

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AvisApplication.getAppContext());
    // A customer number saved in preferences wins. Only when it is empty is the number from the
    // car of the reservation being modified sent, and only if that number is non-null and
    // non-empty.
    if (prefs.getString("avis.awd", "").length() > 0)
      url = url + "&awd=" + encodeRequestParameter(prefs.getString("avis.awd", ""));
    else if ((AvisApplication.reservationToModify != null) && (AvisApplication.reservationToModify.car != null) && (AvisApplication.reservationToModify.car.getAwdNumber() != null) && (AvisApplication.reservationToModify.car.getAwdNumber().length() > 0))
      url = url + "&awd=" + encodeRequestParameter(AvisApplication.reservationToModify.car.getAwdNumber());

    if (prefs.getString("avis.wizard", "").length() > 0) {
      url = url + "&wiz=" + encodeRequestParameter(prefs.getString("avis.wizard", ""));
    }
    url = url + urlSuffix();

    return url;
  }

  /**
   * Customer fields come from default preferences and are sent as empty values when unset, while
   * dates, stations and car data come from the reservation. Its stations, car and dates must be
   * non-null, or building the URL throws.
   */
  public static String reservationURL(Reservation reservation)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AvisApplication.getAppContext());
    String url = "https://api.example/rental/proxy/android?cmd=book";
    url = url + "&c=" + encodeRequestParameter(prefs.getString("avis.city", ""));
    url = url + "&st=" + encodeRequestParameter(prefs.getString("avis.street", ""));
    url = url + "&pc=" + encodeRequestParameter(prefs.getString("avis.zip", ""));
    url = url + "&ln=" + encodeRequestParameter(prefs.getString("avis.lastName", ""));
    url = url + "&fn=" + encodeRequestParameter(prefs.getString("avis.firstName", ""));
    url = url + "&tel=" + encodeRequestParameter(prefs.getString("avis.phone", ""));
    url = url + "&bd=" + encodeRequestParameter(reservation.dateOfBirth);
    url = url + "&pl=" + reservation.pickupStation.getId();
    url = url + "&pt=" + encodeRequestParameter(DateUtils.urlDateString(reservation.pickupDate));
    url = url + "&rl=" + reservation.returnStation.getId();
    url = url + "&rt=" + encodeRequestParameter(DateUtils.urlDateString(reservation.returnDate));
    url = url + "&cat=" + reservation.car.getSippCode();
    url = url + "&rq=" + reservation.car.getRateQualifier();
    if (prefs.getString("avis.wizard", "").length() != 0) {
      url = url + "&wiz=" + encodeRequestParameter(prefs.getString("avis.wizard", ""));
    }
    url = url + "&rc=" + reservation.car.getRateCategory();
    // Unlike in searchURL, awd is always present here; a null number encodes to an empty value.
    url = url + "&awd=" + encodeRequestParameter(reservation.car.getAwdNumber());
    if (prefs.getString("avis.costControl", "").length() != 0) {
      url = url + "&cost=" + encodeRequestParameter(prefs.getString("avis.costControl", ""));
    }

    // Only extras with a positive quantity are listed, as "typeId:quantity;", and the trailing ';'
    // is dropped. Example: type 3 twice and type 7 once give "3:2;7:1", sent as "3%3A2%3B7%3A1".
    // With no such extras, the parameter is omitted.
    StringBuilder extras = new StringBuilder();
    if (AvisApplication.extras != null)
    {
      for (Extra extra : AvisApplication.extras) {
        if (extra.getQuantity() <= 0)
          continue;
        extras.append(extra.getTypeId() + ":" + extra.getQuantity() + ";");
      }
    }
    if (extras.length() > 1)
    {
      extras.deleteCharAt(extras.length() - 1);
      url = url + "&se=" + encodeRequestParameter(extras.toString());
    }

    String number = prefs.getString("avis.flyer.number", "");
    String id = prefs.getString("avis.flyer.id", "");
    // Both flyer values must be non-empty; the id is trimmed, but the number is not.
    if ((id.length() > 0) && (number.length() > 0))
    {
      url = url + "&fid=" + encodeRequestParameter(id.trim());
      url = url + "&fnr=" + encodeRequestParameter(number);
    }

    // Sent only when the reservation already carries a non-empty id.
    if ((reservation.reservationId != null) && (reservation.reservationId.length() > 0))
    {
      url = url + "&id=" + encodeRequestParameter(reservation.reservationId);

    }

    url = url + urlSuffix();

    return url;
  }

  public static String cancelURL(String reservationId, String lastName)
  {
    String url = "https://api.example/rental/proxy/android?cmd=cancel";
    url = url + "&id=" + encodeRequestParameter(reservationId);
    url = url + "&ln=" + encodeRequestParameter(lastName);

    url = url + urlSuffix();

    return url;
  }

  public static String stationFinderURL(String stationId)
  {
    String url = "https://api.example/rental/proxy/android?cmd=station";
    // The station id is appended without encoding.
    url = url + "&q=" + stationId;

    url = url + urlSuffix();

    return url;
  }

  // Percent-encodes the UTF-8 bytes, keeping unreserved characters and turning spaces into '+'
  public static String encodeRequestParameter(String s)
  {
    // Java bytes are signed, so every non-ASCII UTF-8 byte is negative and fails the unreserved
    // ranges; masking with 0xFF then yields its 0-255 value. Example: "ä" is C3 A4 and becomes
    // "%C3%A4", and a newline becomes "%0A" after padding. A null argument throws inside the try,
    // the exception is swallowed, and the result is an empty string.
    StringBuffer sbuf = new StringBuffer();
    try
    {
      byte[] ba = s.getBytes("UTF-8");
      for (int i = 0; i < ba.length; i++) {
        int ch = ba[i];
        if (((ba[i] >= 48) && (ba[i] <= 57)) || ((ba[i] >= 97) && (ba[i] <= 122)) || ((ba[i] >= 65) && (ba[i] <= 90)) || (ba[i] == 46) || (ba[i] == 45) || (ba[i] == 95) || (ba[i] == 126))
        {
          sbuf.append((char)ch); continue;
        }
        if (ba[i] == 32) {
          sbuf.append('+');
        }
        else {
          sbuf.append('%');
          String ss = Integer.toHexString(ch & 0xFF).toUpperCase();
          if (ss.length() == 1) {
            ss = "0" + ss;
          }
          sbuf.append(ss);
        }
      }
    }
    catch (Throwable ignored)
    {
    }
    return sbuf.toString();
  }

  public static String fildoQueryURL(String ln, boolean outside)
  {
    String url = "https://api.example/rental/proxy/android?cmd=fildo_cars";
    url = url + "&id=" + encodeRequestParameter(ln);
    // The flag is sent as "y" or "n".
    url = url + "&oba=" + (outside ? "y" : "n");

    url = url + urlSuffix();

    return url;
  }

  public static String fildoCheckInURL(String ln, String mva)
  {
    String url = "https://api.example/rental/proxy/android?cmd=fildo_lock";
    url = url + "&id=" + encodeRequestParameter(ln);
    url = url + "&fcc=" + encodeRequestParameter(mva);

    url = url + urlSuffix();

    return url;
  }

  /**
   * Sends the same li and img flags as searchURL.
   */
  public static String findReservationURL(String id, String name) {
    StringBuilder url = new StringBuilder("https://api.example/rental/proxy/android?cmd=retres");
    url.append("&id=").append(encodeRequestParameter(id));
    url.append("&ln=").append(encodeRequestParameter(name));
    url.append("&li=y").append("&img=larges_only");
    url.append(urlSuffix());
    
    return url.toString();
}
}
