package com.pritalia.ui.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	
	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Get a file in the app's external files directory of the given type, if file not exists, it will be created.
	 * @param context application context
	 * @param fileName file name to be stored
	 * @return file
	 */
	public static File getFileDir(Context context, String type, String fileName) throws IOException {
      // getExternalFilesDir may return null when storage is unavailable, in which case the name is
      // resolved relative to the working directory.
      File file = new File(context.getExternalFilesDir(type), fileName);
	    // Creates the file only if it does not exist; an existing file is left untouched and
	    // returned.
	    file.createNewFile();
	    return file;
	}

	/**
	 * This overload is an instance method, unlike the static one it delegates to, so it needs a
	 * FileUtils instance.
	 */
	public File getFileDir(Context context, String fileName) throws IOException {
		return getFileDir(context, null, fileName);
	}

	/**
	 * Write text to a file in external storage through given file name.
	 * @param context application context
	 * @param text text to be written
	 * @param fileName file name to be stored
	 * @param override set TRUE to override, FALSE otherwise.
	 */
	public static void writeTextToFile(Context context, String text, String type, String fileName, boolean override) {
	    // When storage is not mounted the text is silently dropped; any write error is only
	    // logged.
	    if(isExternalStorageWritable()) {
	    	// if override, create/replace files (overriding files) 
	    	if (override) {
	    		try{		        	
		    		FileOutputStream fOut = new FileOutputStream(getFileDir(context, type, fileName));
			        // Text is encoded with the platform default charset, the same as FileWriter in
			        // the append branch.
			        fOut.write(text.getBytes());
			        fOut.flush();
			        fOut.close();
		    	} catch(Exception e) {
		    		e.printStackTrace();
		    	}
	    	} 
	    	// if override == false, append text to file
	    	else {
	    		try{
	    			// The true flag opens in append mode, so the text is added after any existing
	    			// content.
	    			FileWriter fWriter = new FileWriter(getFileDir(context, type, fileName), true); 
	    			fWriter.append(text);
	    			fWriter.flush();
	    			fWriter.close();
		    	} catch(Exception e) {
		    		e.printStackTrace();
		    	}
	    	}
	    	
	    }
	}
	public static void writeTextToFile(Context context, String text, String fileName, boolean override) {
		writeTextToFile(context, text, null, fileName, override);
	}

	/**
	 * Write text to a file in external storage through given file name, if file exists text 
	 * will be written at the end of the file.
	 * @param context application context
	 * @param text text to be written
	 * @param fileName file name to be stored
	 */
	public static void writeTextToFile(Context context, String text, String fileName) {
		writeTextToFile(context, text, null, fileName, false);
	}
}
