/*
 * Builds and runs a single HTTP call with Apache HttpClient and stores its outcome in a
 * BaseResponseHandler. Callers or subclasses set the URL, method and optional body, and subclasses
 * override fillHeaders and fillParameters. performRequest turns the method into a request object,
 * applies the headers, executes it, reads the gzip-aware body, and writes status, headers and text
 * into the handler given to setResponseHandler, which must therefore be set first. cancel only
 * sets a flag that the reading steps check.
 */
package com.fenvenex.sdk.io.request;

import android.net.http.AndroidHttpClient;

import com.fenvenex.sdk.exception.ConnectionException;
import com.fenvenex.sdk.io.response.BaseResponseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class BaseRequest {

	public static enum Method {
		GET, POST, PUT, DELETE
	};

	public static final String API_DATA_CONTENT_TYPE = "application/fenvenex-v2+json";
	public static final String API_HEADER_ACCEPT = "Accept";
	public static final String API_HEADER_CONTENT_TYPE = "Content-Type";

	private BaseResponseHandler baseResponseHandler;
	public static String USER_AGENT = null;

	// url
	private URL url;
	private Method method = Method.GET;
	private String body;
	private String key;
	private Object tag;
	private boolean isCancelled = false;

	public BaseRequest(URL url) {
		this.url = url;
	}

	public BaseRequest() {

	}

	/**
	 * Returns null without any network work when no URL is set, including when setUrl(String)
	 * received a malformed URL and no valid one came before it.
	 */
	public BaseResponseHandler performRequest() {

		if (url == null) {
			return null;
		}

		HttpRequestBase request = prepareRequest();
		prepareHeaders(request);

		return executeRequest(request);

	}

	private HttpRequestBase prepareRequest() {
		HttpRequestBase requestBase;
		switch (method) {
		case GET:
			requestBase = prepareGetRequest();
			break;
		case POST:
			requestBase = preparePostRequest();
			break;
		case PUT:
			requestBase = preparePutRequest();
			break;
		case DELETE:
			requestBase = prepareDeleteRequest();
			break;
		default:
			throw new RuntimeException("Method not set");
		}
		return requestBase;
	}

	/**
	 * Keys and values are URL-encoded as UTF-8, so {q: "a b"} yields url?q=a+b; HashMap iteration
	 * gives no fixed parameter order.
	 */
	private HttpRequestBase prepareGetRequest() {

		StringBuilder result = new StringBuilder();

		Map<String, String> parametersMap = new HashMap<String, String>();
		fillParameters(parametersMap);

		try {
			for (Map.Entry<String, String> param : parametersMap.entrySet()) {
				if (result.length() > 0) {
					result.append("&");
				}
				result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpGet getRequest;
		if (result.length() > 0) {
			getRequest = new HttpGet(url + "?" + result.toString());
		} else {
			getRequest = new HttpGet(url.toString());
		}
		return getRequest;

	}

	/**
	 * A set body wins, and parameters from fillParameters are then ignored for POST.
	 */
	private HttpRequestBase preparePostRequest() {
		if (getBody() != null) {
			return preparePostRequestWithBody();
		} else {
			return preparePostRequestWithoutBody();
		}
	}

	private HttpRequestBase preparePostRequestWithBody() {
		try {
			HttpPost postRequest = new HttpPost(url.toString());
			// The body string is sent as raw UTF-8 bytes; the Content-Type header comes from
			// fillHeaders rather than from the entity.
			postRequest.setEntity(new ByteArrayEntity(getBody().getBytes(
					"UTF8")));
			return postRequest;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpRequestBase preparePostRequestWithoutBody() {
		HttpPost postRequest = new HttpPost(url.toString());

		Map<String, String> parametersMap = new HashMap<String, String>();
		fillParameters(parametersMap);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : parametersMap.entrySet()) {
			paramList.add(new BasicNameValuePair(param.getKey(), param
					.getValue()));
		}

		// An empty parameter map sends a POST with no entity at all.
		if (paramList.size() > 0) {
			try {
				postRequest.setEntity(new UrlEncodedFormEntity(paramList));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return postRequest;
	}

	/**
	 * Precondition: a body must be set, since getBody() is dereferenced directly and parameters
	 * are never used for PUT.
	 */
	private HttpRequestBase preparePutRequest() {
		try {
			HttpPut putRequest = new HttpPut(url.toString());
			putRequest
					.setEntity(new ByteArrayEntity(getBody().getBytes("UTF8")));
			return putRequest;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpRequestBase prepareDeleteRequest() {
		HttpDelete deleteRequest = new HttpDelete(url.toString());
		return deleteRequest;
	}

	/**
	 * Headers are collected through the overridable fillHeaders, so subclass headers are added on
	 * top of the base ones.
	 */
	private void prepareHeaders(HttpRequestBase request) {
		Map<String, String> headersMap = new HashMap<String, String>();
		fillHeaders(headersMap);
		for (HashMap.Entry<String, String> header : headersMap.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
	}

	/**
	 * Each call creates a new DefaultHttpClient. Any exception during execute or reading is stored
	 * on the handler as a ConnectionException instead of being thrown to the caller.
	 */
	private BaseResponseHandler executeRequest(HttpRequestBase request) {

		// Asks for a compressed response; getUngzippedContent below undoes gzip only when the
		// server actually used it.
		request.addHeader("Accept-Encoding", "gzip");
		int statusCode = -1;
		String responseMessage = null;
		Header[] headers = null;

		long start = Calendar.getInstance().getTimeInMillis();
		HttpClient httpClient = new DefaultHttpClient();

		if (statusCode == -1) {
			try {
				HttpResponse response = httpClient.execute(request);
				long end = Calendar.getInstance().getTimeInMillis();

				statusCode = response.getStatusLine().getStatusCode();

				// Ping requests skip reading the body, so the handler receives the status with
				// null headers and null text.
				if (!isPingRequest()) {
					long readStart = Calendar.getInstance()
							.getTimeInMillis();

					HttpEntity entity = null;
					try {
						entity = response.getEntity();
						if (entity != null) {
							// read response string
							if (isCancelled) {
								return null;
							}

							InputStream instream = AndroidHttpClient
									.getUngzippedContent(entity);
							BufferedReader br = new BufferedReader(
									new InputStreamReader(instream));
							StringBuilder sb = new StringBuilder();
							String line;

							// readLine drops line terminators, so a multi-line body arrives joined
							// with no newlines.
							while ((line = br.readLine()) != null) {
								sb.append(line);
								if (isCancelled) {
									return null;
								}
							}

							responseMessage = sb.toString();
							// Headers are recorded only when the response had an entity; otherwise
							// null is passed on.
							headers = response.getAllHeaders();
						}
					} catch (HttpResponseException e) {
						responseMessage = e.getMessage();
					}

					// Cancellation is checked before reading, after each line and here, so a
					// cancelled request returns null and the handler is not filled by this call.
					if (isCancelled) {
						return null;
					}
				}
				baseResponseHandler.setHeaders(headers);
				long completed = Calendar.getInstance().getTimeInMillis();
				baseResponseHandler.setResultCodeAndResponse(statusCode,
						responseMessage);
			} catch (Exception e) {
				e.printStackTrace();
				// Recorded on the handler, so listeners hear of the failure as an exception.
				baseResponseHandler.setResponseException(new ConnectionException(e));
			}
		}

		return baseResponseHandler;
	}

	/**
	 * The overrides in AuthenticatedRequest and MultipartRequest call this first and then add or
	 * replace entries.
	 */
	public void fillHeaders(Map<String, String> headers) {
		headers.put(API_HEADER_CONTENT_TYPE, API_DATA_CONTENT_TYPE);
		headers.put(API_HEADER_ACCEPT, API_DATA_CONTENT_TYPE);
	}

	/**
	 * Empty by default; GET turns entries into the query string, and POST without a body turns
	 * them into a form.
	 */
	public void fillParameters(Map<String, String> parameters) {
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * A malformed string is only printed, leaving the previous URL in place.
	 */
	public void setUrl(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void setResponseHandler(BaseResponseHandler baseResponseHandler) {
		this.baseResponseHandler = baseResponseHandler;
	}

	public BaseResponseHandler getResponseHandler() {
		return baseResponseHandler;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Only flags the request; an execute already in progress is not aborted, but body reading
	 * stops at the next check.
	 */
	public void cancel() {
		this.isCancelled = true;
	}

	/**
	 * Subclasses return true to skip reading the response body.
	 */
	public boolean isPingRequest() {
		return false;
	}

	/**
	 * True only for 200 to 299: 204 passes, 304 does not.
	 */
	private static boolean isRequestSuccessful(int statusCode) {
		boolean result = false;
		if (statusCode >= 200 && statusCode < 300) {
			result = true;
		}
		return result;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
