/*
 * Static helpers that format byte counts as short size strings and read a display name or MIME
 * type for an Android Uri. Content Uris are queried through the ContentResolver, falling back to
 * the Uri's own text when the provider gives nothing; other Uris use that text directly.
 */
package com.fenvenex.sdk.io;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.OpenableColumns;

import java.net.URLConnection;

public class FileUtil {

	/**
	 * Divides by 1024 at each unit step, truncating: 1536 gives "1 Kb", and 5000000 becomes 4882
	 * and then 4, so "4 Mb".
	 */
	public static String getHumanReadableFormat(long x) {
		String[] s = { " b", " Kb", " Mb", " Gb" };

		for (int i = 0; i < s.length; i++) {
			if (x < 1024) {
				return x + s[i];
			}
			x /= 1024;
		}

		return x + s[s.length - 1];
	}

	public static String getFileName(Context context, Uri uri) {
		String result = null;
		if (!uri.toString().startsWith("content://")) {
			result = uri.getLastPathSegment();
		} else {
			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, null);
			cursor.moveToFirst();
			if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
				if (cursor.moveToFirst()) {
					// Every row is visited, so the name from the last row is the one kept.
					do {
						result = cursor.getString(cursor
								.getColumnIndex(OpenableColumns.DISPLAY_NAME));

					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			// Also covers a provider that has no display-name column.
			if (result == null) {
				result = uri.getLastPathSegment();
			}

		}
		return result;
	}

	public static String getMimeType(Context context, Uri uri) {
		String result = null;
		if (!uri.toString().startsWith("content://")) {
			result = URLConnection.guessContentTypeFromName(uri.toString());
		} else {
			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, null);
			cursor.moveToFirst();
			if (cursor.getColumnIndex(Images.Media.MIME_TYPE) != -1) {
				if (cursor.moveToFirst()) {
					do {
						result = cursor.getString(cursor
								.getColumnIndex(Images.Media.MIME_TYPE));
					} while (cursor.moveToNext());
				}
			}
			cursor.close();

			if (result == null) {
				result = URLConnection.guessContentTypeFromName(uri.toString());
			} else if (result.equals("image/jpg")) {
				// Only a provider-reported type is rewritten here; a type guessed from the name is
				// returned as guessed.
				result = "image/jpeg";
			}
		}
		return result;
	}

}
