/*
 * Forwards account outcomes to an RSResponseUserI listener. Authorization and registration deliver
 * an RSUser, an account reset delivers a raw response string, and any error goes to
 * onAPIErrorCallback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUser;

public class RSResponseUser implements RSResponseI {

	private RSResponseUserI responseInterface;
	public RSResponseUser(RSResponseUserI callbackInterface) {
		responseInterface=callbackInterface;
	}
	public void completeUserAuthroization(RSUser user) {
		responseInterface.onAuthorizationCallback(user);
	}
	public void completeRegisterAccount(RSUser user) {
		responseInterface.onRegisterAccountCallback(user);
	}
	public void completeAccountReset(String response) {
		responseInterface.onResetAccountCallback(response);
	}
	@Override
	public void completeError(String error) {
		responseInterface.onAPIErrorCallback(error);
	}
}
