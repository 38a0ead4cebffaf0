/*
 * Receives either the RSShare result or an error message from RSResponseShare.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSShare;

public interface RSResponseShareI {
	public void onShareCallback(RSShare share);
	public void onAPIErrorCallback(String error);
}
