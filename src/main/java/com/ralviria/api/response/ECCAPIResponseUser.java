/*
 * Routes user-account results from the RSResponseI completion path to an ECCAPIResponseUserI
 * listener, and each complete method forwards its one argument unchanged to one callback.
 * Authorization, the savings message, menu categories, security questions and the profile arrive
 * as model objects. Password validation, username and password resets, question answers, session
 * checks and logout arrive as raw strings. Errors go to onAPIErrorCallback.
 */
package com.ralviria.api.response;

import com.ralviria.api.model.ECCCategoryView;
import com.ralviria.api.model.ECCQuestionView;
import com.ralviria.api.model.ECCSavingsMessageView;
import com.ralviria.api.model.ECCUserAppView;
import com.ralviria.api.model.ECCUserProfile;
import com.gartefen.api.response.RSResponseI;

import java.util.ArrayList;

public class ECCAPIResponseUser implements RSResponseI {
    /**
     * Assigned once in the constructor and never replaced, so every result from this instance
     * reaches the same listener; a null listener throws on first use.
     */
    private ECCAPIResponseUserI responseInterface;

    public ECCAPIResponseUser(ECCAPIResponseUserI callbackInterface) {
        this.responseInterface = callbackInterface;
    }

    public void completeUserAuthroization(ECCUserAppView userAppView) {
        this.responseInterface.onAuthorizationCallback(userAppView);
    }

    public void completeSavingsMessage(ECCSavingsMessageView savingsMessageView) {
        this.responseInterface.onGetSavingsMessageCallback(savingsMessageView);
    }

    public void completeGetMenuItems(ArrayList<ECCCategoryView> categoryArrayListView) {
        this.responseInterface.onGetMenuItems(categoryArrayListView);
    }

    /**
     * Cycled and plain question results have the same type but go to separate callbacks, so the
     * completing code must call the method that matches the request it made.
     */
    public void completeGetCycledUserQuestion(ECCQuestionView questionView) {
        this.responseInterface.onGetCycledUserQuestion(questionView);
    }

    public void completeGetUserQuestion(ECCQuestionView questionView) {
        this.responseInterface.onGetUserQuestion(questionView);
    }

    public void completeGetUserProfile(ECCUserProfile userProfileView) {
        this.responseInterface.onGetUserProfile(userProfileView);
    }

    public void completeValidatePassword(String actionView) {
        this.responseInterface.onValidatePassword(actionView);
    }

    public void completeResetUsername(String actionView) {
        this.responseInterface.onResetUsername(actionView);
    }

    public void completeAnswerQuestion(String actionView) {
        this.responseInterface.onAnswerQuestion(actionView);
    }

    public void completeResetPassword(String actionView) {
        this.responseInterface.onResetPassword(actionView);
    }

    public void completeCheckSessionStatus(String userAppView) {
        this.responseInterface.onCheckSessionStatus(userAppView);
    }

    public void completeLogoutUser(String actionView) {
        this.responseInterface.onLogoutUser(actionView);
    }

    @Override
    public void completeError(String responseStatus) {
        this.responseInterface.onAPIErrorCallback(responseStatus);
    }
}
