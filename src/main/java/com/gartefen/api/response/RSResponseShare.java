/*
 * Passes a completed share result or an error string through to the RSResponseShareI listener
 * given at construction, one listener call per completion call.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSShare;

public class RSResponseShare implements RSResponseI {
	private RSResponseShareI responseInterface;
	public RSResponseShare(RSResponseShareI callbackInterface) {
		responseInterface=callbackInterface;
	}
	
	public void completeShare(RSShare share) {
		responseInterface.onShareCallback(share);
	}

	@Override
	public void completeError(String error) {
		responseInterface.onAPIErrorCallback(error);
	}

}
