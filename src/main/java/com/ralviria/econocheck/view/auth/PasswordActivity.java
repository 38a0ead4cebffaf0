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

import java.util.ArrayList;

/**
 * A screen that validates the user's password.
 */
public class PasswordActivity extends Activity implements ECCAPIResponseUserI {

    // Callback object that routes API responses back to this activity
    private ECCAPIResponseUser callback;

    // An instance of the API to access back-end resources
    private EconocheckAPI api;
    
    private Button validatePasswordButton;
    private ImageView closeViewButton;

    // Button text saved while a request is in progress
    private CharSequence actionButtonText;
    private EditText userPasswordInput;
    private ECCQuestionView currentQuestion;
    
    /**
     * Back is consumed without calling super, so the system never closes this screen. The user
     * leaves only through a successful validation or, when it is shown, the close button.
     */
    @Override
    public void onBackPressed() {
        // Ensure the user can't break the authorization chain
    }
    
    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    public void callForAssistance(View view) {
    	Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:18005550199"));
        startActivity(intent);
    }
    
    /**
     * Leaves the chain for the main screen. Finishing here keeps this screen off the back stack.
     */
    public void onCloseView(View view) {
        Intent mainIntent = new Intent(this, ECCMainActivity.class);
        this.startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in,
        		                  android.R.anim.fade_out);
        this.finish();
    }
    
    // Track attempts
    private int attempts = 0;
    private TextView attemptsRemainingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On window create, reset attemps
        attempts = 0;
        
        // Set the current activity screen
        setContentView(R.layout.auth_activity_password);
       
        
        // If we're outside of authorization workflow, hide the close button
    	closeViewButton = (ImageView) findViewById(R.id.close_view_password);
    	// The close button is shown only while the authorization workflow is active.
    	if (!ECCApplication.getInAuthorizaionWorkflow()) {
    	    closeViewButton.setVisibility(View.GONE);
    	}
    	
    	// Wire a reference to the password validation button
    	validatePasswordButton = (Button) findViewById(R.id.validate_password_button);
        
        // Wire a reference to the password validation input
    	userPasswordInput = (EditText) findViewById(R.id.password_input);
    	// Any editor action from the password field submits, whatever its action id. Returning
    	// true marks the event as handled.
    	userPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (textView == userPasswordInput) {
                    // Attempt to validate password
                    attemptValidatePassword(null);
                    return true;
                }
                return false;
            }
        });
    	attemptsRemainingView = (TextView) findViewById(R.id.attempts_remaining_view);
    	
    	// Keep the soft keyboard hidden on entry
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Get an instance of an API response object
        callback = new ECCAPIResponseUser(this);
        
        // Get the shared instance of the service
        api = EconocheckAPI.getInstance();
        
        // Request the user's question
        api.getUserQuestion(callback);
    }
    
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * A password counts as valid when it has at least one character.
     */
    private boolean isInputValid(String password) {
        return password.length() > 0;
    }

    /**
     * The current label must be saved before it is overwritten, so that hideProgress can put it
     * back.
     */
    public void showProgress() {
        actionButtonText = validatePasswordButton.getText();
        hideKeyboard();
        validatePasswordButton.setText("Validating...");
    }

    public void hideProgress() {
    	validatePasswordButton.setText(actionButtonText);
    	actionButtonText = null;
    }
    
    /**
     * Also called with a null view from the editor action. The view is never read.
     */
    public void attemptValidatePassword(View view) {
        // A request is already waiting for its answer
        if (actionButtonText != null) {
            return;
        }


        // Reset errors
    	userPasswordInput.setError(null);

        // Store values at the time of the login attempt
        String password = userPasswordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check if password has a value, toggle error if needed
        if (!cancel && TextUtils.isEmpty(password)) {
            this.userPasswordInput.setError(getString(R.string.error_field_required));
            focusView = this.userPasswordInput;
            cancel = true;
        }

        // Check for a valid password
        if (!cancel && !this.isInputValid(password)) {
            this.userPasswordInput.setError("Password is required");
            focusView = this.userPasswordInput;
            cancel = true;
        }

        // focusView is set whenever cancel is set, so requestFocus has a target.
        if (cancel) {
        	
            // User has entered bad input, stay in this view
        	focusView.requestFocus();
        } else {
        	
            // Show loading bar
        	showProgress();
            
            // Validate user password
            api.validatePassword(password, callback);
        }
    }

    public void onPasswordReset(View view) {
        Intent i = new Intent(this, PasswordResetActivity.class);
        this.startActivity(i);
        overridePendingTransition(R.anim.pull_in_left,
                                  R.anim.push_out_left);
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
     * The argument is not read, so any success response moves on. ECCApplication.authorizeUser
     * picks the screen to open, and finish removes this one.
     */
    @Override
    public void onValidatePassword(String isCorrect) {
        
    	// Get class to launch
        Intent mainIntent = new Intent(this, ECCApplication.authorizeUser(this));
        this.startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in,
        		                  android.R.anim.fade_out);
        
        // End activity
        this.finish();
    }
    
    /**
     * Every API error counts as one attempt, and the count is shown after the error dialog.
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
    	
    	// Increase attempts
    	attempts += 1;
    	
    	// Example: the first error shows "2 attempts remaining", the second shows "1 attempt
    	// remaining", and the third and later show the locked text. attempts is reset only in
    	// onCreate, so the count covers one instance of this screen.
    	if (attempts == 1) {
    	    attemptsRemainingView.setText("2 attempts remaining");
    	} else if (attempts == 2) { // Update TextView
    	    attemptsRemainingView.setText("1 attempt remaining");
    	} else {
    	    attemptsRemainingView.setEnabled(false); 
    	    attemptsRemainingView.setText("Account is locked");
    	}
    }
}
