/*
 * Fetches text from a scores server and keeps it in app-private cache files, with fetch times
 * stored in default shared preferences. getFromServer passes the protected handler and my fields
 * to getFromSpecificHandler, which builds the query, may switch to a mirror host and decrypts most
 * replies that are not JSON. getSchedulePosition and checkToRefreshLive compare those stored times
 * to decide whether a cached copy is stale. getDataToCache then replaces a cache file only when
 * the reply starts like a JSON array.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    /**
     * These fields are protected so subclasses can set them; they default to empty or false and
     * are read on every request.
     */
    protected String my = "";
    protected String handler = "";
    protected boolean pro = false;

    /**
     * Returns the current round, fetching request "102" when the cached CURRENT_ROUND is empty or
     * at least 30 minutes old. A reply without "#" is parsed whole and returned directly. With
     * "#", only the part before it is parsed into Globals.CurrentRound, so "7#x" gives 7. An empty
     * fetch returns Globals.CurrentRound unchanged, and any parse failure returns 1.
     */
    public int getSchedulePosition(Activity activity) {
        String result = "";

        // A missing cache file throws here; swallowing the error leaves result empty, so the fetch
        // below runs.
        try {
            result = readFromCacheFile(activity, "CURRENT_ROUND");
        } catch (Exception ex) {
        }

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // With no stored time, the default lies far in the past, so timeDiff is over the
            // 30-minute limit.
            long lastTime = sharedPreferences.getLong("CURRENT_ROUND_LAST_TIME", 30 * 60 * 1000 + 1);

            long timeDiff = System.currentTimeMillis() - lastTime;

            if (result == null || result.length() <= 0 || timeDiff >= 30 * 60 * 1000) {
                result = getFromServer(activity, "102", "");

                if (result != null && result.length() > 0) {
                    // The cache and the timestamp are written only for a non-empty reply, so a
                    // failed fetch keeps the old file and leaves the timer expired.
                    writeToCacheFile(activity, "CURRENT_ROUND", result);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("CURRENT_ROUND_LAST_TIME", System.currentTimeMillis());
                    editor.commit();

                    if (!result.contains("#")) {
                        return Integer.valueOf(result);
                    } else {
                        Globals.CurrentRound = Integer.valueOf(result.split("#")[0]);
                    }
                } else {
                    return Globals.CurrentRound;
                }
            } else {
                if (!result.contains("#")) {
                    return Integer.valueOf(result);
                } else {
                    Globals.CurrentRound = Integer.valueOf(result.split("#")[0]);
                }
            }
        } catch (Exception ex) {
            return 1;
        }

        return Globals.CurrentRound;
    }
    /**
     * Builds a GET URL from the arguments plus the app version code, oa=1, the optional pro flag,
     * the language and the UTC offset. It returns the body lines joined without line breaks. A
     * non-200 status or any exception gives an empty string.
     */
    public String getFromSpecificHandler(final Context context, final String handler, final String myCheck, final String packageid, final String packageidExtra) {
        HttpURLConnection urlConnection = null;

        try {
            String url = "https://scores.example/" + handler + ".ashx?myCheck=" + myCheck + "&packageid=" + packageid + packageidExtra;

            final String versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            url += "&appversion=" + versionCode + "&oa=1";

            if (pro) {
                url += "&pro=" + pro;
            }

            url += "&la=" + Globals.getLanguage();
            url += "&tz=" + Globals.getOffsetFromUTC();

            String result = "";

            // The mirror is used only when online settings exist, enable it and list this
            // packageid. The path replace matches only when the handler name ends in "Handler".
            if (Globals.getSettingsOnline(context) != null && Globals.getSettingsOnline(context).useMirrorServer() && Globals.getSettingsOnline(context).getMirrorPackages().contains(packageid)) {
                url = url.replace("scores.example", Globals.getSettingsOnline(context).getMirrorServer());
                url = url.replace("Handler.ashx", "HandlerPerform.ashx");
            }

            Globals.log(packageid + "     " + url);
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(10000);

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    result += line;
                }
                in.close();
                // Bodies starting with "[{" are kept as plain JSON, as are replies for packages
                // 12, 40, 41 and 998; everything else goes through Globals.decrypt.
                if (!result.equals("") && !result.startsWith("[{")) {
                    if (!packageid.equals("12") && !packageid.equals("40") && !packageid.equals("41") && !packageid.equals("998")) {
                        result = Globals.decrypt(result);
                    }
                }
            } else {
                result = "";
            }

            urlConnection.disconnect();

            return result;
        } catch (Exception ex) {
        }

        return "";
    }

    public String getFromServer(final Activity activity, String packageid, String packageidExtra) {
        try {
            return getFromSpecificHandler(activity, handler, my, packageid, packageidExtra);
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return "";
    }

    /**
     * Overwrites the file as UTF-8 in private mode, and I/O errors propagate to the caller.
     * Writing "live" also stamps LIVE_LAST_TIME, the time checkToRefreshLive measures from.
     */
    public void writeToCacheFile(Context context, String fileName, String text) throws Exception {
        OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "utf8");
        out.write(text, 0, text.length());
        out.close();

        if (fileName.equals("live")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putLong("LIVE_LAST_TIME", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Reads the file in 128-char chunks until end of stream. A missing file throws here, unlike
     * FileUtilities.readFromCacheFile.
     */
    public String readFromCacheFile(Context context, String fileName) throws Exception {
        InputStreamReader in = new InputStreamReader(context.openFileInput(fileName), "utf8");
        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[128];
        int charRead;
        charRead = in.read(buffer, 0, 128);
        while (charRead > 0) {
            sb.append(new String(buffer, 0, charRead));
            charRead = in.read(buffer, 0, 128);
        }
        in.close();
        return sb.toString();
    }

    public void getDataToCache(final Activity activity, String packageId, String fileName) {
        try {
            String result = getFromServer(activity, packageId, "");

            // An empty reply from a failed request does not start with "[{", so the previous cache
            // survives.
            if (result.startsWith("[{")) {
                activity.deleteFile(fileName);

                writeToCacheFile(activity, fileName, result);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * maxAge is in seconds with a floor of 10. For example, 5 becomes 10, and "live" (package "2")
     * is refetched only once more than 10000 ms have passed. With no stored time the default of 0
     * makes the gap huge, so a first call normally fetches.
     */
    public void checkToRefreshLive(final Activity activity, long maxAge) {
        try {
            if (maxAge < 10) {
                maxAge = 10;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            long lastTime = sharedPreferences.getLong("LIVE_LAST_TIME", 0);

            long timeDiff = System.currentTimeMillis() - lastTime;

            if (timeDiff > maxAge * 1000) {
                getDataToCache(activity, "2", "live");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens and closes the file to test for it; any failure, not only a missing file, reports
     * false.
     */
    public static boolean fileExists(final Context context, final String fileName) {
        try {
            context.openFileInput(fileName).close();

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
