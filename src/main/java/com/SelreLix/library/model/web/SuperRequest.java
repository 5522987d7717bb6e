/*
 * Base for one HTTP exchange: subclasses build the request, turn the response into a T, and may
 * record request and result strings.
 */
package com.selrelix.library.model.web;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class SuperRequest<T> {
	protected String resultStr = "";
	protected String requestStr = "";

	protected String getRequestStr() {
		return requestStr;
	}

	protected String getResponseStr() {
		return resultStr;
	}

	protected abstract HttpRequestBase getRequest() throws Exception;

	protected abstract T processResult(HttpResponse response) throws Exception;

}
