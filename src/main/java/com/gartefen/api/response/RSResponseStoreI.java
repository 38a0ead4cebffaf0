/*
 * Listener contract for store requests. RSResponseStore calls one of these methods per forwarded
 * event and passes the same ArrayList reference it received.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;

import java.util.ArrayList;

public interface RSResponseStoreI {
	public void onStoreCallback(ArrayList<RSStore> stores);
	public void onStoreDetailCallback(RSStore store);
	public void onStoreExpandedDetailCallback(RSStoreExpanded store);
	public void optInSuccess();
	public void optOutSuccess();
	public void completeCheckin(RSCheckin checkin);
	public void onAPIErrorCallback(String error);
}
