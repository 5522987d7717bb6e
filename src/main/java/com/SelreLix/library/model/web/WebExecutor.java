/*
 * Runs a SuperRequest through an Apache HttpClient, either on an executor with callbacks or on the
 * caller's thread through executeSync. execute submits doWebRequest, which builds the request,
 * executes it, passes the response to processResult, then dispatches postResult or networkError.
 * Its finally block releases the request and response and runs cleanUI. The setters return this
 * for chaining and must be called before execute, because the worker reads the fields when it
 * runs.
 */
package com.selrelix.library.model.web;

import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import com.selrelix.library.R;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.Config;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs one request on a pool thread. Callbacks go to the activity's UI thread when there is an
 * activity, otherwise they run on the worker thread and the error toast on the main thread.
 * cleanUI clears the request after a run, so a second run reports an error.
 */
public final class WebExecutor {
	/**
	 * Set on the caller's thread and read or cleared on the worker thread.
	 */
	private volatile SuperActivity context = null;

	private OnComplete onComplete = null;
	private SuperRequest request = null;
	private Object result = null;
	private DefaultHttpClient client;
	private ExecutorService threadPool;

	private OnError onError = null;

	private boolean showProgress = true;
	private boolean showError = true;
	private String error = "";

	static HttpClient httpClient = new DefaultHttpClient();

	private final Runnable doWebRequest = new Runnable() {

		@Override
		public void run() {
			HttpRequestBase req = null;
			HttpResponse response = null;
			try {
				// Interrupt checks around each slow step let Future.cancel(true) stop the run, and
				// the thrown exception takes the error path like any other failure.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				req = request.getRequest();

				// A client given through setHttpClient serves one run, because the finally block
				// shuts down its connection manager and clears it. Without one, a new thread-safe
				// client is built for this run.
				if (client != null) {
					response = client.execute(req);
				} else {
					response = WebExecutor.getThreadSafeClient().execute(req);
				}
				if (response == null) {
					throw new Exception("null response");
				}
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				result = request.processResult(response);
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				// A null result from processResult counts as a failure, so onComplete never
				// receives null.
				if (result == null) {
					throw new Exception("null result");
				}
				if (context != null) {
					context.runOnUiThread(postResult);
				} else {
					postResult.run();
				}

			} catch (final Throwable t) {
				error = t.toString();
				t.printStackTrace();
				if (context != null) {
					context.runOnUiThread(networkError);
				} else if (onError == null) {
					// The error toast needs a thread with a looper, which the worker thread lacks.
					new Handler(Looper.getMainLooper()).post(networkError);
				} else {
					networkError.run();
				}

			} finally {
				// Aborting and consuming the entity release the connection even when processing
				// threw.
				if (req != null) {
					req.abort();
				}
				if (response != null) {
					EntityUtils.consumeQuietly(response.getEntity());
				}
				if (client != null && client.getConnectionManager() != null)
					client.getConnectionManager().shutdown();
				client = null;
				cleanUI.run();
			}

		}
	};

	private final Runnable postResult = new Runnable() {

		@Override
		public void run() {
			if (onComplete != null && result != null) {
				onComplete.complete(result);
			}
		}

	};

	private final Runnable networkError = new Runnable() {

		@Override
		public void run() {
			if (onError != null) {
				onError.error(error);
			} else if (showError) {
				Toast.makeText(Config.getContext(), R.string.networkError,
						Toast.LENGTH_LONG).show();
			}
		}

	};

	private final Runnable cleanUI = new Runnable() {

		@Override
		public void run() {
			if (context != null && showProgress) {
				context.setProgress(false);
			}
			context = null;
			request = null;
		}

	};

	public WebExecutor(SuperActivity context, SuperRequest request,
			OnComplete onComplete) {
		this.context = context;
		this.request = request;
		this.onComplete = onComplete;
		// Permits all operations, including network access, on the thread that constructs the
		// executor; the policy applies to that whole thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	public Future<?> execute() {
		// When the activity is finishing or changing configuration, nothing is submitted and null
		// is returned, so callers must allow a null Future.
		if (context != null
				&& (context.isChangingConfigurationsCompat() || context
						.isFinishing())) {
			cleanUI.run();
			return null;
		}

		if (context != null && showProgress) {
			context.setProgress(true);
			
		}
		// Falls back to the shared pool from Config when no pool was set.
		if(threadPool == null)
			return Config.getThreadPool().submit(doWebRequest);
		else
			return threadPool.submit(doWebRequest);
	}

	public WebExecutor onError(OnError onError) {
		this.onError = onError;
		// An onError callback always takes precedence over the toast in networkError, so showError
		// only matters when no callback is set.
		showError = true;
		return this;
	}

	public WebExecutor setHttpClient(DefaultHttpClient client) {
		this.client = client;
		return this;
	}
	
	public WebExecutor setThreadPool(final ExecutorService threadPool) {
		this.threadPool = threadPool;
		return this;
	}

	public WebExecutor showError(boolean showError) {
		this.showError = showError;
		return this;
	}

	public WebExecutor showProgress(boolean showProgress) {
		this.showProgress = showProgress;
		return this;
	}

	/**
	 * Runs the request on the calling thread with a new thread-safe client and returns the value
	 * from processResult. Any failure, including a null response, a null result or an
	 * interruption, is rethrown wrapped in a new Exception.
	 */
	public static <K> Object executeSync(final SuperRequest request)
			throws Exception {
		HttpRequestBase req = null;
		HttpResponse response = null;
		try {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			req = request.getRequest();
			response = WebExecutor.getThreadSafeClient().execute(req);
			if (response == null) {
				throw new Exception("null response");
			}
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			Object result = request.processResult(response);
			if (result == null) {
				throw new Exception("null result");
			}
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		} finally {
			if (req != null) {
				req.abort();
			}
			if (response != null) {
				EntityUtils.consumeQuietly(response.getEntity());
			}
		}

	}

	/**
	 * Builds a new client on each call. A default client supplies the parameters and scheme
	 * registry, which are reused with a ThreadSafeClientConnManager so the client can serve
	 * several threads.
	 */
	public static DefaultHttpClient getThreadSafeClient() {

		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		return client;
	}

}
