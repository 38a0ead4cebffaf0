/*
 * Callbacks fired by ECCAPIResponseUser, one per kind of user-account result. The six string
 * callbacks get whatever string the completing code passes. onCheckSessionStatus also gets a
 * string, even though its forwarding method names that argument userAppView.
 */
package com.ralviria.api.response;

import com.ralviria.api.model.ECCCategoryView;
import com.ralviria.api.model.ECCQuestionView;
import com.ralviria.api.model.ECCSavingsMessageView;
import com.ralviria.api.model.ECCUserAppView;
import com.ralviria.api.model.ECCUserProfile;

import java.util.ArrayList;

public interface ECCAPIResponseUserI {

    void onAuthorizationCallback(ECCUserAppView userAppView);
    void onGetSavingsMessageCallback(ECCSavingsMessageView savingsMessageView);
    void onGetMenuItems(ArrayList<ECCCategoryView> categoryArrayListView);
    void onGetCycledUserQuestion(ECCQuestionView questionView);
    void onGetUserQuestion(ECCQuestionView questionView);
    void onGetUserProfile(ECCUserProfile userProfileView);
    void onValidatePassword(String response);
    void onResetUsername(String response);
    void onAnswerQuestion(String response);
    void onResetPassword(String response);
    void onCheckSessionStatus(String response);
    void onLogoutUser(String response);
    void onAPIErrorCallback(String responseStatus);

}
