/*
 * Pings the proxy in the background, parses a small binary reply and caches a server-supplied
 * dialog in a private preferences file, then shows that dialog on the main thread if parsing
 * succeeded. showAlertDialog, openUrl and getCancelStatus read only this cache (cancel status,
 * title, message, button labels and URL), so they work without network access. A wrong version
 * byte or any exception clears the cache, which makes the status fall back to OLD_APP_ENABLED and
 * suppresses the dialog.
 */
package com.selretec.avis.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorviren.android.ru.R;

import java.io.DataInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateReminder extends AsyncTask<Void, Void, Boolean>
{
  private static final String TAG = "Avis.UpdateReminder";
  private static final String UPDATE_REMINDER = "UpdateReminder";
  private static final String CANCEL_STATUS = "cancelStatus";
  private static final String TITLE = "title";
  private static final String MESSAGE = "message";
  private static final String POSITIVE_BUTTON = "posBtn";
  private static final String NEGATIVE_BUTTON = "negBtn";
  private static final String URL = "url";
  private Activity activity;

  public UpdateReminder(Activity activity)
  {
    this.activity = activity;
  }

  /**
   * Only language and country are sent; no URLUtils suffix is added, so tracking counters are left
   * untouched.
   */
  private String getPingUrl() {
    String pingURL = "https://api.example/rental/proxy/android?cmd=ping";
    pingURL = pingURL + "&lg=" + this.activity.getString(R.string.country_lg);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
    pingURL = pingURL + "&cc=" + prefs.getString("avis.country", "de");
    return pingURL;
  }

  private void reset() {
    SharedPreferences prefs = this.activity.getSharedPreferences(UPDATE_REMINDER, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.clear().commit();
  }

  /**
   * Returns true only after a type-12 reply has been fully read and committed. Other types return
   * false and keep the previous cache as it is.
   */
  protected Boolean doInBackground(Void... params) {
    Boolean hasData = false;
    HttpClient httpClient = new DefaultHttpClient();
    try {
      HttpGet httpGet = new HttpGet(getPingUrl());
      HttpResponse response = httpClient.execute(httpGet);
      DataInputStream dis = new DataInputStream(response.getEntity().getContent());

      // Packet layout: version byte, length byte, type byte, payload
      byte version = dis.readByte();

      if (version != 1) {
        reset();
        return hasData;
      }

      // The length byte is not used; each field after the type byte is read by its own framing.
      dis.skip(1L);

      byte type = dis.readByte();
      switch (type)
      {
      case 12:
        SharedPreferences prefs = this.activity.getSharedPreferences(UPDATE_REMINDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();

        int cancelStatus = dis.readByte();

        editor.putInt(CANCEL_STATUS, cancelStatus);

        // Status 0 carries no strings. Any other code must be followed by five readUTF strings,
        // each a two-byte length plus modified UTF-8, in exactly this order. A truncated reply
        // throws, the editor is never committed, and the catch clears what was stored before.
        if (!CancelStatus.OLD_APP_ENABLED.equals(cancelStatus))
        {

          editor.putString(TITLE, dis.readUTF());
          editor.putString(MESSAGE, dis.readUTF());
          editor.putString(POSITIVE_BUTTON, dis.readUTF());
          editor.putString(NEGATIVE_BUTTON, dis.readUTF());

          editor.putString(URL, dis.readUTF());
        }

        editor.commit();
        hasData = true;
      }
    }
    catch (Exception e)
    {
      Log.e(TAG, "Unable to get ping data from server", e);
      reset();
    }
    finally
    {
      // Runs on every path, including the early return after a version mismatch.
      httpClient.getConnectionManager().shutdown();
    }
    return hasData;
  }

  protected void onPostExecute(Boolean result)
  {
    super.onPostExecute(result);

    // An activity left or rotated away while the ping ran shows nothing; its next start pings again.
    if (result && !this.activity.isFinishing() && !this.activity.isDestroyed())
      showAlertDialog(this.activity);
  }

  /**
   * Reads only the cache, so it can be called at any time; with no cached status it defaults to 0
   * and shows nothing. Back and outside touches cannot dismiss the dialog, so one of its buttons
   * must be pressed.
   */
  public static void showAlertDialog(final Activity activity)
  {
    SharedPreferences prefs = activity.getSharedPreferences(UPDATE_REMINDER, Context.MODE_PRIVATE);
    final int cancelStatus = prefs.getInt(CANCEL_STATUS, CancelStatus.OLD_APP_ENABLED.status);

    if (!CancelStatus.OLD_APP_ENABLED.equals(cancelStatus))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(prefs.getString(TITLE, ""));
      builder.setMessage(prefs.getString(MESSAGE, ""));
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setCancelable(false);
      // For every non-zero status, the positive button opens the cached URL.
      builder.setPositiveButton(prefs.getString(POSITIVE_BUTTON, ""), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          UpdateReminder.openUrl(activity);
        }
      });
      String negBtn = prefs.getString(NEGATIVE_BUTTON, "");
      // An empty label omits the negative button. When present, it only closes the dialog, except
      // under OLD_APP_DISABLED, where it also opens the URL, so under status 3 both buttons lead
      // to the link.
      if (negBtn.length() > 0)
        builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
            if (CancelStatus.OLD_APP_DISABLED.equals(cancelStatus))
              UpdateReminder.openUrl(activity);
          }
        });
      AlertDialog alert = builder.create();
      alert.setCanceledOnTouchOutside(false);
      alert.show();
    }
  }

  private static void openUrl(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(UPDATE_REMINDER, Context.MODE_PRIVATE);
    String url = prefs.getString(URL, "");
    if (url.length() > 0)
    {
      if ((!url.startsWith("http://")) && (!url.startsWith("https://"))) {
        url = "http://" + url;
      }
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(browserIntent);
    }
  }

  public static int getCancelStatus(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(UPDATE_REMINDER, Context.MODE_PRIVATE);
    return prefs.getInt(CANCEL_STATUS, CancelStatus.OLD_APP_ENABLED.status);
  }

  public static enum CancelStatus
  {
    OLD_APP_ENABLED(0), NEW_APP_AVAILABLE(1), OLD_APP_DEACTIVATES_SOON(2), OLD_APP_DISABLED(3);

    public final int status;

    private CancelStatus(int status) { this.status = status; }

    /**
     * An overload taking the raw code rather than an override of equals(Object), so it compares
     * directly against ints read from preferences or from the stream.
     */
    public boolean equals(int status)
    {
      return this.status == status;
    }
  }
}
