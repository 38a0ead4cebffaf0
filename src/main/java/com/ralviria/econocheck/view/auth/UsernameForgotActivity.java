/*
 * Collects an email address and a zip code, checks them on the device, and asks the shared
 * EconocheckAPI instance to send the username by email. The activity hands itself to the API,
 * wrapped in an ECCAPIResponseUser, and of the callback interface only onResetUsername and
 * onAPIErrorCallback do any work here. actionButtonText doubles as a busy flag. showProgress saves
 * the button label before a request, and hideProgress restores it and clears it, so taps made
 * while a request is waiting are ignored. onCreate must run first, because it binds the views and
 * creates api and callback.
 */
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

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsernameForgotActivity extends Activity implements ECCAPIResponseUserI {

    private EconocheckAPI api;
    private ECCAPIResponseUser callback;

    private Button forgotUsernameButton;
    private Button callAssistanceButton;
    private Button validateUsernameButton;
    private EditText emailInput;
    private EditText zipcodeinput;

    /**
     * Holds the button's own label while a request is waiting and is null otherwise;
     * attemptResetUsername reads non-null as busy.
     */
    private CharSequence actionButtonText;


    @Override
    public void onBackPressed() {
        // Back takes the same path as the on-screen back control, which starts UsernameActivity
        // instead of only closing this screen.
        onGoBack(null);
    }

    /**
     * The View parameter lets the layout bind this as a click handler; it is never read, so
     * onBackPressed passes null.
     */
    public void onGoBack(View view) {
        Intent mainIntent = new Intent(this, UsernameActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_username_forgot);

        forgotUsernameButton = (Button) findViewById(R.id.forgot_username_button);
        callAssistanceButton = (Button) findViewById(R.id.call_assistance_button);
        validateUsernameButton = (Button) findViewById(R.id.validate_username_button);

        emailInput = (EditText) findViewById(R.id.user_email);
        zipcodeinput = (EditText) findViewById(R.id.user_zipcode);
        // The keyboard's editor action on the zip field submits the form, and returning true marks
        // the action as consumed.
        zipcodeinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (textView == zipcodeinput) {
                    attemptResetUsername(null);
                    handled = true;
                }
                return handled;
            }
        });

        // The keyboard starts hidden even though the screen has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        callback = new ECCAPIResponseUser(this);
        // One callback wrapper is created here and reused for every reset request from this
        // screen.
        api = EconocheckAPI.getInstance();
    }

    public void hideKeyboard() {
        // Hide the keyboard if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static final String EMAIL_PATTERN =
            "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";

    /**
     * Compiled once per activity; each isEmailValid call replaces matcher with a fresh one for its
     * input.
     */
    private Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    private Matcher matcher;

    private boolean isEmailValid(String email) {
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void showProgress() {
        // The label must be saved before it is replaced, or "Verifying..." would be saved and
        // later restored.
        actionButtonText = validateUsernameButton.getText();
        hideKeyboard();
        validateUsernameButton.setText("Verifying...");
    }

    public void hideProgress() {
        validateUsernameButton.setText(actionButtonText);
        // Clearing the saved label lifts the busy flag, so the next attempt is allowed through.
        actionButtonText = null;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public void callForAssistance(View view) {
        // Create intent to open Call activity
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Pass the phone number to the intent
        intent.setData(Uri.parse("tel:" + "15555550100"));
        // Start the activity by calling the intent
        startActivity(intent);
    }

    public void attemptResetUsername(View view) {
        // A request is already waiting for its answer
        if (actionButtonText != null) {
            return;
        }


        // Reset errors.
        emailInput.setError(null);
        // Errors from a previous attempt are removed before the fields are checked again.
        zipcodeinput.setError(null);

        // Store values at the time of the reset attempt.
        String email = emailInput.getText().toString();
        String zipcode = zipcodeinput.getText().toString();

        // The checks stop at the first failure and focusView remembers that field; with both
        // fields empty, only the email gets an error and the zip check is skipped.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (!cancel && TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.error_field_required));
            focusView = emailInput;
            cancel = true;
        } else if (!cancel && !isEmailValid(email)) {
            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }

        // Check for a valid zip code.
        if (!cancel && TextUtils.isEmpty(zipcode)) {
            zipcodeinput.setError(getString(R.string.error_field_required));
            focusView = zipcodeinput;
            cancel = true;
        }

        // cancel is only set in a branch that also sets focusView, so focusView is never null
        // here.
        if (cancel) {
            // There was an error; don't attempt the reset and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show progress on the button and request the username reset.
            showProgress();
            // showProgress runs before the request so that a second tap during the call returns
            // early at the busy check.
            api.resetUsername(email, zipcode, callback);
        }

    }

    /**
     * The callbacks from here down to onAuthorizationCallback belong to the shared interface and
     * do nothing on this screen.
     */
    @Override
    public void onGetCycledUserQuestion(ECCQuestionView question) { }
    @Override
    public void onGetUserQuestion(ECCQuestionView question) { }
    @Override
    public void onGetMenuItems(ArrayList<ECCCategoryView> menuItems) { }
    @Override
    public void onGetUserProfile(ECCUserProfile userProfile) { }
    @Override
    public void onValidatePassword(String password) { }
    @Override
    public void onResetPassword(String password) { }
    @Override
    public void onCheckSessionStatus(String expired) { }
    @Override
    public void onLogoutUser(String loggedOut) { }
    @Override
    public void onAnswerQuestion(String answer) { }

    @Override
    public void onGetSavingsMessageCallback(ECCSavingsMessageView messageObject) {

    }

    @Override
    public void onAuthorizationCallback(ECCUserAppView appView) { }

    @Override
    public void onResetUsername(String username) {
        // The dialog's button only dismisses it and the screen stays open; hideProgress then
        // restores the button for another request.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Username Sent");
        alertDialog.setMessage("Username has been sent, please check your email for further instructions.");
        alertDialog.setButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        alertDialog.show();
        hideProgress();
    }

    @Override
    public void onAPIErrorCallback(String errorMessage) {
        // The button is restored before the server's message is shown, so the user can correct the
        // fields and try again.
        hideProgress();

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(errorMessage);
        alertDialog.setButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        alertDialog.show();
    }

}
