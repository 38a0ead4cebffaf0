/*
 * Handles calls that return no result body. complete passes the success flag through, and
 * completeError passes the error message to onAPIErrorCallback.
 */
package com.gartefen.api.response;

public class RSResponseVoid implements RSResponseI {
	private RSResponseVoidI responseInterface;
	public RSResponseVoid(RSResponseVoidI callbackInterface) {
		responseInterface=callbackInterface;
	}
	
	public void complete(Boolean success) {
		responseInterface.complete(success);
	}

	@Override
	public void completeError(String error) {
		responseInterface.onAPIErrorCallback(error);
	}

}
