/*
 * Lets the user type a merchant name and send it as a suggestion. suggestMerchant checks the name
 * and calls GarteFenAPI with an RSResponseVoid wrapping this activity, so the reply lands in
 * complete or onAPIErrorCallback. Success broadcasts "sent_suggestion" through
 * LocalBroadcastManager and closes the screen; an error shows a dialog and keeps the form open for
 * another try.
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
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

/**
 * A screen that lets the user suggest a merchant.
 */
public class RSSuggestActivity extends RSBaseActivity implements RSResponseVoidI {

    // api vars
    private RSResponseVoid callback;
    private EditText merchantSuggestion;
    private ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // The screen finishes first, then any open keyboard is hidden.
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = new RSResponseVoid(this);
        setContentView(R.layout.rs_activity_suggest);
        setupToolbar("Suggest");
        merchantSuggestion = (EditText) findViewById(R.id.merchant_suggestion);
        // The name field takes focus as soon as the form opens.
        merchantSuggestion.requestFocus();
        progressBar = (ProgressBar) findViewById(R.id.inital_load);
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception exception) {

        }

        FrameLayout buttonHolder = (FrameLayout) findViewById(R.id.sendButtonContainer);
        ViewCompat.setElevation(buttonHolder, 24);
        Button pushStatus = (Button) findViewById(R.id.sendButton);
        // The send button gets an outline: a 2 pixel stroke in the primary color with 4 pixel
        // corners, and text in the same color.
        GradientDrawable pushStatusBg = new GradientDrawable();
        pushStatusBg.setCornerRadius(4);
        pushStatusBg.setStroke(2, RSApplication.getPrimaryColorStd());
        //Make sure to style deprecated functions the correct way
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            pushStatus.setBackgroundDrawable(pushStatusBg);
        } else {
            pushStatus.setBackground(pushStatusBg);
        }
        pushStatus.setTextColor(RSApplication.getPrimaryColorStd());
    }


    /**
     * Validates the merchant name and sends it as a suggestion.
     * If the name is too short, the error is shown and nothing is sent.
     */
    public void suggestMerchant(View view) {
        // Reset errors.
        merchantSuggestion.setError(null);

        // Read the entered merchant name.
        String merchantName = merchantSuggestion.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // For example "Shop" has 4 characters and is rejected with the field error, while "Store"
        // has 5 and is sent; spaces count, as the text is not trimmed.
        if (!cancel && !isCodeValid(merchantName)) {
            merchantSuggestion.setError("Please provide a merchant name");
            focusView = merchantSuggestion;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the suggestion.
            progressBar.setVisibility(View.VISIBLE);
            // The spinner stays visible until complete or onAPIErrorCallback hides it.
            GarteFenAPI.getInstance().sendMerchantSuggestion(merchantName, callback);
            hideKeyboard();
        }
    }

    // A name needs more than four characters
    private boolean isCodeValid(String name) {
        // Strictly more than four characters: length 4 fails, length 5 passes.
        return name.length() > 4;
    }

    /**
     * The View parameter is not read; this overload only delegates to hideKeyboard().
     */
    public void hideKeyboard(View view) {
        //Remove current focus
        hideKeyboard();
    }


    public void hideKeyboard() {
        //Remove current focus
        View view = getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hide this damned keyboard
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void complete(Boolean complete) {
        // The "sent_suggestion" broadcast goes out before the screen closes; onBackPressed then
        // finishes and hides the keyboard. The complete flag is not read.
        Intent intent = new Intent("sent_suggestion");
        LocalBroadcastManager.getInstance(RSApplication.getInstance().getContext()).sendBroadcast(intent);
        progressBar.setVisibility(View.GONE);
        onBackPressed();
    }

    @Override
    public void onAPIErrorCallback(String error) {
        progressBar.setVisibility(View.GONE);
        // The error is shown in a cancelable dialog whose "Okay" button only dismisses it; the
        // typed name stays in place for a retry.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder1.setMessage(error);
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
