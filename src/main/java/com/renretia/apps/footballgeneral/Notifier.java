/*
 * Turns incoming push messages into Android notifications and keeps the app's cached live-match
 * files in step with them. receiveMessageNew passes a title and body to notifyMessage.
 * notifyMessage first patches the matching cache file through the Downloader, then splits the body
 * on "¤" and filters by preferences, favourite teams and the per-match maps in
 * NotificationFavorites before calling showNotification. showNotification builds the notification,
 * may load a team logo on the main thread, and ends in showNotificationFurther, which picks a
 * channel on Android O and later or sound and vibration below it. registerPush and sendToWanida
 * register the messaging token with a push server, and createChannels makes the channels that
 * posted notifications point at.
 */
package com.renretia.apps.footballgeneral;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PushAndroid;
import com.renretia.utils.Base64;

import java.io.DataOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Every member is static, so the only state kept between calls is logoTargets plus the shared
 * preferences and Globals fields that the methods read and write.
 */
public class Notifier
{
    /**
     * Tab numbers put into the notification intent as GOTO_LIVETAB_NO; international matches reuse
     * LIVETAB_CUP, and only LIVETAB_LIGA also raises Globals.PendingStandingsPullLiga.
     */
    private static final int LIVETAB_LIGA = 1;
    private static final int LIVETAB_CUP = 2;
    private static final int LIVETAB_CL = 3;
    private static final int LIVETAB_EL = 4;
    private static final int LIVETAB_UECL = 5;

    // Picasso holds targets weakly, so each logo target is kept here until one of its callbacks runs.
    private static final Set<Target> logoTargets = new HashSet<>();

    /**
     * Entry point for a received message; a null title or body is dropped without any effect, and
     * every exception is logged rather than thrown, so the caller never sees a failure.
     */
    public static <T> void receiveMessageNew(final Context context, final Class<T> activityToInstantiate, final String title, final String messageBody, final Downloader downloader)
    {
        if ((title == null) || (messageBody == null))
            return;

        try
        {
            // ACTIVE_TEAMS is read only to serve as the fallback for MY_FAVORITE inside
            // isFavoriteTeam; an unset value gives "".
            String favoriteTeamsDefault = PreferenceManager.getDefaultSharedPreferences(context).getString("ACTIVE_TEAMS", "");

            // Called before notifyMessage, which reads Globals.IsPro when it decides whether
            // scores are added to goal and full-time titles.
            InAppPurchaseHelper.setIsProBeforePush(context);
            notifyMessage(context, title, messageBody, favoriteTeamsDefault, activityToInstantiate, R.mipmap.ic_launcher, downloader);
        }
        catch (Exception ignored)
        {
            Globals.log(ignored);
        }
    }

    /**
     * Returns true below Android O, where channels do not exist, and also when any exception
     * occurs; it returns false only when the GOAL channel, used here as the marker for all
     * channels, is absent.
     */
    public static boolean notificationChannelExists(final Context context)
    {
        boolean result = true;

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String packageName = context.getPackageName();
                NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel id is the package name followed by the enum name, e.g.
                // "com.renretia.apps.footballgeneral" + GOAL gives
                // "com.renretia.apps.footballgeneralGOAL", the same form createChannels and
                // showNotificationFurther use.
                NotificationChannel mChannel = mNotificationManager.getNotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.GOAL);
                if (mChannel == null)
                    result = false;
            }
        }
        catch (Exception ignored) {}

        return result;
    }

    /**
     * Creates the goal, start/stop and half-time channels every time, and the lineup, cup, euro
     * and international channels only when the matching Globals flag is set; Android leaves the
     * user's importance setting of an existing channel untouched when the same id is created
     * again, so repeat calls are cheap.
     */
    public static void createChannels(final Context context)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String packageName = context.getPackageName();
                NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The first four channels share this group, while cup, euro and international
                // channels are created without one.
                NotificationChannelGroup mNotificationChannelGroup = new NotificationChannelGroup("group_liga", context.getString(R.string.txtPrefLiveNotifyTit));
                mNotificationManager.createNotificationChannelGroup(mNotificationChannelGroup);

                NotificationChannel mChannel;

                String name = context.getString(R.string.txtNotificationGoals).toLowerCase();
                // Lower-cases the whole label and then upper-cases its first character, e.g.
                // "GOALS" becomes "goals" and then "Goals"; an empty label would make substring
                // throw, and the catch below would then skip every channel after this point.
                name = name.substring(0 , 1).toUpperCase() + name.substring(1);
                mChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.GOAL, name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setGroup("group_liga");
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(mChannel);

                // One channel covers both kick-off and full-time messages, so its name joins the
                // two labels with "/".
                name = context.getString(R.string.txtNotificationStart) + "/" + context.getString(R.string.txtNotificationEnd);
                mChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.STARTSTOP, name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setGroup("group_liga");
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(mChannel);

                // The half-time channel is named with the statusId8 string, which notifyMessage
                // also uses as the title of the half-time start notification.
                mChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.HALFTIME, context.getString(R.string.statusId8), NotificationManager.IMPORTANCE_HIGH);
                mChannel.setGroup("group_liga");
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(mChannel);

                // The lineup channel exists only when Globals.HasSettingForPushLineup is set.
                if (Globals.HasSettingForPushLineup)
                {
                    mChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.LINEUP, context.getString(R.string.txtLiveLineupTitle), NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setGroup("group_liga");
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // The cup, euro and international channels are not put in group_liga, so they
                // appear outside it in the system settings.
                if (Globals.UseCup)
                {
                    name = context.getString(R.string.txtCupMM);
                    mChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.CUP, name, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                if (Globals.UseEuro)
                {
                    name = context.getString(R.string.txtUefa);

                    mChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.CLEL, name, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                if (Globals.UseInternational)
                {
                    name = context.getString(R.string.txtInternational);

                    mChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.INTERNATIONAL, name, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Stores the tournament alias in Globals before any check, so it is set even when nothing is
     * sent; a send happens only when no token was ever saved or the last saved time is more than a
     * week old.
     */
    public static void registerPush(final Context context, final String tournamentAlias)
    {
        try
        {
            Globals.TournamentPrefix = tournamentAlias;

            String pushUrl;

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // PUSH_URL is written only after the server answered 200, so "not-found" means no
            // registration has succeeded yet.
            pushUrl = sharedPreferences.getString("PUSH_URL", "not-found");
            boolean mustSend = false;

            if (pushUrl.equals("not-found"))
                mustSend = true;
            else
            {
                long pushLastTime = sharedPreferences.getLong("PUSH_LAST_TIME", 0);
                // Milliseconds from a UTC calendar are epoch milliseconds, so the difference does
                // not depend on the device time zone.
                long dif = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - pushLastTime;
                // 1000*60*60*24*7 = 604,800,000, which still fits in an int, so this
                // multiplication does not overflow before being widened to long.
                long week = 1000 * 60 * 60 * 24 * 7;

                if (dif > week)
                    mustSend = true;
            }

            if (mustSend)
                sendToWanida(context, tournamentAlias);
        }
        catch (Exception ignored) {}
    }

    /**
     * Channels are created first so that they exist before any push can arrive; the token is then
     * fetched asynchronously and the HTTP post runs on a new thread started from the completion
     * callback.
     */
    public static void sendToWanida(final Context context, final String tournamentAlias)
    {
        try
        {
            createChannels(context);

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
            {
                @Override
                public void onComplete(@NonNull Task<String> task)
                {
                    try
                    {
                        if (task.getResult() == null)
                            return;
                        if (!task.isSuccessful())
                            return;

                        // An empty token ends the attempt without contacting the server, so
                        // registerPush will try again on its next call.
                        final String token = task.getResult();
                        Globals.log("stw -> " + token);

                        if (token.equals(""))
                            return;

                        Thread t = new Thread()
                        {
                            public void run()
                            {
                                try
                                {
                                    // The app's versionCode is sent as text and is also the value
                                    // saved under PUSH_APP_VERSION after success.
                                    String appVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

                                    // Fills the request: a the version, b the token, c the
                                    // tournament alias, d the bit mask from getPushType, f "true"
                                    // or "false" from Globals.IsPro, g "1" or "0" for a rooted
                                    // device, plus language and UTC offset.
                                    PushAndroid pushAndroid = new PushAndroid();
                                    pushAndroid.a = appVersion;
                                    pushAndroid.b = token;

                                    pushAndroid.c = tournamentAlias;

                                    pushAndroid.d = getPushType(context);

                                    pushAndroid.f = String.valueOf(Globals.IsPro);

                                    pushAndroid.g = Globals.isDeviceRooted() ? "1" : "0";

                                    pushAndroid.setLanguage(Globals.getLanguage());
                                    pushAndroid.setTimeZone(Globals.getOffsetFromUTC());

                                    // Gson serialises the PushAndroid object into the JSON request
                                    // body.
                                    Gson gson = new Gson();
                                    String json = gson.toJson(pushAndroid);

                                    final URL url = new URL("https://push.example/Android/AndroidPush.ashx?myCheck=PUSH_CHECK_PLACEHOLDER");
                                    // Only a connect timeout of ten seconds is set; the body is
                                    // sent as JSON with a JSON Accept header.
                                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Accept", "application/json");
                                    conn.setRequestProperty("Content-type", "application/json");
                                    conn.setDoOutput(true);

                                    // The body is written and the stream closed before
                                    // getResponseCode, which sends the request and waits for the
                                    // status.
                                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                                    os.writeBytes(json);
                                    os.flush();
                                    os.close();

                                    int statusCode = conn.getResponseCode();
                                    // Only HTTP 200 saves state; any other status, or an
                                    // exception, leaves the preferences unchanged so that
                                    // registerPush resends next time.
                                    if (statusCode == HttpURLConnection.HTTP_OK)
                                    {
                                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("PUSH_APP_VERSION", appVersion);
                                        editor.putString("PUSH_URL", token);
                                        // Adds a random 0 to 86,399,999 ms to the stored time,
                                        // e.g. a send at T with a 5 h offset stores T+5h, so the
                                        // next resend comes once now passes T+5h plus a week; this
                                        // spreads devices over a full day.
                                        editor.putLong("PUSH_LAST_TIME", Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() + new Random().nextInt(86400000));
                                        // commit writes synchronously, which is acceptable here
                                        // because this code runs on the background thread.
                                        editor.commit();
                                    }

                                    conn.disconnect();
                                }
                                catch (Exception ignored) {}
                            }
                        };

                        // The thread handles its own exceptions by ignoring them, so a network
                        // failure leaves no trace in the log.
                        t.start();
                    }
                    catch (Exception e)
                    {
                        Globals.log(e);
                    }
                }
            });
        }
        catch (Exception ignored) {}
    }

    /**
     * Keeps a rolling counter in NOTIFICATION_ID that yields 1, 2 and so on up to 1000 and then 0,
     * so 1001 ids are reused in a cycle and a new notification replaces an old one with the same
     * id.
     */
    private static int getNewNotificationId(final Context context)
    {
        int result = 0;

        try
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Example: a stored 1000 gives 1001, which is above 1000 and becomes 0; an exception
            // before this assignment makes the method return 0.
            result = sharedPreferences.getInt("NOTIFICATION_ID", 0) + 1;

            // Ids wrap around after 1000
            if (result > 1000)
                result = 0;

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("NOTIFICATION_ID", result);
            editor.commit();
        }
        catch (Exception ignored) {}

        return result;
    }

    /**
     * teamLogo and urlForOwnAd must not be null because equals is called on them; actions selects
     * the buttons later added on Android O and above (0 none, 1 settings, 2 settings and favourite
     * teams).
     */
    private static void showNotification(final Context context, final Class<?> activityToInstantiate, final int iconId, final String title, final String content, final int gotoLiveTabNo, final String teamLogo, final String urlForOwnAd, final NOTIFICATION_CHANNEL_TYPE notificationChannelType, final int actions)
    {
        try
        {
            // The same id serves as both the notification id and the PendingIntent request code,
            // keeping each notification's intent and extras apart.
            int notificationId = getNewNotificationId(context);

            Intent notificationIntent = new Intent(context, activityToInstantiate);

            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_NOTIFICATION", true);
            bundle.putInt("GOTO_LIVETAB_NO", gotoLiveTabNo);
            // Only league notifications set the pending standings pull flag; other tabs leave it
            // unchanged.
            if (gotoLiveTabNo == LIVETAB_LIGA)
                Globals.PendingStandingsPullLiga = true;
            // URL_OWNAD is added only for own-ad messages, where notifyMessage passes the message
            // body here.
            if (!urlForOwnAd.equals(""))
                bundle.putString("URL_OWNAD", urlForOwnAd);
            notificationIntent.putExtras(bundle);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // PendingIntents that differ only in extras are treated as one, so the
            // per-notification request code is what keeps each tab number and ad link separate;
            // FLAG_ONE_SHOT allows each to be used once.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.wear_background_blue);
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setBackground(background);

            // The base id is the package name; showNotificationFurther appends the channel type on
            // Android O and above.
            String channelId = context.getPackageName();
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(iconId).setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).extend(wearableExtender).setContentText(content);

            // With a logo name the notification is posted only after the image load ends, whether
            // it succeeds or fails; without one it is posted at once.
            if (!teamLogo.equals(""))
            {
                // The logo name from the message becomes the file name of a PNG on the logo
                // server.
                String imagePath = "https://logos.example/teamlogodarktheme/" + teamLogo + ".png";

                // Picasso keeps only a weak reference to the Target, so logoTargets holds it until
                // a callback runs.
                final Target target = new Target()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        try
                        {
                            // The target is removed from logoTargets before the notification is
                            // posted, so it is released even if posting throws.
                            logoTargets.remove(this);
                            showNotificationFurther(context, notificationChannelType, actions, bitmap, builder, channelId, notificationId);
                        }
                        catch (Exception e)
                        {
                            Globals.log(e);
                        }
                    }

                    @Override
                    public void onBitmapFailed(@NonNull Exception e, @NonNull Drawable errorDrawable)
                    {
                        logoTargets.remove(this);
                        // A failed logo load still posts the notification, just without a large
                        // icon.
                        showNotificationFurther(context, notificationChannelType, actions, null, builder, channelId, notificationId);
                    }

                    @Override
                    public void onPrepareLoad(@NonNull Drawable placeHolderDrawable) {}
                };

                // Picasso requires into() to be called on the main thread, so the load is posted
                // to the main looper instead of running on the caller's thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The target is added to logoTargets before the load starts, so it
                            // stays referenced while Picasso works.
                            logoTargets.add(target);
                            Team.getPicasso(context).load(imagePath).into(target);
                        }
                        catch (Exception e)
                        {
                            Globals.log(e);
                            // If starting the load throws, the notification is still posted
                            // without a logo.
                            showNotificationFurther(context, notificationChannelType, actions, null, builder, channelId, notificationId);
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
            else
                showNotificationFurther(context, notificationChannelType, actions, null, builder, channelId, notificationId);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    /**
     * Final step shared by all paths of showNotification; the same builder arrives here with or
     * without a loaded logo bitmap.
     */
    private static void showNotificationFurther(final Context context, final NOTIFICATION_CHANNEL_TYPE notificationChannelType, final int actions, final Bitmap bitmap, final NotificationCompat.Builder builder, final String channelId, final int notificationId)
    {
        try
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (bitmap != null)
                builder.setLargeIcon(bitmap);

            // Hides the timestamp on Android M and above even though showNotification set a when
            // value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                builder.setShowWhen(false);

            // On Android O and above the channel decides sound and vibration, so PLAY_SOUND,
            // VIBRATE and RING_TONE apply only in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                builder.setColor(ThemeHelper.getThemeColorAccent(context));

                // With actions 2 both buttons are added, favourite teams first and settings
                // second; with 1 only settings; with 0 none.
                if (actions > 1)
                {
                    final Intent favoriteTeamsIntent = new Intent(context.getApplicationContext(), FavoriteTeamsActivity.class);
                    // The fixed negative request codes -101 and -100 never match the notification
                    // ids 0 to 1000, so these shared button intents do not overwrite any
                    // notification's content intent.
                    PendingIntent favoriteTeamsPendingIntent = PendingIntent.getActivity(context, -101, favoriteTeamsIntent, PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Action action = new NotificationCompat.Action(android.R.drawable.ic_menu_preferences, context.getString(R.string.txtPrefLiveMultiTit), favoriteTeamsPendingIntent);
                    builder.addAction(action);
                }

                if (actions > 0)
                {
                    final Intent settingsIntent = new Intent(context.getApplicationContext(), SettingsActivity.class);
                    PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, -100, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Action action = new NotificationCompat.Action(android.R.drawable.ic_menu_preferences, context.getString(R.string.txtMenuSettings), settingsPendingIntent);
                    builder.addAction(action);
                }

                final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Appending the enum name gives the same id createChannels registered, e.g. the
                // package name followed by CLEL for euro matches.
                builder.setChannelId(channelId + notificationChannelType);
                // On Android O and above the channel importance governs the alert; these settings
                // matter mainly to older systems.
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.notify(notificationId, builder.build());
            }
            else
            {
                // PLAY_SOUND defaults to true, so sound is on unless the user turned it off.
                if (sharedPreferences.getBoolean("PLAY_SOUND", true))
                {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    String ring = sharedPreferences.getString("RING_TONE", "");
                    // An empty RING_TONE keeps the system default sound.
                    if (!ring.equals(""))
                    {
                        alarmSound = Uri.parse(ring);
                    }
                    builder.setSound(alarmSound);
                }
                else
                    builder.setSound(null);

                if (sharedPreferences.getBoolean("VIBRATE", true))
                {
                    // In a vibration pattern the first value is a delay, so {300, 300} waits 300
                    // ms and then vibrates for 300 ms.
                    long[] pattern = new long[2];
                    pattern[0] = 300;
                    pattern[1] = 300;
                    builder.setVibrate(pattern);
                }
                else
                    builder.setVibrate(null);

                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);

                final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                notificationManagerCompat.notify(notificationId, builder.build());
            }
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    /**
     * Returns a bit mask as text: 1 league, 2 cup, 4 euro, 8 start/end, 16 half-time; on Android O
     * and above all bits are set, 1+2+4+8+16 = 31, because filtering there happens through
     * channels.
     */
    private static String getPushType(Context context)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return "31";
            else
            {
                // Bit flags of the enabled notification kinds
                int result = 0;

                // Each preference defaults to true, so a device with no saved settings also
                // reports 31; e.g. league, euro and half-time on with cup and start/end off gives
                // 1+4+16 = 21.
                boolean notifyLiga = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true);
                boolean notifyCup = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_CUP", true);
                boolean notifyEuro = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_EURO", true);
                boolean notifyStartEnd = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_START_END", true);
                boolean notifyHalfTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_HALFTIME", true);

                if (notifyLiga)
                    result += 1;
                if (notifyCup)
                    result += 2;
                if (notifyEuro)
                    result += 4;
                if (notifyStartEnd)
                    result += 8;
                if (notifyHalfTime)
                    result += 16;

                return String.valueOf(result);
            }
        }
        catch (Exception ignored)
        {
            // Any exception while reading preferences reports league only.
            return "1";
        }
    }

    /**
     * Dispatches on the title: own ads, custom texts, silent cache updates, match status (gs, ge,
     * hs, he) and, for any other title, goal or lineup messages whose body is "¤"-separated
     * fields.
     */
    private static <T> void notifyMessage(final Context context, final String title, final String message, final String favoriteTeamsDefault, final Class<T> main, final int iconId, final Downloader downloader)
    {
        try
        {
            // The cache file is patched before any preference or favourite filter, so live data is
            // updated even when no notification is shown.
            patchCacheFile(context, downloader, title, message);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Below Android O this preference is a master switch that hides every notification,
            // although the cache has already been patched.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && !sharedPreferences.getBoolean("PREF_NOTIFICATIONS_TURNED_ON", true))
                return;

            // The favourite maps are loaded lazily when any of the three is still null; the
            // lookups below call methods on them.
            if ((NotificationFavorites.LigaExcludedMatches == null) || (NotificationFavorites.CupIncludedMatches == null) || (NotificationFavorites.EuroIncludedMatches == null))
                NotificationFavorites.loadNotificationFavorites(context);

            // An own-ad title has the form "ownad¤title¤text", e.g. "ownad¤A¤B" splits into
            // ["ownad", "A", "B"]; the message body is passed on as the ad link, with no buttons
            // and the GOAL channel.
            if (title.startsWith("ownad") && sharedPreferences.getBoolean("LIVE_NOTIFY", true))
            {
                String title2Show; String message2Show; String[] titleSplit;

                titleSplit = title.split("¤");
                title2Show = titleSplit[1];
                message2Show = titleSplit[2];

                showNotification(context, main, R.drawable.penalty, title2Show, message2Show, LIVETAB_LIGA, "", message, NOTIFICATION_CHANNEL_TYPE.GOAL, 0);
            }
            else if (title.startsWith("custom") && sharedPreferences.getBoolean("LIVE_NOTIFY", true))
            {
                String title2Show; String[] titleSplit;

                titleSplit = title.split("¤");
                title2Show = titleSplit[1];

                showNotification(context, main, R.drawable.penalty, title2Show, message, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.GOAL, 0);
            }
            else if (title.equals("silent-live-live"))
                parseSilentLive(message, "live", downloader, context);
            else if (title.equals("silent-live-cup"))
                parseSilentLive(message, "cup", downloader, context);
            else if (title.equals("silent-live-cl"))
                parseSilentLive(message, "eurocl", downloader, context);
            else if (title.equals("silent-live-el"))
                parseSilentLive(message, "euroel", downloader, context);
            else if (title.equals("silent-live-uecl"))
                parseSilentLive(message, "eurouecl", downloader, context);
            else if (title.equals("gs") || title.equals("ge") || title.equals("hs") || title.equals("he"))
            {
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && !sharedPreferences.getBoolean("LIVE_NOTIFY", true))
                    return;

                // Half-time messages pass this check even when start/end notifications are off;
                // kick-off and full-time ones need LIVE_NOTIFY_START_END.
                if (sharedPreferences.getBoolean("LIVE_NOTIFY_START_END", true) || title.equals("hs") || title.equals("he"))
                {
                    String title2Show; String message2Show; String matchIdOnWanida; String[] urlSplit;

                    urlSplit = message.split("¤");

                    String team1IdWanida = urlSplit[0];
                    String team2IdWanida = urlSplit[1];
                    matchIdOnWanida = urlSplit[2];
                    String team1ShortName = urlSplit[3];
                    String team2ShortName = urlSplit[4];
                    String team1Name = team1ShortName;
                    String team2Name = team2ShortName;

                    // The long name from Team replaces the short name from the message only when
                    // the lookup returns a non-empty string.
                    if (!Team.getTeamLongNameNew(context, team1IdWanida).equals(""))
                        team1Name = Team.getTeamLongNameNew(context, team1IdWanida);
                    if (!Team.getTeamLongNameNew(context, team2IdWanida).equals(""))
                        team2Name = Team.getTeamLongNameNew(context, team2IdWanida);

                    // A match mapped to true in LigaExcludedMatches is dropped; a mapping to false
                    // is treated by isFavoriteTeam as an explicit include.
                    if (NotificationFavorites.LigaExcludedMatches.containsKey(matchIdOnWanida))
                        if (NotificationFavorites.LigaExcludedMatches.get(matchIdOnWanida))
                            return;

                    if (!isFavoriteTeam(context, favoriteTeamsDefault, team1IdWanida, team2IdWanida, matchIdOnWanida))
                        return;

                    if (title.equals("gs"))
                    {
                        title2Show = (String)context.getText(R.string.txtNotificationStart);
                        message2Show = team1Name + " - " + team2Name;
                        showNotification(context, main, R.drawable.whistle, title2Show, message2Show, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.STARTSTOP, 2);
                    }
                    else if (title.equals("ge"))
                    {
                        title2Show = (String)context.getText(R.string.txtNotificationEnd);
                        // Pro users get the score appended, e.g. a "ge" with fields 5 and 6 of "2"
                        // and "1" adds "   2 - 1" to the full-time label.
                        if (Globals.IsPro)
                            title2Show = title2Show + "   " + urlSplit[5] + " - " + urlSplit[6];

                        message2Show = team1Name + " - " + team2Name;
                        showNotification(context, main, R.drawable.whistle, title2Show, message2Show, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.STARTSTOP, 2);
                    }

                    // Half-time messages follow their own preference, whatever the start/end one.
                    if (sharedPreferences.getBoolean("LIVE_NOTIFY_HALFTIME", true))
                    {
                        if (title.equals("hs"))
                        {
                            title2Show = (String)context.getText(R.string.statusId8);
                            message2Show = team1Name + " - " + team2Name;
                            showNotification(context, main, R.drawable.whistle, title2Show, message2Show, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.HALFTIME, 2);
                        }
                        else if (title.equals("he"))
                        {
                            title2Show = (String)context.getText(R.string.statusId9);
                            message2Show = team1Name + " - " + team2Name;
                            showNotification(context, main, R.drawable.whistle, title2Show, message2Show, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.HALFTIME, 2);
                        }
                    }
                }
            }
            else
            {
                // Goal and lineup messages: fields 0 and 1 team ids, 2 and 3 scores, 4 match type,
                // 5 and 6 team names, 7 match id, 8 "del" or a logo name, 9 a logo name; type "4"
                // moves the ids to 8 and 9 and shifts the rest by three.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && title.equals("lineup"))
                {
                    // Below Android O the lineup preference alone can suppress lineup messages; on
                    // O and above the lineup channel setting takes its place.
                    if (!sharedPreferences.getBoolean("LIVE_NOTIFY_LINEUP", true))
                        return;
                }

                String title2Show;
                String message2Show; String matchIdOnWanida; String idOnWanida1; String idOnWanida2; String team1Name; String team2Name;
                boolean isDeleted = false;

                String[] urlSplit = message.split("¤");

                String matchType = urlSplit[4];
                team1Name = urlSplit[5];
                team2Name = urlSplit[6];
                matchIdOnWanida = urlSplit[7];

                // Goals use the penalty icon unless the title turns out to be "lineup".
                int iconResourceNo;
                String logoId = "";
                iconResourceNo = R.drawable.penalty;

                // League matches, including their lineup variant, are filtered by the exclusion
                // map and then by isFavoriteTeam.
                if (matchType.equals("1") || matchType.equals("1-lineup"))
                {
                    if (NotificationFavorites.LigaExcludedMatches.containsKey(matchIdOnWanida))
                        if (NotificationFavorites.LigaExcludedMatches.get(matchIdOnWanida))
                            return;

                    idOnWanida1 = urlSplit[0];
                    idOnWanida2 = urlSplit[1];

                    if (!Team.getTeamLongNameNew(context, idOnWanida1).equals(""))
                        team1Name = Team.getTeamLongNameNew(context, idOnWanida1);
                    if (!Team.getTeamLongNameNew(context, idOnWanida2).equals(""))
                        team2Name = Team.getTeamLongNameNew(context, idOnWanida2);

                    if (!isFavoriteTeam(context, favoriteTeamsDefault, idOnWanida1, idOnWanida2, matchIdOnWanida))
                        return;

                    // With 9 fields and field 8 "123" the logo is "123" and the goal stands; with
                    // 10 fields, "del" in 8 and "123" in 9 the goal is cancelled and the logo is
                    // "123".
                    if (urlSplit.length > 8)
                        if (urlSplit[8].equals("del"))
                            isDeleted = true;

                    if (urlSplit.length > 9)
                        logoId = urlSplit[9];
                    else if (urlSplit.length > 8)
                        if (!urlSplit[8].equals("del"))
                            logoId = urlSplit[8];
                }
                else if (matchType.equals("2"))
                {
                    Collection<String> activeTeamIds = Team.getActiveTeamIdsAsCollection(context);

                    idOnWanida1 = urlSplit[0];
                    idOnWanida2 = urlSplit[1];

                    if (!Team.getTeamLongNameNew(context, idOnWanida1).equals(""))
                        team1Name = Team.getTeamLongNameNew(context, idOnWanida1);
                    if (!Team.getTeamLongNameNew(context, idOnWanida2).equals(""))
                        team2Name = Team.getTeamLongNameNew(context, idOnWanida2);

                    // CupIncludedMatches works in three ways: an entry of false drops the match,
                    // an entry of true skips both team checks below, and no entry requires a team
                    // that is both active and marked true in the favourite settings.
                    if (NotificationFavorites.CupIncludedMatches.containsKey(matchIdOnWanida))
                        if (!NotificationFavorites.CupIncludedMatches.get(matchIdOnWanida))
                            return;

                    if (!NotificationFavorites.CupIncludedMatches.containsKey(matchIdOnWanida))
                        if (!activeTeamIds.contains(idOnWanida1) && !activeTeamIds.contains(idOnWanida2))
                            return;

                    Map<String, Boolean> favoriteTeams = NotificationFavorites.getFavoriteTeamsFromSettings(context);

                    if (!NotificationFavorites.CupIncludedMatches.containsKey(matchIdOnWanida))
                        if ((favoriteTeams.get(idOnWanida1) == null || !favoriteTeams.get(idOnWanida1)) && (favoriteTeams.get(idOnWanida2) == null || !favoriteTeams.get(idOnWanida2)))
                            return;

                    if (urlSplit.length > 8)
                        if (urlSplit[8].equals("del"))
                            isDeleted = true;

                    if (urlSplit.length > 9)
                        logoId = urlSplit[9];
                    else if (urlSplit.length > 8)
                        if (!urlSplit[8].equals("del"))
                            logoId = urlSplit[8];
                }
                else if (matchType.equals("4"))
                {
                    Collection<String> activeTeamIds = Team.getActiveTeamIdsAsCollection(context);

                    idOnWanida1 = urlSplit[8];
                    idOnWanida2 = urlSplit[9];

                    if (!Team.getTeamLongNameNew(context, idOnWanida1).equals(""))
                        team1Name = Team.getTeamLongNameNew(context, idOnWanida1);
                    if (!Team.getTeamLongNameNew(context, idOnWanida2).equals(""))
                        team2Name = Team.getTeamLongNameNew(context, idOnWanida2);

                    if (NotificationFavorites.EuroIncludedMatches.containsKey(matchIdOnWanida))
                        if (!NotificationFavorites.EuroIncludedMatches.get(matchIdOnWanida))
                            return;

                    if (!NotificationFavorites.EuroIncludedMatches.containsKey(matchIdOnWanida))
                        if (!activeTeamIds.contains(idOnWanida1) && !activeTeamIds.contains(idOnWanida2))
                            return;

                    Map<String, Boolean> favoriteTeams = NotificationFavorites.getFavoriteTeamsFromSettings(context);

                    if (!NotificationFavorites.EuroIncludedMatches.containsKey(matchIdOnWanida))
                        if ((favoriteTeams.get(idOnWanida1) == null || !favoriteTeams.get(idOnWanida1)) && (favoriteTeams.get(idOnWanida2) == null || !favoriteTeams.get(idOnWanida2)))
                            return;

                    if (urlSplit.length > 11)
                        if (urlSplit[11].equals("del"))
                            isDeleted = true;

                    if (urlSplit.length > 12)
                        logoId = urlSplit[12];
                    else if (urlSplit.length > 11)
                        if (!urlSplit[11].equals("del"))
                            logoId = urlSplit[11];
                }
                else if (matchType.equals("international"))
                {
                    if (NotificationFavorites.InternationalExcludedMatches.containsKey(matchIdOnWanida))
                        if (NotificationFavorites.InternationalExcludedMatches.get(matchIdOnWanida))
                            return;

                    idOnWanida1 = urlSplit[0];
                    idOnWanida2 = urlSplit[1];

                    if (!Team.getTeamLongNameNew(context, idOnWanida1).equals(""))
                        team1Name = Team.getTeamLongNameNew(context, idOnWanida1);
                    if (!Team.getTeamLongNameNew(context, idOnWanida2).equals(""))
                        team2Name = Team.getTeamLongNameNew(context, idOnWanida2);

                    if (urlSplit.length > 8)
                        if (urlSplit[8].equals("del"))
                            isDeleted = true;

                    if (urlSplit.length > 9)
                        logoId = urlSplit[9];
                    else if (urlSplit.length > 8)
                        if (!urlSplit[8].equals("del"))
                            logoId = urlSplit[8];
                }

                // An unknown match type skips every branch above, so the names from fields 5 and 6
                // are used and no notification is posted below.
                message2Show = team1Name + " - " + team2Name;

                if (title.equals("lineup"))
                {
                    title2Show = context.getResources().getString(R.string.txtLiveLineupTitle);
                    iconResourceNo = R.drawable.ic_live_lineup;
                }
                else
                {
                    if (isDeleted)
                        title2Show = (String)context.getText(R.string.txtNotificationGoalCancelled);
                    else
                        title2Show = (String)context.getText(R.string.txtNotificationGoals);

                    // Pro users see the score when field 2 is not empty, e.g. fields "2" and "1"
                    // append "   2 - 1" to the title.
                    if (!urlSplit[2].equals("") && Globals.IsPro)
                        title2Show = title2Show + "   " + urlSplit[2] + " - " + urlSplit[3];
                }

                // The else pairs with the "1-lineup" test: lineup messages go to the LINEUP
                // channel without a logo, and league goals go to GOAL with the logo and both
                // buttons.
                if (matchType.equals("1") || matchType.equals("1-lineup"))
                    if (sharedPreferences.getBoolean("LIVE_NOTIFY", true))
                        if (matchType.equals("1-lineup"))
                            showNotification(context, main, iconResourceNo, title2Show, message2Show, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.LINEUP, 2);
                        else
                            showNotification(context, main, iconResourceNo, title2Show, message2Show, LIVETAB_LIGA, logoId, "", NOTIFICATION_CHANNEL_TYPE.GOAL, 2);
                        
                // Cup, euro and international notifications get only the settings button (actions
                // 1).
                if (matchType.equals("2"))
                    if (sharedPreferences.getBoolean("LIVE_NOTIFY_CUP", true))
                        showNotification(context, main, iconResourceNo, title2Show, message2Show, LIVETAB_CUP, logoId, "", NOTIFICATION_CHANNEL_TYPE.CUP, 1);

                if (matchType.equals("4"))
                {
                    if (sharedPreferences.getBoolean("LIVE_NOTIFY_EURO", true))
                    {
                        // A missing field 10 defaults to "cl"; "el" maps to the EL tab, "cl" to
                        // the CL tab, and any other code to UECL, all on the CLEL channel.
                        String competitionCode2Show = "cl";
                        if (urlSplit.length > 10)
                            competitionCode2Show = urlSplit[10];

                        if (competitionCode2Show.equals("el"))
                            showNotification(context, main, iconResourceNo, title2Show, message2Show, LIVETAB_EL, logoId, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                        else if (competitionCode2Show.equals("cl"))
                            showNotification(context, main, iconResourceNo, title2Show, message2Show, LIVETAB_CL, logoId, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                        else
                            showNotification(context, main, iconResourceNo, title2Show, message2Show, LIVETAB_UECL, logoId, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
                    }
                }

                // International matches open the cup tab but post to their own channel, gated by
                // LIVE_NOTIFY_INTERNATIONAL.
                if (matchType.equals("international"))
                    if (sharedPreferences.getBoolean("LIVE_NOTIFY_INTERNATIONAL", true))
                        showNotification(context, main, iconResourceNo, title2Show, message2Show, LIVETAB_CUP, logoId, "", NOTIFICATION_CHANNEL_TYPE.INTERNATIONAL, 1);
            }
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    /**
     * Applies a push message to the cached match list so that live screens reflect it before the
     * next download; status titles map to ids gs 7, hs 8, he 9 and ge 6.
     */
    private static void patchCacheFile(final Context context, final Downloader downloader, final String title, final String message)
    {
        try
        {
            String cacheFileName = "";
            String statusId = "";
            String matchIdOnWanida;

            String[] urlSplit = message.split("¤");

            if (title.equals("gs"))
                statusId = "7";
            else if (title.equals("hs"))
                statusId = "8";
            else if (title.equals("he"))
                statusId = "9";
            else if (title.equals("ge"))
                statusId = "6";

            String score1 = "";
            String score2 = "";
            String matchType = "";

            // Status messages always patch the "live" file and carry the match id in field 2;
            // other messages carry it in field 7.
            if (!statusId.equals(""))
            {
                cacheFileName = "live";
                matchIdOnWanida = urlSplit[2];
            }
            else
            {
                score1 = urlSplit[2];
                score2 = urlSplit[3];
                matchType = urlSplit[4];
                matchIdOnWanida = urlSplit[7];

                // Type "4" needs field 10 to choose among euroel, eurocl and eurouecl; without it
                // no file is chosen and the method returns.
                if (matchType.equals("1") || matchType.equals("1-lineup"))
                    cacheFileName = "live";
                else if (matchType.equals("2"))
                    cacheFileName = "cup";
                else if (matchType.equals("4"))
                    if (urlSplit.length > 10)
                    {
                        String competitionCode2Show = urlSplit[10];

                        if (competitionCode2Show.equals("el"))
                            cacheFileName = "euroel";
                        else if (competitionCode2Show.equals("cl"))
                            cacheFileName = "eurocl";
                        else
                            cacheFileName = "eurouecl";
                    }
                // International matches share the "cup" cache file with cup matches.
                if (matchType.equals("international"))
                    cacheFileName = "cup";
            }

            // Unknown match types leave the file name empty, so nothing is read or written.
            if (cacheFileName.equals(""))
                return;

            Gson gson = new Gson();
            String jsonString = downloader.readFromCacheFile(context, cacheFileName);
            // A null or empty parsed list means nothing is written back.
            ArrayList<Live> liveList = gson.fromJson(new StringReader(jsonString), new TypeToken<ArrayList<Live>>(){}.getType());

            if (liveList != null && liveList.size() > 0)
            {
                // Only the first entry whose j equals the match id is changed; the loop then
                // breaks.
                for (int i = 0; i < liveList.size(); i++)
                    if (liveList.get(i).j.equals(matchIdOnWanida))
                    {
                        // Status messages set l to the status id; other messages overwrite f and g
                        // only with non-empty scores, so an empty score field keeps the cached
                        // value.
                        if (!statusId.equals(""))
                            liveList.get(i).l = statusId;
                        else
                        {
                            if (!score1.equals(""))
                                liveList.get(i).f = score1;
                            if (!score2.equals(""))
                                liveList.get(i).g = score2;

                            // Lineup messages set w to "1" only when the lineup setting exists.
                            if (Globals.HasSettingForPushLineup)
                                if ((matchType.equals("1-lineup")) || statusId.equals("gs"))
                                    liveList.get(i).w = "1";
                        }

                        // m is stamped only for "gs" and n only for "he", and only while still
                        // empty, so a repeated push keeps the first time.
                        if (liveList.get(i).getM().equals("") && title.equals("gs"))
                            liveList.get(i).m = Globals.getUtcTimeAsShortString();
                        else if (liveList.get(i).getN().equals("") && title.equals("he"))
                            liveList.get(i).n = Globals.getUtcTimeAsShortString();

                        break;
                    }

                // The whole list is serialised and rewritten even when no entry matched.
                jsonString = gson.toJson(liveList);
                downloader.writeToCacheFile(context, cacheFileName, jsonString);
            }
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    /**
     * An entry of false in LigaExcludedMatches forces true; otherwise MY_FAVORITE, which falls
     * back to ACTIVE_TEAMS, is parsed, and true is returned when either team id appears in it.
     */
    private static boolean isFavoriteTeam(final Context context, final String favoriteTeamsDefault, final String teamId1, final String teamId2, final String matchId)
    {
        try
        {
            if (NotificationFavorites.LigaExcludedMatches.containsKey(matchId))
                if (!NotificationFavorites.LigaExcludedMatches.get(matchId))
                    return true;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String favoriteTeams = sharedPreferences.getString("MY_FAVORITE", favoriteTeamsDefault);
            String[] values = FavoriteTeamsActivity.parseStoredValue(favoriteTeams);

            // A null parse result or an exception yields false, which makes the caller drop the
            // notification.
            if (values != null)
                for (int i = 0; i < values.length; i++)
                    if (teamId1.equals(values[i]) || teamId2.equals(values[i]))
                        return true;

            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Decodes the Base64 message into JSON for one Live object and merges its non-null f, g, l, m,
     * n and k into every cached entry with the same j; unlike patchCacheFile the loop does not
     * stop at the first match.
     */
    private static void parseSilentLive(final String message, final String cacheFileName, final Downloader downloader, final Context context)
    {
        try
        {
            byte[] decodedBytes = Base64.decode(message, 0);
            // new String uses the platform default charset, which is UTF-8 on Android.
            String messageDecoded = new String(decodedBytes);

            Gson gson = new Gson();

            Live updateLive = gson.fromJson(messageDecoded, new TypeToken<Live>(){}.getType());

            String jsonString = downloader.readFromCacheFile(context, cacheFileName);
            ArrayList<Live> liveList = gson.fromJson(new StringReader(jsonString), new TypeToken<ArrayList<Live>>(){}.getType());

            if (liveList != null && liveList.size() > 0)
            {
                for (int i = 0; i < liveList.size(); i++)
                    if (liveList.get(i).j.equals(updateLive.j))
                    {
                        if (updateLive.f != null)
                            liveList.get(i).f = updateLive.f;
                        if (updateLive.g != null)
                            liveList.get(i).g = updateLive.g;
                        if (updateLive.l != null)
                            liveList.get(i).l = updateLive.l;
                        if (updateLive.m != null)
                            liveList.get(i).m = updateLive.m;
                        if (updateLive.n != null)
                            liveList.get(i).n = updateLive.n;
                        if (updateLive.k != null)
                            liveList.get(i).k = updateLive.k;
                    }

                // The merged list replaces the cache file; a missing or empty cache leaves the
                // file untouched.
                jsonString = gson.toJson(liveList);
                downloader.writeToCacheFile(context, cacheFileName, jsonString);
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Each constant's name is appended to the package name to form a channel id in createChannels,
     * notificationChannelExists and showNotificationFurther; renaming one changes that id, and
     * Android keeps the user's channel settings under the old one.
     */
    private enum NOTIFICATION_CHANNEL_TYPE
    {
        LINEUP,
        STARTSTOP,
        GOAL,
        HALFTIME,
        CUP,
        CLEL,
        INTERNATIONAL
    }
}
