/*
 * Static logging front end over android.util.Log, with a lazily created singleton holding the
 * switch for restricted messages; writeToLog prefers the service context's log when one is
 * present.
 */
package com.telmeno.helpers;

import com.telmeno.naosdk.managers.NaoServiceManager;

public class Log {
	
	/**
	 * Final and set to false in the only constructor, so restricted() never writes anything.
	 */
	private final boolean restrictedLogActive;
	
	static Log instance;
	
	private Log(){
		restrictedLogActive = false;
	}
	
	/**
	 * Double-checked creation under the class lock so concurrent first calls build one instance.
	 */
	public static Log getInstance(){
		if (instance == null){
			synchronized(Log.class){
				if (instance == null){
					instance = new Log();
				}
			}
		}
		
		return instance;
	}
	
	public static void restricted(String tag, String msg){
		if (getInstance().restrictedLogActive){
			android.util.Log.i(tag, msg);
		}
	}
	
	public static boolean getIsRestrictedLogActive(){
		return getInstance().restrictedLogActive;
	}
	
	public static void alwaysError(String tag, String msg){
		android.util.Log.e(tag, msg);
	}
	
	public static void alwaysWarn(String tag, String msg){
		android.util.Log.w(tag, msg);
	}

	/**
	 * Falls back to an Android warning entry when there is no service or it has no context.
	 */
	public static void writeToLog(String tag, String msg){
		if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null){
			NaoServiceManager.getService().getNaoContext().writeToLog(tag, msg);
			return;
		}
		
		alwaysWarn(tag, msg);
	}
}
