/*
 * Runs a prompt to turn notifications on or off around app start and exit, on devices below API
 * 26; from API 26 both methods return at once. The flag PREF_NOTIFICATIONS_TURNED_ON joins the two
 * methods. Answering Yes in the exit dialog stores false, and the next onAppStart, seeing false
 * while any live-notification preference is still on, offers to store true again. onAppStop is the
 * method that ends the activity: below API 26 it calls finish either at once or from either dialog
 * button.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class TurnOnOffNotifications {

    public static final String PREF_NOTIFICATIONS_TURNED_ON = "PREF_NOTIFICATIONS_TURNED_ON";
    public static final String PREF_NEVER_SHOW_AGAIN = "PREF_NEVER_SHOW_AGAIN";

    /**
     * Shows the turn-on dialog only when the stored flag is false and at least one
     * live-notification preference is on. A missing flag counts as true, so a fresh install sees
     * nothing. Any exception is dropped without logging.
     */
    public static void onAppStart(final Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return;
            }

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            final boolean anyNotificationsTurnedOn = anyNotificationsTurnedOn(activity);

            if (!prefs.getBoolean(PREF_NOTIFICATIONS_TURNED_ON, true) && anyNotificationsTurnedOn) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getText(R.string.txtNotifications));
                builder.setMessage(activity.getText(R.string.txtTurnOn));

                // Button NO
                builder.setPositiveButton(activity.getText(R.string.txtNo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Button YES
                builder.setNegativeButton(activity.getText(R.string.txtYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, true);
                        editor.commit();
                    }
                });

                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * At or above API 26 this returns without calling finish, which leaves the activity open for
     * the caller to handle.
     */
    public static void onAppStop(final Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return;
            }

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            final boolean anyNotificationsTurnedOn = anyNotificationsTurnedOn(activity);

            // No dialog appears when the user chose never to be asked, when notifications are
            // already off, or when all three live-notification preferences are off; in those cases
            // the activity just finishes.
            if (prefs.getBoolean(PREF_NEVER_SHOW_AGAIN, false) || !prefs.getBoolean(PREF_NOTIFICATIONS_TURNED_ON, true) || !anyNotificationsTurnedOn) {
                activity.finish();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View checkBoxView = activity.getLayoutInflater().inflate(R.layout.do_not_show_again_dialog_checkbox, null);

            final CheckBox dontShowAgain = (CheckBox) checkBoxView.findViewById(R.id.skip);
            // Button NO
            builder.setPositiveButton(activity.getText(R.string.txtNo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, true);
                    if (dontShowAgain.isChecked()) {
                        editor.putBoolean(PREF_NEVER_SHOW_AGAIN, true);
                    }
                    editor.commit();
                    activity.finish();
                }
            });

            // Button YES
            builder.setNegativeButton(activity.getText(R.string.txtYes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, false);
                    editor.commit();
                    activity.finish();
                }
            });

            builder.setView(checkBoxView);

            builder.setTitle(activity.getText(R.string.txtNotifications));
            builder.setMessage(activity.getText(R.string.txtTurnOff));

            // The dialog is created before the checkbox listener is attached so that the listener
            // can capture it and reach its buttons.
            final AlertDialog dialogFinal = builder.create();

            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking the box disables the Yes button, so never-show-again can only be
                    // combined with keeping notifications on.
                    dialogFinal.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(!dontShowAgain.isChecked());
                }
            });

            dialogFinal.show();
        } catch (Exception e) {
            Log.d(Globals.LOG_TAG, String.valueOf(e));
        }
    }

    /**
     * Returns true unless all three live-notification keys are stored as false. Each missing key
     * defaults to true, so with LIVE_NOTIFY false and LIVE_NOTIFY_CUP unset the result is true.
     */
    private static boolean anyNotificationsTurnedOn(final Activity activity) {
        boolean ret = false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ret = prefs.getBoolean("LIVE_NOTIFY", true);
        if (!ret)
            ret = prefs.getBoolean("LIVE_NOTIFY_CUP", true);
        if (!ret)
            ret = prefs.getBoolean("LIVE_NOTIFY_EURO", true);
        return ret;
    }
}
