/*
 * Holds one lazily built, process-wide HttpClient backed by a pooling connection manager.
 * getInstance builds it on first use, or again after a caller sets isShutdown to true. It uses
 * double-checked locking on the class with volatile fields so only one thread builds each client.
 */
package com.selrelix.library.model.web;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class GlobalHttpClient {

	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static final int DEFAULT_MAX_TOTAL = 200;
	private static final int DEFAULT_MAX_PER_ROUTE = 20;
	/**
	 * Sixty seconds, used for connecting, socket reads and waiting for a pooled connection.
	 */
	private final static int DEFAULT_CONNECTION_TIMEOUT = 60000;

	private static volatile DefaultHttpClient instance = null;
	public static volatile boolean isShutdown = false;

	/**
	 * Private constructor
	 */
	private GlobalHttpClient() {

	}

	public static DefaultHttpClient getInstance() {
		if (instance == null || isShutdown) {
			synchronized (GlobalHttpClient.class) {
				if (instance == null || isShutdown) {
					// Cleared before building so that later callers reuse the new client instead
					// of rebuilding it.
					isShutdown = false;
					final BasicHttpParams params = new BasicHttpParams();
					HttpConnectionParams.setStaleCheckingEnabled(params, false);
					HttpConnectionParams.setConnectionTimeout(params,
							DEFAULT_CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(params,
							DEFAULT_CONNECTION_TIMEOUT);
					HttpConnectionParams.setSocketBufferSize(params,
							DEFAULT_SOCKET_BUFFER_SIZE);
					HttpClientParams.setConnectionManagerTimeout(params,
							DEFAULT_CONNECTION_TIMEOUT);

					final PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
					// Allows up to 20 connections per route and 200 across all routes.
					cm.setDefaultMaxPerRoute(DEFAULT_MAX_PER_ROUTE);
					cm.setMaxTotal(DEFAULT_MAX_TOTAL);
					instance = new DefaultHttpClient(cm, params);
				}
			}
		}
		return instance;
	}

}
