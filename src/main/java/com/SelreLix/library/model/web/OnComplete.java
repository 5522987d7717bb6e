/*
 * Callback that receives a request's processed result.
 */
package com.selrelix.library.model.web;

public interface OnComplete<T> {
	public void complete(T result);
}
