/*
 * Schedules and shows two kinds of local notifications: a pickup reminder for a reservation and an
 * evaluation prompt for a station. The scheduling methods register an AlarmManager broadcast aimed
 * at the nested receiver. When the alarm fires, the receiver calls the matching show method, which
 * posts a notification whose tap sends a second broadcast back to the same receiver. That tap
 * opens the reservation screen if the reservation is still stored, or a rating page in the browser
 * for the station. A cancel call must use the same identifier and alarm date as its schedule call,
 * since the request code is derived from them.
 */
package com.selretec.avis.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.activity.ReservationOverviewActivity;
import com.selretec.avis.db.AvisDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Notifications {

	private static final String TAG = "Avis.Notifications";

	/**
	 * These action strings tell apart the four broadcasts the receiver handles: the two alarm
	 * actions come from AlarmManager, the other two from notification taps.
	 */
	public static final String FILDO_ALARM_ACTION = "alarmAction";
	public static final String FILDO_ACTION = "fildoAction";
	public static final String EVALUATION_ALARM_ACTION = "evAlarmAction";
	public static final String EVALUATION_ACTION = "evAction";
	/**
	 * Extra keys shared by the senders above and the receiver below; renaming one side alone would
	 * make the receiver read null.
	 */
	public static final String RESERVATION_PICKUP_KEY = "reservationDate";
	public static final String STATION_KEY = "stationId";

	/**
	 * Schedules an alarm that shows the pickup notification at the given time
	 */
	public static void createFildoNotification(String reservationId, Date reservationPickupDate, Date alarmDate) {
		Context context = AvisApplication.getAppContext();
		Intent broadCastIntent = new Intent(context, NotificationBroadCastReceiver.class);
		broadCastIntent.setAction(FILDO_ALARM_ACTION);
		broadCastIntent.putExtra("reservationId", reservationId);
		broadCastIntent.putExtra(RESERVATION_PICKUP_KEY, reservationPickupDate);
		// The request code is the hash of the reservation id joined with the alarm date's text, so
		// alarms at different times for one reservation get separate PendingIntents and do not
		// replace each other.
		PendingIntent sender = PendingIntent.getBroadcast(context, (reservationId + alarmDate.toString()).hashCode(), broadCastIntent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at the wall-clock time even if the device is asleep; the evaluation
		// alarm uses plain RTC and waits until the device wakes.
		am.set(AlarmManager.RTC_WAKEUP, alarmDate.getTime(), sender);
	}

	/**
	 * Rebuilds the same action, target class and request code as the schedule call; AlarmManager
	 * matches PendingIntents on these and ignores extras, so only reservationId and alarmDate must
	 * equal the values used when scheduling.
	 */
	public static void cancelFildoNotification(String reservationId, Date reservationPickupDate, Date alarmDate) {
		Context context = AvisApplication.getAppContext();
		Intent broadCastIntent = new Intent(context, NotificationBroadCastReceiver.class);
		broadCastIntent.setAction(FILDO_ALARM_ACTION);
		broadCastIntent.putExtra("reservationId", reservationId);
		broadCastIntent.putExtra(RESERVATION_PICKUP_KEY, reservationPickupDate);
		PendingIntent sender = PendingIntent.getBroadcast(context, (reservationId + alarmDate.toString()).hashCode(), broadCastIntent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Posts the pickup reminder at once; the receiver calls this when the FILDO_ALARM_ACTION alarm
	 * fires.
	 */
	public static void createFildoNotification(String reservationId, Date reservationPickupDate) {

		Context context = AvisApplication.getAppContext();
		// Get a reference to the NotificationManager:
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Instantiate the Notification:
		int icon = R.drawable.avis_logo_small;
		CharSequence tickerText = context.getString(R.string.notify_title);
		// The timestamp is the pickup time rather than the moment of posting, so the notification
		// shows when the car is due.
		long when = reservationPickupDate.getTime();
		Notification notification = new Notification(icon, tickerText, when);

		// Formats only hours and minutes in 24-hour form, e.g. a pickup at 2:05 pm becomes
		// "14:05", which is substituted into the notify_text1 pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		CharSequence contentTitle = String.format(context.getString(R.string.notify_text1), sdf.format(reservationPickupDate));
		CharSequence contentText = context.getString(R.string.notify_text2);

		// A custom layout is set directly as contentView, so the title and text go into the
		// notification layout's own views instead of the standard ones.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.image, R.drawable.avis_logo_small);
		contentView.setTextViewText(R.id.text, contentTitle);
		contentView.setTextViewText(R.id.text2, contentText);
		notification.contentView = contentView;

		// Automatically cancel the Notification when user click it
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Use all notification defaults (sound, vibration, lights):
		notification.defaults |= Notification.DEFAULT_ALL;

		// Define an Intent and an PendingIntent for the notification.
		Intent broadCastIntent = new Intent(context, NotificationBroadCastReceiver.class);
		broadCastIntent.setAction(FILDO_ACTION);
		broadCastIntent.putExtra("reservationId", reservationId);
		// Tapping sends FILDO_ACTION carrying the reservation id; the request code is keyed on the
		// id plus pickup date so different reservations keep their own tap intents.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, (reservationId + reservationPickupDate.toString()).hashCode(),
				broadCastIntent, 0);
		notification.contentIntent = pIntent;

		// Pass the Notification to the NotificationManager:
		mNotificationManager.notify(notification.hashCode(), notification);
	}

	/**
	 * Schedules an alarm that shows the evaluation notification at the given time
	 */
	public static void createEvaluationNotification(String stationId, Date alarmDate) {
		Context context = AvisApplication.getAppContext();
		Intent broadCastIntent = new Intent(context, NotificationBroadCastReceiver.class);
		broadCastIntent.setAction(EVALUATION_ALARM_ACTION);
		broadCastIntent.putExtra(STATION_KEY, stationId);
		// The request code comes from the station id and alarm date, so
		// cancelEvaluationNotification needs both to find this alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, (stationId + alarmDate.toString()).hashCode(), broadCastIntent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, alarmDate.getTime(), sender);
	}

	/**
	 * Cancels only an alarm scheduled with the same stationId and alarmDate, because the request
	 * code is built from them.
	 */
	public static void cancelEvaluationNotification(String stationId, Date alarmDate) {
		Context context = AvisApplication.getAppContext();
		Intent broadCastIntent = new Intent(context, NotificationBroadCastReceiver.class);
		broadCastIntent.setAction(EVALUATION_ALARM_ACTION);
		broadCastIntent.putExtra(STATION_KEY, stationId);
		PendingIntent sender = PendingIntent.getBroadcast(context, (stationId + alarmDate.toString()).hashCode(), broadCastIntent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Posts the evaluation prompt at once with the standard layout; the receiver calls this when
	 * the EVALUATION_ALARM_ACTION alarm fires.
	 */
	public static void createEvaluationNotification(String stationId) {

		Context context = AvisApplication.getAppContext();
		// Get a reference to the NotificationManager:
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Instantiate the Notification:
		int icon = R.drawable.avis_logo_small;
		CharSequence tickerText = context.getString(R.string.evaluation_title);
		long when = new Date().getTime();
		Notification notification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = context.getString(R.string.evaluation_title);
		CharSequence contentText = context.getString(R.string.evaluation_hint);

		// Automatically cancel the Notification when user click it
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Use all notification defaults (sound, vibration, lights):
		notification.defaults |= Notification.DEFAULT_ALL;

		// Define an Intent and an PendingIntent for the notification.
		Intent broadCastIntent = new Intent(context, NotificationBroadCastReceiver.class);
		broadCastIntent.setAction(EVALUATION_ACTION);
		broadCastIntent.putExtra(STATION_KEY, stationId);
		// The request code includes the current time's text, which has one-second resolution, so
		// two prompts for one station within the same second share a tap intent.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, (stationId + new Date().toString()).hashCode(),
				broadCastIntent, 0);

		// Fills the standard layout with the title, hint and tap intent, unlike the pickup
		// reminder, which uses a custom view.
		notification.setLatestEventInfo(context, contentTitle, contentText, pIntent);

		// Pass the Notification to the NotificationManager:
		mNotificationManager.notify(notification.hashCode(), notification);
	}

    /**
     * Receives both the alarm broadcasts and the notification-tap broadcasts, and branches on the
     * intent action.
     */
    public static class NotificationBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts without an action are ignored.
            if(action != null){

                if(action.equals(FILDO_ALARM_ACTION)){
                    String reservationId = intent.getExtras().getString("reservationId");
                    // The pickup date was stored as a Serializable extra by the scheduler and is
                    // cast back to Date here.
                    Date reservationPickupDate = (Date)intent.getExtras().getSerializable(RESERVATION_PICKUP_KEY);
                    Notifications.createFildoNotification(reservationId, reservationPickupDate);
                }

                if(action.equals(FILDO_ACTION)){
                	String reservationId = intent.getExtras().getString("reservationId");
                	//check reservation
                	AvisDatabase db = new AvisDatabase(context);
                	// A non-null lookup means the reservation still exists; if it was deleted
                	// after the alarm was set, the tap shows an error toast instead.
                	boolean reservationInDb = (db.getReservation(reservationId)!=null)?true:false;
                	// The database is closed before any activity starts, so it is not left open on
                	// either branch.
                	db.close();
                	if(reservationInDb)
                	{
                	Intent notificationIntent = new Intent(context, ReservationOverviewActivity.class);
                	notificationIntent.putExtra("reservationId", reservationId);
    				// NEW_TASK is needed because the activity is started from a receiver context,
    				// not from an activity.
    				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(notificationIntent);
                	}
                	else
                	{
                		Toast.makeText(context, R.string.fildo_err_notfound, Toast.LENGTH_LONG).show();
                	}

                }
                if(action.equals(EVALUATION_ALARM_ACTION)){
                    String stationId = intent.getExtras().getString(STATION_KEY);
                    // Shows the evaluation prompt once the scheduled alarm fires.
                    Notifications.createEvaluationNotification(stationId);
                }
                if(action.equals(EVALUATION_ACTION)){
                	String stationId = intent.getExtras().getString(STATION_KEY);
                	// A missing station id means the rating page cannot be built, so an error
                	// toast is shown instead.
                	if(stationId != null)
                	{
                		//Open Webbrowser
                		Uri uri = Uri.parse("https://ratings.example/portal/rating?station=" + stationId);
    					// Opens whichever app handles the view intent, usually the browser, on the
    					// rating page with the station id appended as a query parameter.
    					Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
    				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(notificationIntent);
                	}
                	else
                	{
                		Toast.makeText(context, R.string.http_err_gen, Toast.LENGTH_LONG).show();
                	}

                }

            }

        }

    }

}
