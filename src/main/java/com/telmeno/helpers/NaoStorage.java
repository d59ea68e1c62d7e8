/*
 * Resolves the app-specific external files subdirectory ".nao" through the application context;
 * getNaoDirectoryPath adds a trailing separator.
 */
package com.telmeno.helpers;

import android.content.Context;

import java.io.File;

public class NaoStorage {

	private Context appContext = null;

	public NaoStorage(Context context){
		appContext = context.getApplicationContext();
	}
	
	public String getNaoDirectoryPath(){
		return getNaoDirectory() + File.separator;
	}

	public String getNaoDirectory(){
		return appContext.getExternalFilesDir(".nao").getAbsolutePath();
	}
}
