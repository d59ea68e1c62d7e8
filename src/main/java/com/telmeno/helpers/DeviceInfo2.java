/*
 * Reads the device identifier, model and OS release once at construction and exposes the
 * identifier's last four characters, a hyphenated model name and an "Android"-prefixed release
 * string through getters.
 */
package com.telmeno.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo2 {
	
	private String imei;
	private String imeiSuffix;
	private String deviceModel;
	private String osVersion;
	
	/**
	 * Constructor
	 * @param context application context
	 */
	public DeviceInfo2(final Context context) {
		// Every path that yields no usable identifier falls back to "0000", so imei has at least
		// four characters before the suffix is taken.
		if (context == null) 
		{
			Log.alwaysWarn(getClass().getName(), "DeviceInfo: Context null: defaulting fullIMEI to 0000");
			imei= "0000";
		} else {
			if (hasPermission(context,  Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getDeviceId();
				if (imei == null || imei.length() < 4) {
					Log.restricted(getClass().getName(), "IMEI could not be fetched; defaulting to 0000.");
					imei = "0000";
				}
			}
			else{
				Log.alwaysWarn(getClass().getName(), Manifest.permission.READ_PHONE_STATE+"  --> PERMISSION_DENIED");
				imei = "0000";
			}
		}
		// Last four characters: "123456789012345" gives "2345", the fallback gives "0000".
		imeiSuffix = imei.substring(imei.length() - 4, imei.length());

		// Spaces become hyphens, so "Model A 2" becomes "Model-A-2".
		if (Build.MODEL.contains(" ")) {
			deviceModel = Build.MODEL.replace(' ', '-');
		} else {
			deviceModel = Build.MODEL;
		}
		// No separator is added, so release 13 gives "Android13".
		osVersion = "Android"+android.os.Build.VERSION.RELEASE;

		Log.alwaysWarn(getClass().getName(), "Device model : \"" + deviceModel +"\"");
	}
	/**
	 * Asks the application context whether permissionName is granted, using checkSelfPermission
	 * from API 23 (M) on and checkCallingOrSelfPermission below it; any answer but
	 * PERMISSION_GRANTED yields false.
	 */
	public static boolean hasPermission(Context context, String permissionName) {
		boolean hasPermission = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = context.getApplicationContext().checkSelfPermission(permissionName);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				hasPermission = true;
			}
		} else {
			int permissionCheck = context.getApplicationContext().checkCallingOrSelfPermission(permissionName);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				hasPermission = true;
			}
		}
		return hasPermission;
	}

	/**
	 * Getters
	 */
	public String getImeiSuffix() {
		return imeiSuffix;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public String getOsVersion() {
		return osVersion;
	}

}
