/*
 * Relays the outcomes of store requests to an RSResponseStoreI listener. Store lists, single store
 * details, expanded details, opt-in and opt-out confirmations and check-ins each go to their
 * matching listener method, and completeError goes to onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;

import java.util.ArrayList;

public class RSResponseStore implements RSResponseI {
	private RSResponseStoreI responseInterface;
	public RSResponseStore(RSResponseStoreI callbackInterface) {
		responseInterface=callbackInterface;
	}
	
	public void completeStores(ArrayList<RSStore> store) {
		responseInterface.onStoreCallback(store);
	}
	public void completeStoreDetail(RSStore store) {
		responseInterface.onStoreDetailCallback(store);
	}
	public void completeStoreExpandedDetail(RSStoreExpanded store) {
		responseInterface.onStoreExpandedDetailCallback(store);
	}
	/**
	 * Carries no payload, so the listener learns of success only from which method is called.
	 */
	public void optInSuccess() {
		responseInterface.optInSuccess();
	}
	public void optOutSuccess() {
		responseInterface.optOutSuccess();
	}
	public void completeCheckin(RSCheckin checkin) {
		responseInterface.completeCheckin(checkin);
	}

	@Override
	public void completeError(String error) {
		responseInterface.onAPIErrorCallback(error);
	}
}
