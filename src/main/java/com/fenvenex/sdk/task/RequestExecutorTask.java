/*
 * Runs one BaseRequest on a background AsyncTask thread and reports its lifecycle (start,
 * progress, cancellation and an outcome read from the returned response handler) to registered
 * RequestListener objects. A static map, shared by every instance, records the running task for
 * each request key. This lets executeParallel hand a listener to a task that is already running
 * instead of starting a duplicate. Listeners must be added before execution. The map entry is
 * cleared when the task finishes or is cancelled.
 */
package com.fenvenex.sdk.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.fenvenex.sdk.exception.BaseException;
import com.fenvenex.sdk.io.request.BaseRequest;
import com.fenvenex.sdk.io.request.MultipartRequest;
import com.fenvenex.sdk.io.response.BaseResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestExecutorTask extends
		AsyncTask<Void, Double, BaseResponseHandler> implements
		MultipartRequest.OnProgressListener {

	private BaseRequest request;
	private BaseResponseHandler responseHandler;
	/**
	 * Listeners are notified in insertion order. The AsyncTask callbacks that iterate this list
	 * run on the main thread.
	 */
	private final List<RequestListener> requestListeners = new ArrayList<RequestListener>();

	/**
	 * Shared by all instances and holds at most one task per key. It is a plain HashMap, touched
	 * from executeParallel and from the main-thread callbacks.
	 */
	private static final Map<String, RequestExecutorTask> ongoingRequest = new HashMap<>();

	public static RequestExecutorTask getTaskForKey(String key) {
		return ongoingRequest.get(key);
	}

	public static void addTaskForKey(String key, RequestExecutorTask requestExecutorTask) {
		ongoingRequest.put(key, requestExecutorTask);
	}

	public static void removeTaskForKey(String key) {
		ongoingRequest.remove(key);
	}

	public RequestExecutorTask() {

	}

	public RequestExecutorTask(BaseRequest baseRequest,
			BaseResponseHandler responseHandler) {
		baseRequest.setResponseHandler(responseHandler);
		this.request = baseRequest;
		this.responseHandler = responseHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		for (RequestListener requestListener : requestListeners) {
			requestListener.onRequestStarted(request);
		}
	}

	@Override
	protected BaseResponseHandler doInBackground(Void... params) {

		long starttime = Calendar.getInstance().getTimeInMillis();
		// Runs off the main thread. The returned handler reaches onPostExecute, or onCancelled is
		// called instead if the task was cancelled.
		BaseResponseHandler responseHandler = this.request.performRequest();
		long endtime = Calendar.getInstance().getTimeInMillis();

		return responseHandler;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		String requestKey = this.request.getKey();
		// The identity check stops a task that never registered, because another task already held
		// its key, from removing that other task's entry.
		if (requestKey != null && getTaskForKey(requestKey) == this) {
			removeTaskForKey(requestKey);
		}
		this.request.cancel();

		for (RequestListener requestListener : requestListeners) {
			requestListener.onRequestCancelled(this.request);
		}
	}

	@Override
	protected void onPostExecute(BaseResponseHandler result) {
		// Removed without an identity check, so a later executeParallel with this key starts a
		// fresh task. A null result notifies no listener.
		if (getRequest().getKey() != null) {
			removeTaskForKey(getRequest().getKey());
		}

		if (result != null) {
			// When there is both an exception and a response, each listener gets the success
			// callback followed at once by the exception callback.
			if (result.getException() != null
					&& result.getResponse() != null) {
				for (RequestListener requestListener : requestListeners) {
					requestListener.onSuccessfulRequest(request, result);
					requestListener.onFailedRequestWithException(request,
							result.getException());
				}

			} else if (result.getException() != null) {
				for (RequestListener requestListener : requestListeners) {
					requestListener.onFailedRequestWithException(request,
							result.getException());
				}

			} else if (result.getException() == null
					&& !result.isRequestSuccesful()) {
				// Example: a 401 status goes to onUnauthorizedRequest, while a 404 or 500 goes to
				// onFailedRequest.
				if (result.getStatusCode() == 401) {
					for (RequestListener requestListener : requestListeners) {
						requestListener.onUnauthorizedRequest(request, result);
					}
				} else {
					for (RequestListener requestListener : requestListeners) {
						requestListener.onFailedRequest(request, result);
					}
				}

			} else if (result.isRequestSuccesful()) {
				// A BaseException thrown by any listener's success handler stops the loop and is
				// reported to every listener, including those already told of success.
				try {
					for (RequestListener requestListener : requestListeners) {
						requestListener.onSuccessfulRequest(request, result);
					}
				} catch (BaseException e) {
					for (RequestListener requestListener : requestListeners) {
						requestListener.onFailedRequestWithException(request,
								e);
					}
				}
			}
		}
	}

	@Override
	public void onMultipartRequestProgress(MultipartRequest request,
			double percentage) {
		// Called on the uploading thread; publishProgress hands the value to onProgressUpdate on
		// the main thread.
		this.publishProgress(Double.valueOf(percentage));
	}

	@Override
	protected void onProgressUpdate(final Double... values) {
		if (null != this.responseHandler) {
			// When the handler reports a cached response, each progress update is delivered as a
			// success callback rather than as progress.
			if (this.responseHandler.isCachedResponse()) {

				for (RequestListener requestListener : requestListeners) {
					requestListener.onSuccessfulRequest(request,
							this.responseHandler);
				}

			} else if (!this.responseHandler.isCachedResponse()) {
				for (RequestListener requestListener : requestListeners) {
					requestListener.onRequestProgress(this.request, values[0]);
				}
			}
		}
	}

	public interface RequestListener {
		public void onRequestStarted(BaseRequest request);

		public void onRequestCancelled(BaseRequest request);

		public void onSuccessfulRequest(BaseRequest request,
				BaseResponseHandler responseHandler);

		public void onFailedRequest(BaseRequest request,
				BaseResponseHandler responseHandler);

		public void onUnauthorizedRequest(BaseRequest request,
				BaseResponseHandler responseHandler);

		public void onFailedRequestWithException(BaseRequest request,
				BaseException exception);

		public void onRequestProgress(BaseRequest request, double percentage);
	}

	public void addRequestListener(RequestListener requestListener) {
		this.requestListeners.add(requestListener);
	}

	public void setRequest(BaseRequest request) {
		this.request = request;
	}

	public BaseRequest getRequest() {
		return request;
	}

	public RequestExecutorTask setRequestTag(String tag) {
		if (null != request) {
			request.setTag(tag);
		}

		return this;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void executeParallel() {
		// Needs a request set beforehand. THREAD_POOL_EXECUTOR lets several tasks run concurrently
		// instead of one after another.
		String requestKey = getRequest().getKey();

		if (requestKey != null) {
			// A task with the same key is already running: attach our first listener to it instead
			if (getTaskForKey(requestKey) == null) {
				addTaskForKey(requestKey, this);

				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
			} else {
				// Only this task's first listener moves over, and this task itself is never
				// executed. If no listener was added, get(0) throws IndexOutOfBoundsException.
				getTaskForKey(requestKey).addRequestListener(getRequestListeners().get(0));
			}
		} else {

			// Keyless requests are never registered, so identical keyless requests each run.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	public List<RequestListener> getRequestListeners() {
		return this.requestListeners;
	}

}
