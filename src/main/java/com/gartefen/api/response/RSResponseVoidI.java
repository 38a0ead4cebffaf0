/*
 * Listener that receives a success flag or an error message.
 */
package com.gartefen.api.response;

public interface RSResponseVoidI {
	public void complete(Boolean success);
	public void onAPIErrorCallback(String error);
}
