/*
 * Listener for search results or an error message, fed by RSResponseSearch.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSStackedView;

public interface RSResponseSearchI {
	public void onSearchCallback(RSStackedView searchResults);
	public void onAPIErrorCallback(String error);
}
