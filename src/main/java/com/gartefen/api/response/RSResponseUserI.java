/*
 * Listener for authorization, registration and reset results, paired with a shared error callback.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSUser;

public interface RSResponseUserI {
	public void onAuthorizationCallback(RSUser user);
	public void onRegisterAccountCallback(RSUser user);
	public void onResetAccountCallback(String response);
	public void onAPIErrorCallback(String error);
	
}
