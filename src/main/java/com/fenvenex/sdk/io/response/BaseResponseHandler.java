/*
 * Records the outcome of one HTTP request and offers two empty hooks for subclasses.
 * setResultCodeAndResponse stores the status and body and reads a numeric "code" from 4xx JSON
 * bodies. It then calls handleResponse, and any exception thrown there is wrapped as a
 * ParsingException and routed through setResponseException, which stores it and calls
 * handleException. The status code and error code stay at -1 until a result is set.
 */
package com.fenvenex.sdk.io.response;

import com.fenvenex.sdk.exception.BaseException;
import com.fenvenex.sdk.exception.ParsingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseHandler {
	private static final String ERROR_CODE = "code";
	private String response;
	private int statusCode = -1;
	private BaseException exception;
	private Header[] headers;
	private boolean isCachedResponse;
	private int errorCode = -1;

	public void setResultCodeAndResponse(int httpStatusCode, String response){
		this.statusCode = httpStatusCode;
		this.response = response;
		// Only 4xx statuses are inspected. For 5xx errorCode keeps its earlier value, and a body
		// that is not JSON or has no "code" field only prints the stack trace.
		if (httpStatusCode >= 400 && httpStatusCode < 500) {
			try {
				errorCode = new JSONObject(getResponse()).getInt(ERROR_CODE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// handleResponse runs for every status, error codes included, so subclasses check
		// isRequestSuccesful themselves before parsing.
		try {
			handleResponse();
		} catch (Exception e){
			ParsingException parsingException = new ParsingException(e);
			setResponseException(parsingException);
		}
	}

	/**
	 * Unlike setException, this also calls the handleException hook.
	 */
	public void setResponseException(BaseException exception) {
		exception.printStackTrace();
		this.exception = exception;
		handleException();
	}

	public void handleResponse(){}

	public void handleException(){}


    /**
     * True only for 200 to 299. The initial -1 means no result has been recorded yet, which counts
     * as not successful.
     */
    public boolean isRequestSuccesful() {
        if (statusCode >=200 && statusCode <300){
            return true;
        }
        return false;

    }
    
    public String getResponse() {
    	return response;
    }

	public int getStatusCode() {
		return statusCode;
	}
	
	public BaseException getException(){
		return exception;
	}

	public void setException(BaseException exception) {
		this.exception = exception;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public Header[] getHeaders() {
		return this.headers;
	}

	/**
	 * Returns the first header whose name matches exactly (case-sensitive equals), or null when
	 * nothing matches or no headers were set.
	 */
	public Header getHeaderByName(String name) {
		Header returnHeader = null;
		if (this.headers != null) {
			for (Header header :
					headers) {
				if (header.getName().equals(name)) {
					returnHeader = header;
					break;
				}
			}
		}
		return returnHeader;
	}

	public void setCachedResponse(boolean isCachedResponse){
		this.isCachedResponse = isCachedResponse;
	}
	
	public boolean isCachedResponse(){
		return this.isCachedResponse;
	}

	/**
	 * Checks whether the response body is empty or not
	 * @return true if the response body is null
	 */
	public boolean isResponseEmpty(){
		// Only a null body counts as empty; an empty string returns false.
		boolean result = false;
		if(null == this.response) result = true;
		return result;
	}
}
