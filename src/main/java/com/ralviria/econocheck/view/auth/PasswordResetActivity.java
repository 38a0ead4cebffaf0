package com.ralviria.econocheck.view.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.ralviria.api.EconocheckAPI;
import com.ralviria.api.model.ECCCategoryView;
import com.ralviria.api.model.ECCQuestionView;
import com.ralviria.api.model.ECCSavingsMessageView;
import com.ralviria.api.model.ECCUserAppView;
import com.ralviria.api.model.ECCUserProfile;
import com.ralviria.api.response.ECCAPIResponseUser;
import com.ralviria.api.response.ECCAPIResponseUserI;
import com.ralviria.econocheck.R;

import java.util.ArrayList;

/**
 * A screen that requests a password reset.
 */
public class PasswordResetActivity extends Activity implements ECCAPIResponseUserI {

    // Callback object that routes API responses back to this activity
    private ECCAPIResponseUser callback;

    // An instance of the API to access back-end resources
    private EconocheckAPI api;
    
    private Button forgotUsernameButton;
    private Button callAssistanceButton;
    private Button validateUsernameButton;
    private CharSequence actionButtonText;
    
    /**
     * Back is routed through onGoBack instead of the default handling, so this screen is not
     * finished and stays on the stack beneath the new PasswordActivity.
     */
    @Override
    public void onBackPressed() {
        onGoBack(null);
    }
    
    /**
     * Also called with a null view from onBackPressed. The view is never read.
     */
    public void onGoBack(View view) {
        Intent i = new Intent(this, PasswordActivity.class);
        this.startActivity(i);
        // The animation pair mirrors pull_in_left/push_out_left used when this screen is opened,
        // so the transition runs in the opposite direction.
        overridePendingTransition(R.anim.push_out_right,
                                  R.anim.pull_in_right);
    }
    
    public void callForAssistance(View view) {
    	Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:18005550199"));
        startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the current activity screen
        setContentView(R.layout.auth_activity_password_reset);
       
        // Wire references to the view buttons
        forgotUsernameButton = (Button) findViewById(R.id.forgot_username_button);
        callAssistanceButton = (Button) findViewById(R.id.call_assistance_button);
        validateUsernameButton = (Button) findViewById(R.id.validate_username_button);
        
        // Keep the soft keyboard hidden on entry
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Get an instance of an API response object
        callback = new ECCAPIResponseUser(this);
        
        // Get the shared instance of the service
        api = EconocheckAPI.getInstance();
    }
    
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProgress() {
        
    	// The current label must be saved before it is overwritten, so that hideProgress can
    	// restore it.
    	actionButtonText = validateUsernameButton.getText();
        hideKeyboard();
        validateUsernameButton.setText("Requesting...");
    }

    public void hideProgress() {
    	// Restore the button text
    	validateUsernameButton.setText(actionButtonText);
    	actionButtonText = null;
    }
    
    /**
     * The request carries no value from this screen. Only the button label changes while it runs.
     */
    public void attemptResetPassword(View view) {
        // A request is already waiting for its answer
        if (actionButtonText != null) {
            return;
        }

        
        // Update UI for the network request
        showProgress();

        // Both onResetPassword and onAPIErrorCallback call hideProgress, so the saved label comes
        // back on either outcome.
        api.resetPassword(callback);
    }
    @Override
    public void onAuthorizationCallback(ECCUserAppView user) {
    	// Nope, in this activity
    }

    @Override
    public void onGetMenuItems(ArrayList<ECCCategoryView> menuList) {
        // Nope, in this activity
    }
    
    @Override
    public void onGetCycledUserQuestion(ECCQuestionView question) {
        // Nope, in this activity
    }

    @Override
    public void onGetUserQuestion(ECCQuestionView question) {
        // Nope, in this activity
    }
    
    @Override
    public void onGetUserProfile(ECCUserProfile profile) {
        // Nope, in this activity
    }
    
    @Override
    public void onValidatePassword(String isCorrect) {
        // Nope, in this activity
    }
    
    @Override
    public void onResetUsername(String message) {
        // Nope, in this activity
    }
    
    @Override
    public void onCheckSessionStatus(String message) {
        // Nope, in this activity
    }
    
    @Override
    public void onLogoutUser(String message) {
    	// Nope, in this activity
    }

    @Override
    public void onAnswerQuestion(String isCorrect) {
        // Nope, in this activity
    }
    
    @Override
    public void onGetSavingsMessageCallback(ECCSavingsMessageView messageView) {
        // Nope, in this activity
    }
    
    /**
     * The argument is not read, so any success callback shows the same dialog. The screen stays
     * open afterwards.
     */
    @Override
    public void onResetPassword(String did) {
        // Hide progress
        hideProgress();
    	
    	// Tell the user the password was reset
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle("Password Reset");
    	alertDialog.setMessage("Your password has been reset, please check your email for further instructions.");
    	alertDialog.setButton("Okay", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                           // Just dismiss the dialog
                          } });
    	alertDialog.show();
    }
    
    @Override
    public void onAPIErrorCallback(String message) {

        // Hide progress
        hideProgress();
    	
    	// Present error message
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle("Error");
    	alertDialog.setMessage(message);
    	alertDialog.setButton("Try Again", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                           // Allow the user to try again
                          } });
    	alertDialog.show();
    	
    }
}
