/*
 * Shows modal alert dialogs and toasts on behalf of an Activity, for errors, HTTP failures and
 * coupon warnings. The public methods hand their work to the Activity's UI thread through
 * runOnUiThread, build a dialog there with AlertDialog.Builder and show it at once. The private
 * factories hold the shared look of the plain error dialog: the alert icon, an error title and a
 * single OK button that only dismisses. Every dialog built here is non-cancelable, so the back key
 * and taps outside do not close it, and the Activity passed in is the only state any method
 * touches.
 */
package com.selretec.avis.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.lorviren.android.ru.R;

import java.util.ArrayList;

/**
 * Some common helper function for activities
 *
 */
public class ActivityHelper {
    private static final String TAG = "Avis.ActivityHelper";

    /**
     * Builds an error dialog with a caller-supplied title and the exception's localized message as
     * its body. The only button is OK, which just dismisses the dialog. The exception must be
     * non-null, because its message is read before anything else.
     */
    private static AlertDialog newErrorHandlerDialog(final Activity activity, final String dialogTitle, final Exception e) {
        final String screenMessage = e.getLocalizedMessage();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(dialogTitle);
        builder.setMessage(screenMessage);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Resource-id variant of the plain error dialog. It resolves messageId through the Activity,
     * so the id must name a string resource, and it uses the app's error string as the title.
     */
    private static AlertDialog newErrorDialog(final Activity activity, int messageId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(messageId));
        builder.setTitle(R.string.error);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Builds the same dialog as the resource-id overload, but takes ready text, so callers can
     * pass messages that are already formatted.
     */
    private static AlertDialog newErrorDialog(final Activity activity, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(R.string.error);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    public static void showAlert(final Activity activity, final int messageId) {
        // runOnUiThread runs the action immediately when it is called on the UI thread. In that
        // case a failure in building or showing the dialog lands in this catch, and a short toast
        // shows the same message instead. When it is called from another thread, the action is
        // only queued, so only a failure to queue reaches the catch.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newErrorDialog(activity, messageId).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showErrorAlert(final Activity activity, final String message) {
        // Uses the same fallback as showAlert, but with a ready-made message string instead of a
        // resource id.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newErrorDialog(activity, message).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void httpError(final Activity activity) {
        // A finishing Activity gets no dialog, and the case is only logged as a warning.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newErrorDialog(activity, R.string.http_err).show();
                }
            });
        } else {
            Log.w(TAG, "activity is not running!!");
        }
    }

    public static void warningAlert(final Activity activity, final ArrayList<String> warnings, final DialogInterface.OnClickListener positivListener, final DialogInterface.OnClickListener negeativListener) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message starts with the discard question and a blank line, then lists
                    // each warning on its own line. An empty list leaves just the question.
                    StringBuilder message = new StringBuilder(activity.getString(R.string.coupon_discard_ask));
                    message.append("\n\n");
                    for (String string : warnings) {
                        message.append(string).append("\n");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.http_err_warn))
                            .setMessage(message)
                            .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
                    // The "yes" label goes on the negative button and the "no" label on the
                    // positive one, each wired to its matching listener. A button is added only
                    // when its listener is non-null, so passing two nulls gives a dialog with no
                    // buttons.
                    if (negeativListener != null) {
                        builder.setNegativeButton(activity.getString(R.string.coupon_discard_yes), negeativListener);
                    }
                    if (positivListener != null) {
                        builder.setPositiveButton(activity.getString(R.string.coupon_discard_no), positivListener);
                    }
                    builder.create().show();
                }
            });
        } else {
            Log.w(TAG, "activity is not running!!");
        }
    }

    public static void couponNotAppliedAlert(final Activity activity, final ArrayList<String> warnings, final DialogInterface.OnClickListener listener) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike warningAlert, the body is only the warnings, one per line, with no
                    // leading question.
                    StringBuilder message = new StringBuilder();
                    for (String string : warnings) {
                        message.append(string).append("\n");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.http_err_warn))
                            .setMessage(message)
                            .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);

                    // The single button uses the app's own ok string, not the platform one, and
                    // sits in the negative slot. With a null listener, no button is added.
                    if (listener != null) {
                        builder.setNegativeButton(activity.getString(R.string.ok), listener);
                    }
                    builder.create().show();
                }
            });
        } else {
            Log.w(TAG, "activity is not running!!");
        }
    }
}
