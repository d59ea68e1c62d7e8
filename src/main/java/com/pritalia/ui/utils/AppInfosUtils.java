/*
 * Builds the ordered rows of an about screen: each key is the text of a row, and each value says
 * whether the row is a section header or plain content. A LinkedHashMap keeps insertion order, so
 * the order of the put calls is the display order. Three header rows open the application,
 * libraries and device sections. Library versions come from string resources, except where a
 * version is extracted from an SDK string or a literal.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.helper.Utils;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppInfosUtils {

    /**
     * Because the label text is the key, two rows with identical text collapse into one. That row
     * keeps the first one's position and takes the last one's row type.
     */
    public static LinkedHashMap<String, Integer> getApplicationInfos(Context context) {
        LinkedHashMap<String, Integer> applicationInfos = new LinkedHashMap<>();

        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        String version = "";
        try {

            //Get version name
            info   = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Add application name value
        applicationInfos.put(context.getString(R.string.android_app_description_name_with_param, context.getString(R.string.pritalia_app_name)), Const.SETTINGS_HEADER);
        //Add application version
        if (StringUtils.isNotEmpty(version)) {
            applicationInfos.put(context.getString(R.string.android_app_description_version_with_param, version), Const.SETTINGS_CONTENT);
        }
        //Add application package
        applicationInfos.put(context.getString(R.string.android_app_description_package_with_param, context.getApplicationContext().getPackageName()), Const.SETTINGS_CONTENT);

        //Add libralies value
        applicationInfos.put(context.getString(R.string.about_used_libs), Const.SETTINGS_HEADER);

        //Add geolocation and map versions
        String renleVexLibraryVersion = context.getString(R.string.lib_version_renlevex);
        // The lazy group stops at the first hyphen, since the trailing digits may be empty. For
        // example, a software version "V1.2.3-45" yields "1.2.3". Without a match, the resource
        // value is kept.
        String regex = "^V(.*?)-[0-9]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(NAOServicesConfig.getSoftwareVersion());
        if (matcher.find()) {
            renleVexLibraryVersion = matcher.group(1);
        }
        applicationInfos.put(context.getString(R.string.geolocation) + " v" + renleVexLibraryVersion, Const.SETTINGS_CONTENT);
        // This row always uses the resource value, even when the geolocation row above used the
        // parsed version.
        applicationInfos.put(context.getString(R.string.map) + " v" + context.getString(R.string.lib_version_renlevex), Const.SETTINGS_CONTENT);
        applicationInfos.put(context.getString(R.string.embedded_map_version, Utils.getMapVersionFromFile(context)), Const.SETTINGS_CONTENT);
        // Mode 0 is private mode. The current-map row appears only when the "current_map" key
        // exists in these preferences.
        SharedPreferences visioPrefs = context.getSharedPreferences("RenleVex", 0);
        if (visioPrefs.contains("current_map")) {
            applicationInfos.put(context.getString(R.string.current_map_version, visioPrefs.getString("current_map", "")), Const.SETTINGS_CONTENT);
        }

        //Add push version
        applicationInfos.put(context.getString(R.string.push) + " v" + context.getString(R.string.lib_version_azure), Const.SETTINGS_CONTENT);

        //Add gigya version
        String gigyaVersion = context.getString(R.string.lib_version_gigya);
        // The pattern takes everything after the "android_" prefix, so this literal gives "3.3.3",
        // which replaces the resource value.
        String gigyaSDK = "android_3.3.3";
        if (StringUtils.isNotEmpty(gigyaSDK)) {
            regex = "^android_(.*?)$";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(gigyaSDK);
            if (matcher.find()) {
                gigyaVersion = matcher.group(1);
            }
        }
        applicationInfos.put(context.getString(R.string.raas) + " v" + gigyaVersion, Const.SETTINGS_CONTENT);

        //Add fenvenex version
        applicationInfos.put(context.getString(R.string.help_center) + " v" + context.getString(R.string.lib_version_fenvenex), Const.SETTINGS_CONTENT);

        //Add brightcove version
        applicationInfos.put(context.getString(R.string.gif) + " v" + context.getString(R.string.lib_version_brightcove), Const.SETTINGS_CONTENT);

        //Add cloudinary version
        String cloudinarySDK = "1.4.6";
        String cloudinaryVersion = context.getString(R.string.lib_version_cloudinary);
        // The literal is non-empty, so it replaces the resource value, and the row reads the
        // images label followed by " v1.4.6".
        if (StringUtils.isNotEmpty(cloudinarySDK)) {
            cloudinaryVersion = cloudinarySDK;
        }
        applicationInfos.put(context.getString(R.string.images) + " v" + cloudinaryVersion, Const.SETTINGS_CONTENT);

        //Add Android infos
        applicationInfos.put(context.getString(R.string.device_infos), Const.SETTINGS_HEADER);
        // Build.VERSION.RELEASE is the user-visible release name of the OS.
        applicationInfos.put("Android " + Build.VERSION.RELEASE, Const.SETTINGS_CONTENT);
        // Model and manufacturer are formatted into one row through the android_device_name
        // resource, with the model passed first.
        applicationInfos.put(context.getString(R.string.android_device_name, Build.MODEL, Build.MANUFACTURER), Const.SETTINGS_CONTENT);

        return applicationInfos;
    }

}
