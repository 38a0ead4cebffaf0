/*
 * Forwards the RSStackedView of a finished search to the supplied RSResponseSearchI listener, and
 * sends errors from completeError to its onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSStackedView;

public class RSResponseSearch implements RSResponseI {
	private RSResponseSearchI responseInterface;
	public RSResponseSearch(RSResponseSearchI callbackInterface) {
		responseInterface=callbackInterface;
	}
	
	public void completeSearch(RSStackedView searchResults) {
		responseInterface.onSearchCallback(searchResults);
	}
	
	@Override
	public void completeError(String error) {
		responseInterface.onAPIErrorCallback(error);
	}

}
