/*
 * Runs a custom settings layout whose public methods take a View and serve as row click handlers.
 * onCreate applies the theme before inflating the layout, then sets up the animation checkbox, the
 * version text and the theme name, hides the ad-consent row when it isn't needed, and deletes one
 * notification channel. Values changed here (GEN_ANIM and the theme key) are written to the
 * default shared preferences with commit before anything else reads them; a new theme also
 * relaunches the activity. Tapping the ad-consent row starts AdConsentActivity for a result, and
 * when that request returns this activity sets result 10 and finishes.
 */
package com.renretia.apps.footballgeneral;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Assigned in setupCheckBoxUseAnimations; onClickUseAnimations and saveUseAnimations both read
     * it, so they depend on that setup having found the view.
     */
    private CheckBox _cbUseAnimations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{

            // Kept before setContentView so that whatever theme it sets is already in place when
            // the layout inflates.
            ThemeHelper.setThemeOnActivity(this);

            setContentView(R.layout.activity_settings);

            // Each setup step has its own try, so one failing row does not stop the others from
            // being filled.
            setupCheckBoxUseAnimations();
            setupAppVersion();
            setupThemeName();
            setupAdConsent();
            removeAdMobChannel();

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void removeAdMobChannel() {
        try {
            // Notification channels exist only from API 26, so older versions skip the delete.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The channel id is a fixed literal, so only a channel created under exactly
                    // this id is removed.
                    String admobChannelId = "offline_notification_channel";
                    notificationManager.deleteNotificationChannel(admobChannelId);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void setupAppVersion() {
        try {

            TextView txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int whichDimens = getResources().getInteger(R.integer.test_whichDimens);

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Same format as the version row in Settings, e.g. "2.1.45 (480 dpi) - 3".
            txtAppVersion.setText( pInfo.versionName + '.' + pInfo.versionCode + " (" + metrics.densityDpi + " dpi) - " + whichDimens );

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void setupCheckBoxUseAnimations() {
        try {

            _cbUseAnimations = (CheckBox)findViewById(R.id.cbUseAnimations);

            // The listener is attached before setChecked below, so restoring a stored true onto
            // the unchecked box fires it and saves that same value back.
            _cbUseAnimations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveUseAnimations();
                }
            });

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // Animations default to on when GEN_ANIM has never been saved.
            boolean genAnim = settings.getBoolean("GEN_ANIM", true);
            _cbUseAnimations.setChecked(genAnim);

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void setupThemeName() {
        try {

            TextView txtThemeName = (TextView)findViewById(R.id.txtThemeName);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String selectedTheme = prefs.getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT);
            // The light label stays whenever the stored value matches neither theme1 nor theme2,
            // including the THEME_LIGHT default.
            String themeName = getString(R.string.theme_name_light);

            if (selectedTheme.equals(getString(R.string.theme1)))
                themeName = getString(R.string.theme_name_dark);
            else if (selectedTheme.equals(getString(R.string.theme2)))
                themeName = getString(R.string.theme_name_auto);

            txtThemeName.setText(themeName);

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    public void onClickFavoriteTeams(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), FavoriteTeamsActivity.class);
            // onActivityResult reacts only to AdConsentActivity.REQUEST_CODE; any failure to start
            // this activity is swallowed without logging.
            startActivityForResult(i, 0);
        } catch (Exception ignore) {}
    }

    public void onClickNotificationsOS(View view) {
        try {
            Intent i = new Intent();
            // If no activity handles this action, startActivity throws and the error is only
            // logged.
            i.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(i);

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    public void onClickChooseTheme(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.txtPrefGenThemeTit);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String selectedTheme = prefs.getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT);

            // Maps the stored value to a list index: theme0 to 0, theme1 to 1, theme2 to 2, and
            // any other value to 0.
            final int checkedItemFinal;
            int checkedItem = 0;
            if (selectedTheme.equals(getString(R.string.theme0)))
                checkedItem = 0;
            else if (selectedTheme.equals(getString(R.string.theme1)))
                checkedItem = 1;
            else if (selectedTheme.equals(getString(R.string.theme2)))
                checkedItem = 2;

            // A final copy is needed because the anonymous click listener below captures it.
            checkedItemFinal = checkedItem;

            String[] themes;
            // The third, automatic option is offered only from API 29 (Q); older versions list
            // just light and dark.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                themes = new String[] { getString(R.string.theme_name_light), getString(R.string.theme_name_dark), getString(R.string.theme_name_auto) };
            else
                themes = new String[] { getString(R.string.theme_name_light), getString(R.string.theme_name_dark) };

            builder.setSingleChoiceItems(themes, checkedItemFinal, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();

                        // Tapping the item that is already selected only dismisses the dialog. A
                        // new choice, for example which 1, maps to the theme1 string, is
                        // committed, updates the label and relaunches this activity with CLEAR_TOP
                        // so it is rebuilt under the new theme.
                        if (which != checkedItemFinal){
                            String selectedTheme = getString(R.string.theme0);
                            if (which == 1)
                                selectedTheme = getString(R.string.theme1);
                            else if (which == 2)
                                selectedTheme = getString(R.string.theme2);

                            prefs.edit().putString(ThemeHelper.THEME_KEY, selectedTheme).commit();

                            setupThemeName();

                            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try { dialog.dismiss(); } catch (Exception e) { Globals.log(e); }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    public void onClickUseAnimations(View view){
        try {

            // Toggling the box fires its change listener, which already saves; the direct call
            // below saves the same value a second time.
            _cbUseAnimations.setChecked(!_cbUseAnimations.isChecked());
            saveUseAnimations();

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void saveUseAnimations(){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // commit writes synchronously; its boolean result is ignored.
            prefs.edit().putBoolean("GEN_ANIM", _cbUseAnimations.isChecked()).commit();

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    public void onClickMoreApps(View view){
        try {

            Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
            moreAppsIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(moreAppsIntent);

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    public void onClickFacebook(View view){
        try {
            // With no page configured, the tap hides the Facebook row and its divider and opens
            // nothing.
            if (Globals.Facebook.equals("")){
                findViewById(R.id.divFacebook).setVisibility(View.GONE);
                findViewById(R.id.llFacebook).setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            Globals.log(e);
            return;
        }


        try {
            // Throws NameNotFoundException when the Facebook app is missing, which sends control
            // to the web-page fallback; a failure there is swallowed.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Globals.Facebook));
            startActivity(facebookIntent);
        } catch (Exception e) {

            try {
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + Globals.Facebook));
                startActivity(facebookIntent);
            }
            catch (Exception ex){

            }
        }
    }

    public void onClickPrivacy(View view){
        try {
            // The query carries the pro flag as true or false and the two-letter UI language, e.g.
            // ip=false&l=de.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://vendor.example/policies/footballandroid.aspx?ip=" + Globals.IsPro + "&l=" + getResources().getConfiguration().locale.getLanguage() )));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    public void onClickAdConsent(View view) {
        try {
            // When consent isn't needed the tap does nothing; setupAdConsent hides this row in
            // that case.
            if (shouldAskForAdConsent()) {
                Intent i = new Intent(this, AdConsentActivity.class);
                startActivityForResult(i, AdConsentActivity.REQUEST_CODE, null);
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Whatever result the consent screen returns, this activity passes result code 10 to
            // its own caller and closes.
            if (requestCode == AdConsentActivity.REQUEST_CODE) {
                setResult(10);
                finish();
            }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Same rule as in Settings: false for pro users, for online settings that turn consent off and
     * on any exception, otherwise true unless the UMP status is NOT_REQUIRED.
     */
    private boolean shouldAskForAdConsent(){
        try {
            if (Globals.IsPro)
                return false;

            if (Globals.getSettingsOnline(this) != null && !Globals.getSettingsOnline(this).shouldAskForConsent())
                return false;

            return UserMessagingPlatform.getConsentInformation(this).getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED;
        }
        catch (Exception e){
            Globals.log(e);
            return false;
        }
    }

    private void setupAdConsent() {
        try {
                // Hides both the divider and the row, so the layout shows no empty gap.
                if (!shouldAskForAdConsent()) {
                    findViewById(R.id.divAdConsent).setVisibility(View.GONE);
                    findViewById(R.id.llAdConsent).setVisibility(View.GONE);
                }
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }

}
