package com.fenvenex.sdk.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file with a plain GET and saves it in a folder, under the name the server gives in
 * Content-Disposition, else the last segment of the URL path. setIsCancelled stops the copy.
 */
public class HttpDownloadUtility {

	public static class Download {
		private final String fileName;
		private final String contentType;

		public Download(String fileName, String contentType) {
			this.fileName = fileName;
			this.contentType = contentType;
		}

		public String getFileName() {
			return fileName;
		}

		public String getContentType() {
			return contentType;
		}
	}

	private volatile boolean isCancelled;

	/**
	 * Returns null when the server answers with an error or the download was cancelled.
	 */
	public Download downloadFile(String fileURL, String saveDir) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fileURL).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String fileName = null;
			String disposition = connection.getHeaderField("Content-Disposition");
			if (disposition != null && disposition.contains("filename=")) {
				fileName = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
			}
			if (fileName == null || fileName.isEmpty()) {
				String path = connection.getURL().getPath();
				fileName = path.substring(path.lastIndexOf('/') + 1);
			}
			fileName = new File(fileName).getName();
			File file = new File(saveDir, fileName);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (isCancelled) {
						break;
					}
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			if (isCancelled) {
				file.delete();
				return null;
			}
			return new Download(fileName, connection.getContentType());
		} finally {
			connection.disconnect();
		}
	}

	public void setIsCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}
}
