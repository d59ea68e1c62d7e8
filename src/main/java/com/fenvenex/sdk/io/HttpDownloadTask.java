/*
 * Downloads one HTTP path into the external storage root on an AsyncTask background thread and
 * reports the outcome to an optional listener on the UI thread. The download helper is created in
 * onPreExecute, used in doInBackground, and exposed through a getter that returns null until the
 * task has started. A null result is reported as a failure, and cancellation goes to
 * onDownloadCancelled.
 */
package com.fenvenex.sdk.io;

import android.os.AsyncTask;
import android.os.Environment;

import com.fenvenex.sdk.io.HttpDownloadUtility.Download;

import java.io.IOException;

public class HttpDownloadTask extends AsyncTask<Void, Void, Download> {

	public interface OnDownloadFinishedListener {

		public void onDownloadFinished(Download download);

		public void onDownloadCancelled(String httpPath);

		public void onDownloadFailed(String httpPath);
	}

	private String path;
	private OnDownloadFinishedListener onDownloadFinishedListener;
	private HttpDownloadUtility httpDownloadUtility;

	public HttpDownloadTask(String path, OnDownloadFinishedListener listener) {
		super();
		this.onDownloadFinishedListener = listener;
		this.path = path;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		httpDownloadUtility = new HttpDownloadUtility();
	}

	@Override
	protected Download doInBackground(Void... params) {
		Download download = null;
		try {
			// An IOException leaves download null, which onPostExecute reports through
			// onDownloadFailed.
			download = httpDownloadUtility.downloadFile(path, Environment
					.getExternalStorageDirectory().getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return download;
	}

	@Override
	protected void onPostExecute(Download result) {
		if (onDownloadFinishedListener != null) {
			if (result != null) {
				if (!isCancelled()) {
					onDownloadFinishedListener.onDownloadFinished(result);
				} else {
					onDownloadFinishedListener.onDownloadCancelled(path);
				}
			} else {
				onDownloadFinishedListener.onDownloadFailed(path);
			}
		}
	}

	@Override
	protected void onCancelled(Download result) {
		if (onDownloadFinishedListener != null) {
			onDownloadFinishedListener.onDownloadCancelled(path);
		}
	}

	public HttpDownloadUtility getHttpDownloadUtility() {
		return httpDownloadUtility;
	}

}
