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
import android.widget.ProgressBar;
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
 * A screen that asks the user a security question.
 */
public class QuestionActivity extends Activity implements ECCAPIResponseUserI {

    // Callback object that routes API responses back to this activity
    private ECCAPIResponseUser callback;

    // An instance of the API to access back-end resources
    private EconocheckAPI api;
    
    private Button askAnotherQuestion;
    private Button callAssistanceButton;
    private Button validateQuestionButton;
    private ImageView closeViewButton;

    // Button text saved while a request is in progress
    private CharSequence actionButtonText;
    private EditText questionAnswerInput;
    private TextView userQuestionView;
    private ECCQuestionView currentQuestion;
    private ProgressBar loadingIndicator;
    
    /**
     * Back is consumed without calling super, so the system never closes this screen during the
     * question step.
     */
    @Override
    public void onBackPressed() {
        // Ensure the user can't break the authorization chain
    }
    
    public void callForAssistance(View view) {
    	Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:18005550199"));
        RSIntentUtil.startIfHandled(this, intent);
    }
    
    public void onCloseView(View view) {
        Intent mainIntent = new Intent(this, ECCMainActivity.class);
        this.startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in,
        		                  android.R.anim.fade_out);
        this.finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the current activity screen
        setContentView(R.layout.auth_activity_question);
       
        // If we're outside of authorization workflow, hide the close button
    	closeViewButton = (ImageView) findViewById(R.id.close_view_question);
    	// The close button is shown only while the authorization workflow is active.
    	if (!ECCApplication.getInAuthorizaionWorkflow()) {
    	    closeViewButton.setVisibility(View.GONE);
    	}
    	
        // Wire references to the view controls
        askAnotherQuestion = (Button) findViewById(R.id.ask_question_button);
        callAssistanceButton = (Button) findViewById(R.id.call_assistance_button);
        validateQuestionButton = (Button) findViewById(R.id.validate_question_button);
        questionAnswerInput = (EditText) findViewById(R.id.question_answer);
        // Any editor action from the answer field submits, whatever its action id. Returning true
        // marks the event as handled.
        questionAnswerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (textView == questionAnswerInput) {
                    // Attempt to validate the answer
                    attemptValidateQuestion(null);
                    return true;
                }
                return false;
            }
        });
        userQuestionView = (TextView) findViewById(R.id.user_question_view);
        loadingIndicator = (ProgressBar) findViewById(R.id.progressBar);
        
        // Keep the soft keyboard hidden on entry
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Get an instance of an API response object
        callback = new ECCAPIResponseUser(this);
        
        // Get the shared instance of the service
        api = EconocheckAPI.getInstance();
        
        // Request the user's question
        api.getUserQuestion(callback);
        // The indicator is shown after the request is sent. Only onGetUserQuestion and
        // onGetCycledUserQuestion hide it again.
        loadingIndicator.setVisibility(View.VISIBLE);
    }
    
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * An answer counts as valid when it has at least one character.
     */
    private boolean isInputValid(String answer) {
        return answer.length() > 0;
    }

    public void showProgress() {
        actionButtonText = validateQuestionButton.getText();
        hideKeyboard();
        validateQuestionButton.setText("Verifying...");
    }

    /**
     * Always sets the fixed label "NEXT". Because of that, it can also run in onGetUserQuestion
     * before any submit has happened.
     */
    public void hideProgress() {
    	validateQuestionButton.setText("NEXT");
    	actionButtonText = null;
    }
    
    /**
     * The answer is sent with currentQuestion.questionID, and currentQuestion is set only by the
     * two question callbacks. Until a question has arrived, nothing is sent.
     */
    public void attemptValidateQuestion(View view) {
        // A request is already waiting for its answer
        if (actionButtonText != null) {
            return;
        }


        // Reset errors
    	questionAnswerInput.setError(null);

        // Store values at the time of the login attempt
        String answer = questionAnswerInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check if answer has a value, toggle error if needed
        if (!cancel && TextUtils.isEmpty(answer)) {
            questionAnswerInput.setError(getString(R.string.error_field_required));
            focusView = questionAnswerInput;
            cancel = true;
        }

        // Check for a valid answer
        if (!cancel && !isInputValid(answer)) {
            questionAnswerInput.setError("Answer is required");
            focusView = questionAnswerInput;
            cancel = true;
        }

        // No question to answer yet: it is still loading, or its request failed
        if (!cancel && currentQuestion == null) {
            focusView = questionAnswerInput;
            cancel = true;
        }

        if (cancel) {
            
            // User has entered bad input, stay in this view 
            focusView.requestFocus();
        } else {

            // Show loading bar
            showProgress();
            
            // Validate user 
            api.answerUserQuestion(currentQuestion.questionID, answer, callback);
        }
    }

    /**
     * The current question's id is sent along with the request for another one. As with a submit,
     * nothing is sent until a question has arrived.
     */
    public void recycleQuestion(View view) {
        if (currentQuestion == null) {
            return;
        }
        // Request a different question
        api.getCycledUserQuestion(currentQuestion.questionID, callback);
        loadingIndicator.setVisibility(View.VISIBLE);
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
    public void onGetSavingsMessageCallback(ECCSavingsMessageView messageView) {
        // Nope, in this activity
    }
    
    /**
     * The returned question replaces the stored one, so the next answer is sent with its id.
     */
    @Override
    public void onGetCycledUserQuestion(ECCQuestionView question) {

        // Save user question
        currentQuestion = question;
        userQuestionView.setText(question.question);

        // Hide loading indicator
        loadingIndicator.setVisibility(View.GONE);
    }
    
    /**
     * The question is stored before it is shown, because a later submit or recycle reads its id.
     */
    @Override
    public void onGetUserQuestion(ECCQuestionView question) {

        // Save user question
        currentQuestion = question;
        userQuestionView.setText(question.question);

        // Hide progress indicator if needed
        hideProgress();
        
        // Hide loading indicator
        loadingIndicator.setVisibility(View.GONE);
    }
    
    /**
     * The argument is not read, so any success callback advances. This screen is not finished and
     * stays beneath PasswordActivity.
     */
    @Override
    public void onAnswerQuestion(String isCorrect) {
        
        // Hide progress if needed
        hideProgress();
        
        // Redirect to password activity
        Intent i = new Intent(this, PasswordActivity.class);
        this.startActivity(i);
        overridePendingTransition(R.anim.pull_in_left,
                                  R.anim.push_out_left);
    }
    
    /**
     * Only the button label is restored here. The loading indicator is left as it is and no
     * attempts are counted.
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
