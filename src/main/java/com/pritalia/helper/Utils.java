/*
 * Stateless static helpers for connectivity and telephony checks, reading streams, files and
 * assets into strings, calendar-day and date-range tests, empty checks for strings and lists,
 * locale text, and forwarding events and jobs to the Azure Mobile Engagement agent.
 * convertFileToString reuses convertStreamToString, and getMapVersionFromFile chains
 * loadJSONFromAsset into org.json parsing. Most I/O and parse failures are printed and turned into
 * null, partial text or a default instead of being thrown.
 */
package com.pritalia.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.microsoft.azure.engagement.EngagementAgent;
import com.pritalia.ui.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static boolean isInternetConnected(Context pContext) {
        ConnectivityManager nNetMng = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both yield false.
        return nNetMng != null
                && (nNetMng.getActiveNetworkInfo() != null && nNetMng
                .getActiveNetworkInfo().isConnected());
    }

    public static String convertStreamToString(InputStream pInputStream) {
        BufferedReader nReader = null;
        StringBuilder nStringBuilder = new StringBuilder();

        String nLine;
        try {
            nReader = new BufferedReader(new InputStreamReader(pInputStream));
            while ((nLine = nReader.readLine()) != null) {
                // readLine drops line terminators and nothing is appended in their place, so
                // "a\nb" comes back as "ab"; an IOException part-way returns the lines read so
                // far.
                nStringBuilder.append(nLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (nReader != null) {
                try {
                    // Closing the reader also closes the caller's stream.
                    nReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return nStringBuilder.toString();
    }

    public static String convertFileToString(String pFileName) {
        File nFile = new File(pFileName);
        String nJson = null;
        InputStream nInputStream = null;
        try {
            nInputStream = new FileInputStream(nFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            // A missing file gives null rather than an empty string.
            return nJson;
        }
        nJson = Utils.convertStreamToString(nInputStream);
        try {
            nInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nJson;
    }

    /**
     * Checks whether the given date lies within today.
     */
    public static boolean isToday(Date nDate) {
        GregorianCalendar nDateCal = new GregorianCalendar();
        nDateCal.setTime(nDate);
        GregorianCalendar nToday = new GregorianCalendar();
        nToday.setTime(new Date());
        // The date matches today only when day of month, month and year all agree in the device's
        // default time zone.
        return (nDateCal.get(Calendar.DAY_OF_MONTH) == nToday
                .get(Calendar.DAY_OF_MONTH)
                && nDateCal.get(Calendar.MONTH) == nToday.get(Calendar.MONTH) && nDateCal
                .get(Calendar.YEAR) == nToday.get(Calendar.YEAR));
    }

    /**
     * Checks whether the given date lies within tomorrow.
     */
    public static boolean isTomorrow(Date nDate) {
        GregorianCalendar nDateCal = new GregorianCalendar();
        nDateCal.setTimeInMillis(nDate.getTime());
        GregorianCalendar nToday = new GregorianCalendar();
        // Tomorrow is the calendar day holding the moment exactly 86,400,000 ms from now, a
        // product that still fits in int.
        nToday.setTimeInMillis(new Date().getTime() + (1000 * 60 * 60 * 24));
        return (nDateCal.get(Calendar.DAY_OF_MONTH) == nToday
                .get(Calendar.DAY_OF_MONTH)
                && nDateCal.get(Calendar.MONTH) == nToday.get(Calendar.MONTH) && nDateCal
                .get(Calendar.YEAR) == nToday.get(Calendar.YEAR));
    }

    public static boolean isStringEmpty(String pString) {
        // Only null, "" and a single space count as empty; "  " with two spaces does not.
        return pString == null || pString.equals("") || pString.equals(" ");
    }

    //==============================================================================================
    // Engagement Agent methods
    //==============================================================================================
    public static void logEvent(Context applicationContext, String event) {
        // An empty Bundle is sent instead of null dimensions.
        logEvent(applicationContext, event, new Bundle());
    }

    public static void logEvent(Context applicationContext, String event, Bundle dimensions) {
        EngagementAgent.getInstance(applicationContext).sendEvent(event, dimensions);
    }

    public static void logAppInfo(Context applicationContext, Bundle info) {
        EngagementAgent.getInstance(applicationContext).sendAppInfo(info);
    }

    public static void logJobBegin(Context applicationContext, String job) {
        // The job is started with no extra data.
        EngagementAgent.getInstance(applicationContext).startJob(job, null);
    }

    public static void logJobEnd(Context applicationContext, String job) {
        EngagementAgent.getInstance(applicationContext).endJob(job);
    }

    //==============================================================================================

    public static String getVersion(Context context) {
        return "4.12.0";
    }

    public static boolean isNowBetweenDates(Date pStartDate, Date pEndDate) {
        Date nCurrentDate = new Date();
        boolean nResult = false;
        // A null start or end means no bound on that side, so both null gives true.
        if (pEndDate == null) {
            // The start bound is exclusive: a current time equal to pStartDate gives false.
            nResult = (pStartDate == null) ? true : (nCurrentDate.after(pStartDate));
        } else {
            // The end is moved forward by a day, on a copy, so that any time on the end day is
            // included. For example, an end of midnight on the 10th becomes midnight on the 11th.
            pEndDate = new Date(pEndDate.getTime() + (1000 * 60 * 60 * 24)); // Add one more day to the end date.
            if (pStartDate == null) {
                nResult = (nCurrentDate.before(pEndDate));
            } else {
                nResult = (nCurrentDate.after(pStartDate) && (nCurrentDate.before(pEndDate)));
            }
        }
        return nResult;
    }

    /**
     * @return boolean Returns true if device is Telephone compatible
     */
    public static boolean deviceCanTelephone(Context pContext) {
        try {
            // Any exception, including the NullPointerException from a null context, is reported
            // as false.
            return pContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_TELEPHONY);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNotEmptyList(List pList) {
        return pList != null && !pList.isEmpty();
    }

    public static boolean isEmptyList(List pList) {
        return !isNotEmptyList(pList);
    }

    public static void addItemIfNotNull(Object pItem, List pList) {
        if (pItem != null) {
            // Null items are skipped; a non-null item with a null list throws
            // NullPointerException.
            pList.add(pItem);
        }
    }

    public static String getCorrectLanguage() {
        String language = Locale.getDefault().toString();

        // A trailing underscore is dropped and the other underscores are kept, so "a_b_" becomes
        // "a_b"; otherwise every underscore turns into a hyphen, so "de_DE" becomes "de-DE".
        if (language.endsWith("_")) {
            language = language.substring(0, language.length() - 1);
        } else {
            language = language.replace('_', '-');
        }

        return language;
    }

    /**
     * Load a json file from assets
     *
     * @param context,   the application context
     * @param aFilename, the filename of the asset file
     * @return the string as content of the asset file
     */
    private static String loadJSONFromAsset(Context context, String aFilename) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(aFilename);
            // The whole asset is read into a buffer sized by available() and then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Any failure to open or read the asset gives null.
            return null;
        }
        return json;
    }

    /**
     * @return the timestamp of the first map in the assets' renlevex.json, or "0"
     */
    public static String getMapVersionFromFile(Context context) {
        // "0" is returned whenever the asset is missing, has no maps, or cannot be parsed.
        String version = "0";

        // Parse the local json file from assets to get version
        String jsonvisio = Utils.loadJSONFromAsset(context, "renlevex.json");
        if (StringUtils.isNotEmpty(jsonvisio)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonvisio);
                JSONArray maps = jsonObj.optJSONArray("maps");
                // Only the first element of "maps" is read; it is cast to JSONObject, and only
                // JSONException is caught here.
                if (maps != null && maps.length() > 0) {
                    // Only the first map is used
                    JSONObject mapJson = (JSONObject) maps.get(0);
                    if (mapJson != null) {
                        // optString gives an empty string when "timestamp" is absent, and converts
                        // a numeric value to its text.
                        version = mapJson.optString("timestamp");
                        if (StringUtils.isEmpty(version)) {
                            version = "0";
                        }
                    }
                }
            } catch (JSONException e) {
                // Any JSONException here arises before version is reassigned, so the result stays
                // "0".
                e.printStackTrace();
            }
        }

        return version;
    }
}
