/*
 * Lets the user pick one of three moods for the store passed in the intent, type a message and
 * send both to the server. onCreate styles the screen and selects the middle mood. The three
 * setMood handlers change the background, bold the chosen label and store 1, 2 or 3 in
 * currentMood. askForHelp sends the message and that code through the API. The shared callback
 * then leads to complete on success, which broadcasts and leaves the screen, or to
 * onAPIErrorCallback, which shows the error and stays.
 */
package com.gartefen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

public class RSMoodAddActivity extends RSBaseActivity implements RSResponseVoidI {

    /**
     * Read from the "store" extra; its name titles the toolbar and its id goes out with the
     * message in askForHelp.
     */
    private RSStore store;

    /**
     * Text box whose content is sent as the message in askForHelp; it takes focus when the screen
     * opens.
     */
    private EditText referralCode;

    private ProgressBar progressBar;

    /**
     * Made once in onCreate with this activity, so each send's result comes back to complete or
     * onAPIErrorCallback here.
     */
    private RSResponseVoid callback;

    private LinearLayout moodBackground;

    private TextView moodLabelBad;

    private TextView moodLabelGood;

    private TextView moodLabelGreat;

    /**
     * Mood code sent with the message: 1 from setMoodMad, 2 from setMoodGood, 3 from setMoodGreat;
     * onCreate starts it at 2.
     */
    private int currentMood;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Close the soft keyboard when leaving, so it is not left open; a successful send also
        // ends up here through complete.
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = new RSResponseVoid(this);

        setContentView(R.layout.rs_activity_mood_add);

        // The "store" extra is required, since store.storeName is read right below and
        // store.storeId in askForHelp.
        store = getIntent().getParcelableExtra("store");

        // set-up toolbar
        setupToolbar(store.storeName);

        // setup referral code
        referralCode = (EditText)findViewById(R.id.referral_code);
        referralCode.requestFocus();

        // setup progress bar
        progressBar = (ProgressBar) findViewById(R.id.inital_load);
        // Tinting the spinner is best effort; any failure keeps the default look and the screen
        // goes on loading.
        try {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        }
        catch (Exception ex) {
            // do nothing..
        }

        // mood color
        moodBackground = (LinearLayout)findViewById(R.id.mood_background);
        moodLabelBad = (TextView)findViewById(R.id.mood_text_bad);
        moodLabelGood = (TextView)findViewById(R.id.mood_text_good);
        moodLabelGreat = (TextView)findViewById(R.id.mood_text_great);


        // setup send button (look)
        FrameLayout buttonContainer = (FrameLayout)findViewById(R.id.sendButtonContainer);
        // Lift the button container 24 pixels so it casts a shadow over the content.
        ViewCompat.setElevation(buttonContainer, 24);

        Button sendButton = (Button)findViewById(R.id.sendButton);

        // Outline-only background: 4 pixel corners and a 2 pixel border in the primary colour,
        // with no fill set.
        GradientDrawable submitButtonPrimary = new GradientDrawable();
        submitButtonPrimary.setCornerRadius(4);
        submitButtonPrimary.setStroke(2, RSApplication.getPrimaryColorStd());

        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendButton.setBackgroundDrawable(submitButtonPrimary);
        }
        else {
            sendButton.setBackground(submitButtonPrimary);
        }

        sendButton.setTextColor(RSApplication.getPrimaryColorStd());

        // Start with the middle mood chosen; the View argument is not read, so null is fine here.
        setMoodGood(null);
    }

    /**
     * Each mood handler sets one background colour and one code, bolds its own label and sets the
     * other two back to normal, so exactly one label is bold.
     */
    public void setMoodMad(View v) {
        moodBackground.setBackgroundColor(0xFFF44336);
        currentMood = 1;

        moodLabelBad.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        moodLabelGood.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moodLabelGreat.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public void setMoodGood(View v) {
        moodBackground.setBackgroundColor(0xFF0091EA);
        currentMood = 2;

        moodLabelBad.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moodLabelGood.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        moodLabelGreat.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public void setMoodGreat(View v) {
        moodBackground.setBackgroundColor(0xFF43A047);
        currentMood = 3;

        moodLabelBad.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moodLabelGood.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        moodLabelGreat.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
    }

    public void askForHelp(View v) {
        // The typed text is sent as it is, an empty string included.
        String message = referralCode.getText().toString();

        // The spinner stays until complete or onAPIErrorCallback hides it.
        progressBar.setVisibility(ProgressBar.VISIBLE);

        // The mood goes out as text, so code 3 is sent as "3".
        GarteFenAPI.getInstance().messageRecordMood(store.storeId,
                message,
                Integer.toString(currentMood),
                callback);

        // The keyboard is closed right after the call is made, before any reply arrives.
        hideKeyboard();
    }

    // Hide Keyboard
    public void hideKeyboard() {
        // Hiding needs the focused view's window token; with no focused view there is nothing to
        // hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void complete(Boolean complete) {
        // broadcast that the sentiment was updated
        Intent intent = new Intent("update_sentiment");
        // A local broadcast so parts of the app listening for "update_sentiment" can refresh after
        // a mood is recorded.
        LocalBroadcastManager.getInstance(RSApplication.getInstance().getContext()).sendBroadcast(intent);

        progressBar.setVisibility(ProgressBar.GONE);
        onBackPressed();

        // The toast uses the app's toast activity rather than this one, which is being left.
        RSApplication.getInstance().toastSuccess(
                RSApplication.getInstance().getToastActivity(),
                "Message sent - thanks!");
    }

    @Override
    public void onAPIErrorCallback(String error) {
        // On failure the screen stays open and the typed message is kept, so the user can send
        // again.
        progressBar.setVisibility(ProgressBar.GONE);

        android.support.v7.app.AlertDialog.Builder builder1 =
                new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder1.setMessage(error);
        builder1.setCancelable(true);

        // The single button only cancels the dialog; being cancelable, it also closes on back.
        builder1.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.support.v7.app.AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
