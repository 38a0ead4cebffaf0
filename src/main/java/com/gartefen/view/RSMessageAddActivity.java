/*
 * Screen for writing a first message to one store. The store arrives as the "store" parcelable
 * extra, and its storeId addresses the message. The send button checks the text, shows a spinner
 * and calls messageStartStore with a response wrapper that reports back here. On success, complete
 * broadcasts a local "update_rewards" intent, leaves the screen and shows a toast. On an API
 * error, the spinner is hidden and the message is shown in a dialog. onCreate must have run before
 * any handler, since it sets the store, the field, the spinner and the wrapper.
 */
package com.gartefen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

public class RSMessageAddActivity
        extends RSBaseActivity
            implements RSResponseVoidI {
    /**
     * Read from the launching intent in onCreate and only dereferenced when a message is sent.
     */
    private RSStore store;
    private EditText referralCode;
    private ProgressBar progressBar;
    private RSResponseVoid callback;

    public RSMessageAddActivity() {
    }

    /**
     * Uses the inherited back handling and then hides the keyboard if something still has focus.
     * complete reuses this to close the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One wrapper per activity, passed with every send so that complete or onAPIErrorCallback
        // receives the outcome.
        callback = new RSResponseVoid(this);
        setContentView(R.layout.rs_activity_message_add);
        Intent intent = getIntent();
        // The caller must put a parcelable RSStore under "store"; askForHelp reads its storeId.
        store = intent.getParcelableExtra("store");
        setupToolbar("Send Message");

        // Set up the message form.
        referralCode = (EditText) findViewById(R.id.referral_code);
        referralCode.requestFocus();

        progressBar = (ProgressBar) findViewById(R.id.inital_load);

        // Tints the spinner with the primary color. Any exception, such as one from a missing
        // indeterminate drawable, is ignored so the screen still opens.
        try{progressBar.getIndeterminateDrawable()
                .setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);} catch (Exception e) {}

        ViewCompat.setElevation((FrameLayout) findViewById(R.id.sendButtonContainer), 24);
        // configure buttons
        Button sendButton = (Button) findViewById(R.id.sendButton);
        // Outline-style button: 4px corner radius and a 2px primary-colored stroke, with no fill
        // color set, plus primary-colored text.
        GradientDrawable submitButtonPrimary = new GradientDrawable();
        submitButtonPrimary.setCornerRadius(4);
        submitButtonPrimary.setStroke(2, RSApplication.getPrimaryColorStd());
        // API 16 (Jelly Bean) added setBackground, so earlier versions use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            sendButton.setBackgroundDrawable(submitButtonPrimary);
        } else {
            sendButton.setBackground(submitButtonPrimary);
        }
        sendButton.setTextColor(RSApplication.getPrimaryColorStd());
    }

    /**
     * Handler with the one View argument that layout onClick attributes require; the argument is
     * unused. Text that fails isCodeValid gets an inline error and regains focus. Otherwise the
     * spinner shows, the message goes to the selected store and the keyboard is dismissed.
     */
    public void askForHelp(View view){
        // Reset errors.
        referralCode.setError(null);

        // Store values at the time of the send attempt.
        String code = referralCode.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (!cancel) {
            if (isCodeValid(code)) {
                // do nothing
            } else {
                referralCode.setError("Please include a message");
                focusView = referralCode;
                cancel = true;
            }
        }

        if (cancel) {
            // There was an error; don't send and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // attempt to send message
            progressBar.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().messageStartStore(store.storeId, code, callback);
            hideKeyboard();
        }
    }

    /**
     * Raw length check with whitespace counted: "hi!!" (4) fails, "hello" (5) passes.
     */
    private boolean isCodeValid(String password) {
        return password.length() > 4;
    }

    /**
     * Overload taking a View, so the keyboard can be hidden from a layout click handler.
     */
    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // Only hide when a view has focus:
        if(focus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Handles any completion without checking the flag. The toast targets the application's stored
     * toast activity, because this screen has just gone through back handling.
     */
    @Override
    public void complete(Boolean complete){
        Intent intent = new Intent("update_rewards");
        LocalBroadcastManager.getInstance(RSApplication.getInstance().getContext()).sendBroadcast(intent);

        progressBar.setVisibility(View.GONE);
        onBackPressed();
        RSApplication.getInstance().toastSuccess(RSApplication.getInstance().getToastActivity(), "Message sent - thanks!");
    }

    @Override
    public void onAPIErrorCallback(String error) {
        progressBar.setVisibility(View.GONE);
        // Shows the API's error text in a cancelable dialog whose only button dismisses it. The
        // form keeps its text, so the user can retry.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(error);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
