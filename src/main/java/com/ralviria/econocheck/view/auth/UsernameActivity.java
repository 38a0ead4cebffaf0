package com.ralviria.econocheck.view.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.api.EconocheckAPI;
import com.ralviria.api.model.ECCCategoryView;
import com.ralviria.api.model.ECCQuestionView;
import com.ralviria.api.model.ECCSavingsMessageView;
import com.ralviria.api.model.ECCUserAppView;
import com.ralviria.api.model.ECCUserProfile;
import com.ralviria.api.response.ECCAPIResponseUser;
import com.ralviria.api.response.ECCAPIResponseUserI;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.ECCMainActivity;
import com.gartefen.util.RSIntentUtil;

import java.util.ArrayList;

/**
 * A login screen that asks for the username.
 */
public class UsernameActivity extends Activity implements ECCAPIResponseUserI {

    // Callback object that routes API responses back to this activity
    private ECCAPIResponseUser callback;

    // An instance of the API to access back-end resources
    private EconocheckAPI api;
    
    private Button forgotUsernameButton;
    private Button callAssistanceButton;
    private Button validateUsernameButton;
    private ImageView closeViewButton;
    
    // Button text saved while a request is in progress
    private CharSequence actionButtonText;
    private EditText usernameInput;
    
    /**
     * Back always returns to the main screen, and finish removes this one from the stack.
     */
    @Override
    public void onBackPressed() {
        
    	// Return to the main screen
        Intent mainIntent = new Intent(this, ECCMainActivity.class);
        this.startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in,
        		                  android.R.anim.fade_out);
        this.finish();
    }
    
    public void callForAssistance(View view) {
    	Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:18005550199"));
        RSIntentUtil.startIfHandled(this, intent);
    }
    
    /**
     * Close shares the back path, so both leave the screen the same way.
     */
    public void onCloseView(View view) {
        this.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the current activity screen
        setContentView(R.layout.auth_activity_username);
       
        // If we're outside of authorization workflow, hide the close button
    	closeViewButton = (ImageView) findViewById(R.id.close_view);
    	// The close button is shown only while the authorization workflow is active.
    	if (!ECCApplication.getInAuthorizaionWorkflow()) {
    	    closeViewButton.setVisibility(View.GONE);
    	}
    	
        // Wire references to the view controls
        forgotUsernameButton = (Button) findViewById(R.id.forgot_username_button);
        callAssistanceButton = (Button) findViewById(R.id.call_assistance_button);
        validateUsernameButton = (Button) findViewById(R.id.validate_username_button);
        usernameInput = (EditText) findViewById(R.id.username_input);
        // Any editor action from the username field submits, whatever its action id. Returning
        // true marks the event as handled.
        usernameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (textView == usernameInput) {
                    // Attempt to run validation
                    attemptValidateUsername(null);
                    return true;
                }
                return false;
            }
        });
        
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

    /**
     * The current label must be saved before it is overwritten, so that hideProgress can restore
     * it.
     */
    public void showProgress() {
        actionButtonText = validateUsernameButton.getText();
        hideKeyboard();
        validateUsernameButton.setText("Verifying...");
    }

    public void hideProgress() {
    	validateUsernameButton.setText(actionButtonText);
    	actionButtonText = null;
    }
    
    /**
     * Also called with a null view from the editor action. The only input check is that the field
     * is not empty.
     */
    public void attemptValidateUsername(View view) {
        // A request is already waiting for its answer
        if (actionButtonText != null) {
            return;
        }

        
        // Reset errors
    	usernameInput.setError(null);

        // Store values at the time of the login attempt
        String username = usernameInput.getText().toString();

        boolean cancel = false;
        View focusView = null;
        
        // Check if username has a value, toggle error if needed
        if (!cancel && TextUtils.isEmpty(username)) {
            usernameInput.setError(getString(R.string.error_field_required));
            focusView = usernameInput;
            cancel = true;
        }

        // focusView is set whenever cancel is set, so requestFocus has a target.
        if (cancel) {
            
        	// User has entered bad input, stay in this view
            focusView.requestFocus();
        } else {
            
            // Show loading bar
            showProgress();
            
            // Validate user name, check workflow first
            if (!ECCApplication.getInAuthorizaionWorkflow()) {
                // Outside the workflow the call is authorize; inside it the call is authorizeUser.
                // Both answer through the same callback, and success arrives in
                // onAuthorizationCallback.
                api.authorize(username, callback);
            } else {
                // Validate user 
                api.authorizeUser(username, callback);
            }
        }
    }
    
    public void onForgotUsername(View view) {
        Intent i = new Intent(this, UsernameForgotActivity.class);
        this.startActivity(i);
        overridePendingTransition(R.anim.pull_in_left,
                                  R.anim.push_out_left);
    }
    
    /**
     * The user is placed in the application-wide holder before the next screen starts. This
     * activity is not finished, so it stays beneath QuestionActivity.
     */
    @Override
    public void onAuthorizationCallback(ECCUserAppView user) {

    	// Transfer user over to global singleton of the user session
        ECCApplication.setCurrentUserHolder(user);
        
        // Once we have a response, turn progress indicator off
        hideProgress();
    	
    	// Send user to the next screen in the chain
        Intent i = new Intent(this, QuestionActivity.class);
        this.startActivity(i);
        overridePendingTransition(R.anim.pull_in_left,
                                  R.anim.push_out_left);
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
    public void onValidatePassword(String message) {
        // Nope, in this activity
    }
    
    @Override
    public void onResetUsername(String message) {
        // Nope, in this activity
    }
    
    @Override
    public void onResetPassword(String message) {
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
     * Restores the label saved by showProgress and shows the server message. The typed username is
     * kept, so the user can retry.
     */
    @Override
    public void onAPIErrorCallback(String message) {

    	// Return to normal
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
