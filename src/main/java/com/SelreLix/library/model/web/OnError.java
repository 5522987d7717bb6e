/*
 * Callback that receives the error text when a request fails.
 */
package com.selrelix.library.model.web;

public interface OnError {
	public void error(String error);
}
