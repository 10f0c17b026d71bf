/*
 * Holds app-wide static state and helpers: feature flags, date patterns, ad unit identifiers and
 * ad objects, the cached online settings, and utilities for date formatting, UTC time arithmetic,
 * AES encryption and a root check. Ad start-up runs as a chain of callbacks. A purchase check runs
 * first. Only when the user is not pro does an ad-consent check follow, and then Mobile Ads
 * initialization, which sets MobileAdsInitialized. Online settings come from the downloader's
 * cache file or the server and pass through SetSettingsOnline into the static field and shared
 * preferences. The time helpers exchange compact UTC strings in "ddMMyyyyHHmm" form, with an
 * optional "ss", which convertStringToCalendar reads by fixed character positions.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.SettingsOnline;
import com.renretia.apps.footballgeneral.contracts.TeamItem;
import com.renretia.utils.Base64;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Globals
{
    public static int CurrentRound = 1;
    public static MyPopup CurrentPopup;    
    public static String TournamentPrefix = "";    
    public static String Facebook = "";    
    public static final String LOG_TAG ="RENRETIA_FOOTBALL";  
    /**
     * These flags are boxed Booleans, so setting any of them to null makes an unboxing test such
     * as if (UseCup) throw NullPointerException.
     */
    public static Boolean UseCup = true, UseEuro = true, UseInternational = true, UseExtendedTop = true, UseAssist = true, UseTeamInfoOnStandingsPopup = true, Is24HourFormat = true;
    /**
     * These patterns feed getSimpleDateFormatShort and getSimpleDateFormatLong, so changing them
     * changes how every converted match date and time is shown.
     */
    public static String MyLocaleDatePatternShort = "dd.MM.yyyy", MyLocaleDatePatternLong = "dd. MMMM", MyLocaleTimePattern = "HH:mm";
    public static boolean IsPro = false;
    public static boolean HasSettingForPushLineup = false;
    /**
     * Only the Mobile Ads completion callback in initializeMobileAds sets this flag to true; it
     * stays false until that asynchronous callback fires.
     */
    public static boolean MobileAdsInitialized = false;
    public static boolean SetupBannerCalled = false;
    public static boolean SetupNativeAdsCalled = false;
    public static boolean FromNotification = false;
    public static String InAppProductId = "";
    public static Map <String, TeamItem> NewTeamNames = new HashMap<>();
    public static boolean PendingStandingsPullLiga = false;
    public static int PackageIdForLive = 2;
    public static boolean BackFromRateDialog = false;

    public static String AdMobAppID = "";
    public static String AdMobBannerHighFillID = "";
    public static String AdMobBannerHighEcpmID = "";
    public static String AdMobInterstitialID = "";
    public static String AdMobRvID = "";
    public static String AdViewBannerMatchDetailsID = "";
    public static NativeAd AdMobNativeAd = null;
    public static boolean AdMobNativeAdIsReady = false;
    public static String AdMobNativePopupKey = "";

    public static String MoPubBannerID = "";
    public static String MoPubInterstitialID = "";
    public static String MoPubNativeID = "";

    public static InterstitialAd InterstitialAdMob;
    
    /**
     * Each step waits for the previous step's callback, so ads are never initialized before both
     * the purchase check and the consent check have reported back. Each level has its own
     * try/catch, so an exception inside a callback is logged there and does not reach the outer
     * catch.
     */
    public static void initializeMobileAds(final Activity _activity)
    {
        try
        {
            InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper(_activity);
            inAppPurchaseHelper.checkAtAppResume(_activity, new InAppPurchaseHelper.CheckAtAppResumeListener()
            {
                @Override
                public void isProReady()
                {
                    try
                    {
                        // The purchase helper is destroyed before IsPro is tested, so it is
                        // released on both the pro path and the ad path.
                        inAppPurchaseHelper.destroy();

                        // Pro users stop here and skip the consent check, the ad SDK
                        // initialization and the first-time team notification check.
                        if (IsPro) return;

                        new AdHelper().checkForAdConsent(_activity, new AdHelper.AdHelperListener()
                        {
                            @Override
                            public void onCheckForAdConsentComplete()
                            {
                                try
                                {
                                    // initialize returns at once, and the flag flips later in the
                                    // listener, so the code below may run before the SDK is ready.
                                    MobileAds.initialize(_activity, new OnInitializationCompleteListener()
                                    {
                                        @Override
                                        public void onInitializationComplete(InitializationStatus initializationStatus)
                                        {
                                            MobileAdsInitialized = true;
                                        }
                                    });

                                    // This runs right after initialization is requested and does
                                    // not wait for the completion callback.
                                    GUIContentHelper.checkForTeamNotificationsFirstTime(_activity);
                                }
                                catch (Exception _e)
                                {
                                    Globals.log(_e);
                                }
                            }
                        });
                    }
                    catch (Exception _e)
                    {
                        Globals.log(_e);
                    }
                }
            });
        }
        catch (Exception _e)
        {
            Globals.log(_e);
        }
    }
    
    /**
     * This stays null until getSettingsOnline or SetSettingsOnline fills it; each later call to
     * SetSettingsOnline replaces it.
     */
    private static SettingsOnline settingsOnline = null;    
    /**
     * When nothing has been loaded yet, builds a partial SettingsOnline from preferences: only the
     * logo flag and the two round strings. The object is cached, so later calls return it
     * unchanged until SetSettingsOnline replaces it.
     */
    public static SettingsOnline getSettingsOnline(final Context _context)
    {
        if (settingsOnline == null)
        {
            settingsOnline = new SettingsOnline();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
            if(prefs.getBoolean("SHOW_LOGO", false))
            {
                settingsOnline.setShowLogo(true);
            }            
            
            // "0" is the fallback when SetSettingsOnline has never stored a round.
            settingsOnline.cl = prefs.getString("CURRENT_ROUND_CL", "0");
            settingsOnline.el = prefs.getString("CURRENT_ROUND_EL", "0");
        }
        return settingsOnline; 
    }
    
    /**
     * Parses the JSON into the shared cache, then syncs the logo flag with preferences. A stored
     * true forces logos on, and server-side logos are persisted as true. No line here writes
     * false, so once set the logo setting stays on.
     */
    public static void SetSettingsOnline(String _data, final Activity _activity)
    {
        try
        {
            settingsOnline = new Gson().fromJson(_data, new TypeToken<SettingsOnline>(){}.getType());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
            if(prefs.getBoolean("SHOW_LOGO", false))
            {
                settingsOnline.setShowLogo(true);            
            }
            else if (settingsOnline.showTeamLogos())
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("SHOW_LOGO", true);
                editor.commit();                    
            }           
            
            // finish only asks the activity to close; the method carries on and still stores the
            // round values below.
            if (isDeviceRooted() && settingsOnline.exitRooted())
            {
                _activity.finish();
            }
            
            // The rounds are persisted so that getSettingsOnline can restore them when the cache
            // is empty.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CURRENT_ROUND_CL", settingsOnline.cl);
            editor.putString("CURRENT_ROUND_EL", settingsOnline.el);
            editor.commit();            
        }
        catch (Exception _e)
        {
        }
    }  
    
    /**
     * Uses the cached copy only when it is non-empty, passes settingsForAppVersionOk and was
     * fetched less than 30 minutes ago; otherwise it downloads, caches and applies fresh data.
     * Exceptions in both phases are swallowed, so on failure the previous settings stay in place.
     */
    public static void downloadSettingsOnline(final Activity _activity, final Downloader _downloader)
    {
        String content = "";        
        try
        {
            content = _downloader.readFromCacheFile(_activity, "SETTINGS_ONLINE");
        }
        catch (Exception _e)
        {
        }
        
        try
        {
            boolean loadFromCache = false;
            
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
            // The default 1800001 makes diff on a first run roughly the current epoch milliseconds
            // minus 30 minutes, far above 1800000, so a first run always goes to the server.
            Long lastGetTime = prefs.getLong("SETTINGS_ONLINE_LAST_TIME", 1800001);
            Long diff = System.currentTimeMillis() - lastGetTime;
            
            if (content != null && content.length() > 0)
            {                
                SettingsOnline so = new Gson().fromJson(content, new TypeToken<SettingsOnline>(){}.getType());
                
                if (so.settingsForAppVersionOk(_activity))
                {
                    if (diff < 1800000)  // 30 min         
                    {
                        loadFromCache = true;            
                        SetSettingsOnline(content, _activity);
                    }
                }
            }
            
            if (!loadFromCache)
            {
                String rawOnline = _downloader.getFromServer(_activity, "998", "");      // vidi se da skida online settings
                // A null or empty reply leaves the timestamp untouched, so the next call tries the
                // server again.
                if(rawOnline !=null && rawOnline.length() > 0)
                {
                    _downloader.writeToCacheFile(_activity, "SETTINGS_ONLINE", rawOnline);
                    SetSettingsOnline(rawOnline, _activity);
                    
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("SETTINGS_ONLINE_LAST_TIME", System.currentTimeMillis());
                    editor.commit();
                }
            }
        }            
        catch (Exception _e)
        {
        }
    }

    /**
     * The input must be "ddMMyyyy", parsed as midnight GMT. It is formatted with the short pattern
     * in the default locale, so "dd.MM.yyyy" gives the same day and month with dots. A parse
     * failure returns "".
     */
    public static String convertUtcMatchDateToPhoneTimeZone_Short(String _utcTime)
    {
        try
        {
            SimpleDateFormat utcDF = new SimpleDateFormat("ddMMyyyy");
            utcDF.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date matchDateTime = utcDF.parse(_utcTime);

            DateFormat phoneDF = getSimpleDateFormatShort();
            // A date without a time is the same day in every time zone.
            phoneDF.setTimeZone(TimeZone.getTimeZone("GMT"));
            return phoneDF.format(matchDateTime);
        }
        catch (Exception _e)
        {
            return "";
        }
    }

    /**
     * The input must be "ddMMyyyyHHmm" in GMT. The output format keeps the default time zone, so
     * the shown clock time shifts by the device's offset, for example 1900 GMT appears as 20:00 at
     * +0100.
     */
    public static String convertUtcMatchTimeToPhoneTimeZone_Long(String _utcTime)
    {
        try
        {
            SimpleDateFormat utcDF = new SimpleDateFormat("ddMMyyyyHHmm");
            utcDF.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date matchDateTime = utcDF.parse(_utcTime);

            DateFormat phoneDF = getSimpleDateFormatLong(true);
            return phoneDF.format(matchDateTime);
        }
        catch (Exception _e)
        {
            return "";
        }
    }

    public static DateFormat getSimpleDateFormatShort()
    {
        return new SimpleDateFormat(Globals.MyLocaleDatePatternShort, Locale.getDefault());
    }

    /**
     * With the default patterns this builds "EEE, dd. MMMM HH:mm" when time is included, and "EEE,
     * dd. MMMM" when it is not. trim strips spaces from both ends of the combined date pattern
     * before the time is appended.
     */
    public static DateFormat getSimpleDateFormatLong(final boolean _includeTime)
    {
        String pattern = "EEE, " + MyLocaleDatePatternLong;

        if (_includeTime)
        {
            pattern = pattern.trim() + " " + MyLocaleTimePattern;
        }

        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * The result is positive when the given time is in the past. For example, if now is 12:30 UTC
     * and the argument ends in 1200 on the same day, the result is 30. A malformed argument makes
     * convertStringToCalendar return null, and this method then throws NullPointerException.
     */
    public static long getTimeDiffInMinutes(final String _stringUtcTime)
    {
        Calendar fromDate = getUtcTimeAsCalendarMinutes();
        Calendar toDate = convertStringToCalendar(_stringUtcTime);
        // Both calendars come from digit strings read in the same default zone, so the zone drops
        // out of the difference; now is cut to whole minutes, so current seconds never count.
        long diff = fromDate.getTimeInMillis() - toDate.getTimeInMillis();

        return (diff/1000)/60; // return minutes
    }
    
    public static long getTimeDiffInSeconds(final String _stringUtcTime)
    {
        Calendar fromDate = getUtcTimeAsCalendarSeconds();
        Calendar toDate = convertStringToCalendar(_stringUtcTime);
        long diff = fromDate.getTimeInMillis() - toDate.getTimeInMillis();

        return diff/1000; // return seconds
    }    

    /**
     * Formatting and re-parsing drops seconds and milliseconds from the current instant, so the
     * result lines up with minute-precision match strings.
     */
    private static Calendar getUtcTimeAsCalendarMinutes()
    {
        final String format = "ddMMyyyyHHmm";            
        DateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return convertStringToCalendar(sdf.format(new Date()));
    }

    private static Calendar getUtcTimeAsCalendarSeconds()
    {
        final String format = "ddMMyyyyHHmmss";
        DateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return convertStringToCalendar(sdf.format(new Date()));      
    }

    /**
     * Produces the same "ddMMyyyyHHmm" UTC layout that convertStringToCalendar and
     * getTimeDiffInMinutes expect.
     */
    public static String getUtcTimeAsShortString()
    {
        final String format = "ddMMyyyyHHmm";
        DateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(new Date());
    }

    /**
     * Reads fixed positions: day 0–2, month 2–4, year 4–8, hour 8–10, minute 10–12, with seconds
     * at 12–14 only when the length is at least 14. Anything past index 14 is ignored. Fields are
     * set in the JVM default zone. A string shorter than 12 characters or with non-digits returns
     * null.
     */
    public static Calendar convertStringToCalendar(final String _stringTime)
    {
        try
        {
            int year = Integer.valueOf(_stringTime.substring(4,8));
            int month = Integer.valueOf(_stringTime.substring(2,4)) - 1;    // kod kalendara januar je nula
            int day = Integer.valueOf(_stringTime.substring(0,2));

            int hour = Integer.valueOf(_stringTime.substring(8,10));
            int minute = Integer.valueOf(_stringTime.substring(10,12));         

            if (_stringTime.length() >= 14)
            {
                int seconds = Integer.valueOf(_stringTime.substring(12,14));
                return new GregorianCalendar(year, month, day, hour, minute, seconds);
            }
            else
            {
                return new GregorianCalendar(year, month, day, hour, minute);
            }
        }
        catch (Exception _e)
        {
        }

        return null;
    }  

    // region Crypt/Decrypt

    public static String encrypt(String input) throws Exception
    {
        String key = "YOUR_AES_KEY";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 bytes are cut to 16 or zero-padded up to 16, giving an AES-128 key;
        // decrypt must derive the key and IV the same way to reverse this.
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        int len = b.length;
        if (len > keyBytes.length) len = keyBytes.length;
        System.arraycopy(b, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        cipher.init(Cipher.ENCRYPT_MODE,keySpec,ivSpec);

        byte[] results = cipher.doFinal(input.getBytes("UTF-8"));
        // decrypt decodes with the same flag value 0, so the two must be changed together.
        return Base64.encodeToString(results, 0);
    }

    public static String decrypt(String input ) throws Exception
    {
        String key = "YOUR_AES_KEY";
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keyBytes = new byte[16];
            byte[] b = key.getBytes("UTF-8");
            int len = b.length;
            if (len > keyBytes.length) len = keyBytes.length;
            System.arraycopy(b, 0, keyBytes, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] plainTextPwdBytes = cipher.doFinal(Base64.decode(input, 0));
            return new String(plainTextPwdBytes, "UTF-8");
        }
        catch(Exception e)
        {
            // Any failure, such as bad Base64, a wrong key or bad padding, returns the input as it
            // was, so callers cannot tell a failed decrypt from plain text.
            return input;
        }
    }

    // endregion Crypt/Decrypt

    public static boolean isInteger(String input)
    {
        try
        {
            // This accepts an optional leading sign. Null, "", "1.5" and out-of-range values such
            // as "2147483648" all throw NumberFormatException and return false.
            Integer.parseInt( input );
            return true;
        }
        catch( NumberFormatException e )
        {
            return false;
        }
    }

    // region Root check
    public static boolean isDeviceRooted()
    {
        return  findBinary("su");
    }

    /**
     * Checks a fixed list of directories for a file with that name and stops at the first match.
     * If an exception is thrown, found is still false, because it is set only just before the loop
     * breaks.
     */
    private static boolean findBinary(String binaryName)
    {
        boolean found = false;
        try
        {
            String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                    "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
            for (String where : places) {
                if (new File( where + binaryName ).exists()) {
                    found = true;
                    break;
                }
            }
            return found;
        } catch (Exception ex)
        {
            return found;
        }
    }

    // endregion Root check
    
    public static String getLanguage()
    {
        try
        {
            // Returns the Locale's toString form, such as "en_US", or just the language when the
            // locale has no country.
            return Locale.getDefault().toString();
        }
        catch (Exception _e)
        {
            log(_e);
        }
        
        return "";
    }

    // ex. +0100
    public static String getOffsetFromUTC()
    {
        try
        {
            // The calendar's GMT zone has no effect, because getTime yields an instant; the "Z"
            // format uses the default zone, so the result is the device's current offset,
            // including daylight saving.
            Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                    Locale.getDefault());

            Date currentLocalTime = mCalendar.getTime();

            // Date format
            DateFormat date = new SimpleDateFormat("Z");

            // Change date to String
            return date.format(currentLocalTime);
        }
        catch (Exception _e)
        {
            log(_e);
        }

        return "";
    }

    public static void log(Exception _e)
    {
    }

    public static void log(String _text)
    {
    }

}
