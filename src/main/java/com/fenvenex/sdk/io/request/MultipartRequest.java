/*
 * Uploads form fields and files as multipart/form-data over a chunked HttpURLConnection, writing
 * the body by hand instead of going through BaseRequest's HttpClient path. performRequest opens
 * the connection, writes every text field, totals the file sizes for progress, streams each file
 * part, writes the closing boundary, then reads the status and response into the response handler,
 * which must be set beforehand. Text goes through a PrintWriter and file bytes go straight to the
 * underlying stream, so each writer section is flushed before raw bytes follow. The connection is
 * disconnected in a finally block.
 */
package com.fenvenex.sdk.io.request;

import com.fenvenex.sdk.exception.BaseException;
import com.fenvenex.sdk.exception.ConnectionException;
import com.fenvenex.sdk.io.response.BaseResponseHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultipartRequest extends BaseRequest {

	public interface OnProgressListener {

		public void onMultipartRequestProgress(MultipartRequest multipartRequest,
				double progress);

	}

	/**
	 * One file part: its data comes from the byte array when one is set, otherwise from the input
	 * stream, which appendEntity closes after sending.
	 */
	public static class Entity {
		private String fileName;
		private String mimeType;
		private InputStream inputStream;
		private byte[] fileAsBytes;
		private String fieldName;

		public Entity(String fieldName, String fileName, String mimeType,
				byte[] fileAsBytes) {
			super();
			this.fieldName = fieldName;
			this.fileName = fileName;
			this.mimeType = mimeType;
			this.fileAsBytes = fileAsBytes;
		}

		public Entity(String fieldName, String fileName, String mimeType,
				InputStream inputStream) {
			super();
			this.fieldName = fieldName;
			this.fileName = fileName;
			this.mimeType = mimeType;
			this.inputStream = inputStream;
		}

		public String getFieldName() {
			return fieldName;
		}

		public String getFileName() {
			return fileName;
		}

		public String getMimeType() {
			return mimeType;
		}

		public byte[] getFileAsBytes() {
			return fileAsBytes;
		}

		public void setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		public InputStream getInputStream() {
			return inputStream;
		}

	}

	private HttpURLConnection httpConn;
	private String charset = "utf-8";
	/**
	 * Computed once when the class loads, so every instance shares the same boundary, of the form
	 * ===<millis>===.
	 */
	private static final String BOUNDARY = "===" + System.currentTimeMillis()
			+ "===";
	private static final String LINE_FEED = "\r\n";
	private OutputStream outputStream;
	private PrintWriter writer;
	private Map<String, String> formFields;
	private List<Entity> entities;
	/**
	 * Progress denominator and numerator; bytesSent grows with each chunk written in appendEntity.
	 */
	private int bytesAllFiles;
	private int bytesSent;
	private OnProgressListener onProgressListener;

	public MultipartRequest(URL url) {
		super(url);
		this.formFields = new LinkedHashMap<String, String>();
		this.entities = new ArrayList<MultipartRequest.Entity>();
	}

	/**
	 * Adds a form field to the request
	 * 
	 * @param name
	 *            field name
	 * @param value
	 *            field value
	 */
	public void addFormField(String name, String value) {
		// LinkedHashMap keeps fields in insertion order; re-adding a name replaces its value but
		// keeps its first position.
		formFields.put(name, value);
	}

	/**
	 * Adds a file section to the request
	 * 
	 * @param entity
	 *            the file to be uploaded
	 */
	public void addFilePart(Entity entity) {
		entities.add(entity);
	}

	@Override
	public BaseResponseHandler performRequest() {
		try {
			initializeConnection();

			for (Map.Entry<String, String> entry : formFields.entrySet()) {
				appendFormField(entry.getKey(), entry.getValue());
			}

			// calculate bytes to be sent
			for (Entity entity : entities) {
				// Byte arrays count their length; streams count available(), the bytes readable
				// without blocking at that moment.
				if (entity.getFileAsBytes() != null) {
					bytesAllFiles += entity.getFileAsBytes().length;
				} else {
					if (entity.getInputStream() != null) {
						try {
							bytesAllFiles += entity.getInputStream()
									.available();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			for (Entity entity : entities) {
				appendEntity(entity);
			}

			appendFooter();

			int status = getHttpStatusCode();

			// Only 5xx statuses are turned into an exception here; other statuses go on to
			// getResponse.
			if (status >= 500) {
				throw new ConnectionException("Server returned error code "
						+ status);
			}

			String response = getResponse();
			getResponseHandler().setResultCodeAndResponse(status, response);

			return getResponseHandler();

		} catch (BaseException e) {
			// BaseException failures are stored on the handler, and the handler is returned
			// instead of the exception propagating.
			getResponseHandler().setResponseException(e);
			return getResponseHandler();
		} finally {
			httpConn.disconnect();
		}
	}

	/**
	 * Must run before any append method, since it creates the output stream and the writer they
	 * use; headers are added before getOutputStream because HttpURLConnection rejects them once
	 * the connection is open.
	 */
	public void initializeConnection() {
		try {
			httpConn = (HttpURLConnection) getUrl().openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// Chunked mode lets the body stream in 4096-byte chunks without knowing its total
			// length up front.
			httpConn.setChunkedStreamingMode(4096);
			fillInHeaders();

			outputStream = httpConn.getOutputStream();
			// The writer's encoding is fixed here from charset, so setCharset must come earlier;
			// autoflush does not apply to append, hence the explicit flushes.
			writer = new PrintWriter(new OutputStreamWriter(outputStream,
					charset), true);

		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	protected void fillInHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		fillHeaders(headers);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			httpConn.addRequestProperty(header.getKey(), header.getValue());
		}

		httpConn.addRequestProperty("Transfer-Encoding", "chunked");
	}

	@Override
	public void fillHeaders(Map<String, String> headers) {
		super.fillHeaders(headers);
		// Replaces the base Content-Type with the multipart type and boundary while keeping the
		// base Accept header.
		headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	}

	/**
	 * Writes a form field section to the request body
	 * 
	 * @param name
	 *            field name
	 * @param value
	 *            field value
	 */
	public void appendFormField(String name, String value) {
		// Part layout: boundary line, Content-Disposition, Content-Type, a blank line, the value,
		// then CRLF.
		writer.append("--" + BOUNDARY).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
				.append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=" + charset).append(
				LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Writes a file section to the request body
	 * 
	 * @param entity
	 *            the file to be uploaded
	 */
	public void appendEntity(Entity entity) {

		try {

			String fileName = entity.getFileName();

			writer.append("--" + BOUNDARY).append(LINE_FEED);
			writer.append(
					"Content-Disposition: form-data; name=\""
							+ entity.getFieldName() + "\"; filename=\""
							+ fileName + "\"").append(LINE_FEED);
			writer.append(
					"Content-Type: " + entity.getMimeType()).append(
					LINE_FEED);
			writer.append("Content-Transfer-Encoding: binary")
					.append(LINE_FEED);
			writer.append(LINE_FEED);
			// Flushed so the part headers reach outputStream before the raw file bytes are written
			// directly to it.
			writer.flush();

			InputStream inputStream;

			if (entity.getFileAsBytes() != null) {
				inputStream = new ByteArrayInputStream(entity.getFileAsBytes());
			} else {
				inputStream = entity.getInputStream();
			}

			byte[] buffer = new byte[4096];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				// A cancel stops sending at the next chunk; the stream is still closed and the
				// part is still ended with CRLF.
				if (isCancelled()) {
					break;
				}
				outputStream.write(buffer, 0, bytesRead);
				bytesSent += bytesRead;
				// Fraction of all file bytes sent so far, across files: with files of 3000 and
				// 5000 bytes, finishing the first gives 3000/8000 = 0.375.
				float progress = (float) bytesSent / (float) bytesAllFiles;
				outputStream.flush();
				updateProgress(progress);
			}
			inputStream.close();

			writer.append(LINE_FEED);
			writer.flush();

		} catch (IOException e) {
			// The IOException is rethrown as a ConnectionException without the original cause.
			throw new ConnectionException();
		}
	}

	private void updateProgress(float progress) {
		if (onProgressListener != null) {
			onProgressListener.onMultipartRequestProgress(this, progress);
		}
	}

	/**
	 * Writes the closing boundary and closes the writer.
	 */
	public void appendFooter() {
		// Closing the writer also closes outputStream, which ends the chunked body, so nothing may
		// be written after this.
		writer.append(LINE_FEED).flush();
		writer.append("--" + BOUNDARY + "--");
		writer.append(LINE_FEED);

		writer.close();
	}

	/**
	 * Called after appendFooter; it waits for the server's reply and returns its HTTP status.
	 */
	public int getHttpStatusCode() {
		try {
			return httpConn.getResponseCode();
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	/**
	 * For 4xx statuses HttpURLConnection throws from getInputStream, so those surface as
	 * ConnectionException; lines are joined without newlines.
	 */
	public String getResponse() {
		try {
			StringBuilder responseStr = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				responseStr.append(line);
			}
			reader.close();

			return responseStr.toString();
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}
}
