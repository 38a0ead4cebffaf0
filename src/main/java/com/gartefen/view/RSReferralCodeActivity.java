/*
 * Collects a five-character referral code from five single-character fields and submits it with
 * GarteFenAPI.applyReferralCode. Text watchers move focus from each field to the next, and the
 * fifth field's watcher submits on its own. pasteCode spreads clipboard text across the fields,
 * and redeemCode joins them into one string and checks its length. The response object wraps this
 * activity as its RSResponseReferralI listener, and both callbacks hide the progress bar and show
 * a dialog. Toolbar, status bar, navigation bar and button colours come from the application's
 * primary colours.
 */
package com.gartefen.view;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSReferral;
import com.gartefen.api.response.RSResponseReferral;
import com.gartefen.api.response.RSResponseReferralI;

public class RSReferralCodeActivity extends RSAppCompatActivity implements RSResponseReferralI {

    private RSResponseReferral callback;
    private ProgressBar progressBar;
    private int PICK_IMAGE_REQUEST = 1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit transition is set after the super call, and the keyboard is hidden so it does
        // not stay open over the previous screen.
        overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_right);
        hideKeyboard();
    }

    private EditText referralCode1;
    private EditText referralCode2;
    private EditText referralCode3;
    private EditText referralCode4;
    private EditText referralCode5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window mainWindow = this.getWindow();
        // From Lollipop on, the status bar takes the dark primary colour and the task description
        // gives the recents entry the application title, launcher icon and primary colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mainWindow.setStatusBarColor(RSApplication.getPrimaryColorDarkStd());
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    RSApplication.getApplicationTitle(),
                    bm,
                    RSApplication.getPrimaryColorStd());
            this.setTaskDescription(taskDesc);
        }

        // back and forward 'button' navbar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (RSApplication.getInstance().supportsLigthNavigation()) {
                getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        callback = new RSResponseReferral(this);

        setContentView(R.layout.rs_activity_referral_code);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Any exception while setting up the toolbar is swallowed, so the screen still opens
            // without the styled action bar.
            try {
                toolbar.setBackgroundColor(RSApplication.getPrimaryColorStd());
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle("Referral Code");
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Up navigation goes through onBackPressed, so it gets the same transition
                        // and keyboard hiding as the back key.
                        onBackPressed();
                    }
                });

            } catch (Exception ex) {

            }
        }

        LinearLayout background_view = (LinearLayout) this.findViewById(R.id.background_view);
        background_view.setBackgroundColor(RSApplication.getPrimaryColorStd());

        // The submit button gets an outline-only shape with rounded 8 px corners and a 2 px white
        // stroke, so the primary background shows through.
        GradientDrawable submitButtonPrimary = new GradientDrawable();
        submitButtonPrimary.setCornerRadius(8);
        submitButtonPrimary.setStroke (2, Color.WHITE);

        Button referral_btn = (Button) findViewById(R.id.redeem_btn);
        referral_btn.setTextColor(getResources().getColor(R.color.white));
        // setBackground exists only from Jelly Bean, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            referral_btn.setBackgroundDrawable(submitButtonPrimary);
        } else {
            referral_btn.setBackground(submitButtonPrimary);
        }

        Button paste_btn = (Button) findViewById(R.id.paste_btn);
        paste_btn.setTextColor(getResources().getColor(R.color.white));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // An empty GradientDrawable gives the paste button a background with no fill and no
            // stroke.
            paste_btn.setBackgroundDrawable(new GradientDrawable());
        } else {
            paste_btn.setBackground(new GradientDrawable());
        }

        referralCode1 = (EditText) findViewById(R.id.referral_code1);
        referralCode1.addTextChangedListener(new TextWatcher() {
            public void  onTextChanged(CharSequence s, int start, int before, int count){ }
            public void  beforeTextChanged(CharSequence s, int start,int count, int after){ }
            public void  afterTextChanged(Editable s){
                // Any text in a field moves focus to the next field. Clearing a field leaves focus
                // where it is, so the length check only fires when a character is entered.
                if(s.length() > 0) {
                    referralCode2.requestFocus();
                }
            }
        });

        referralCode2 = (EditText) findViewById(R.id.referral_code2);
        referralCode2.addTextChangedListener(new TextWatcher() {
            public void  onTextChanged(CharSequence s, int start, int before, int count){ }
            public void  beforeTextChanged(CharSequence s, int start,int count, int after){ }
            public void  afterTextChanged(Editable s){
                if(s.length() > 0) {
                    referralCode3.requestFocus();
                }
            }
        });

        referralCode3 = (EditText) findViewById(R.id.referral_code3);
        referralCode3.addTextChangedListener(new TextWatcher() {
            public void  onTextChanged(CharSequence s, int start, int before, int count){ }
            public void  beforeTextChanged(CharSequence s, int start,int count, int after){ }
            public void  afterTextChanged(Editable s){
                if(s.length() > 0) {
                    referralCode4.requestFocus();
                }
            }
        });

        referralCode4 = (EditText) findViewById(R.id.referral_code4);
        referralCode4.addTextChangedListener(new TextWatcher() {
            public void  onTextChanged(CharSequence s, int start, int before, int count){ }
            public void  beforeTextChanged(CharSequence s, int start,int count, int after){ }
            public void  afterTextChanged(Editable s){
                if(s.length() > 0) {
                    referralCode5.requestFocus();
                }
            }
        });

        referralCode5 = (EditText) findViewById(R.id.referral_code5);
        referralCode5.addTextChangedListener(new TextWatcher() {
            public void  onTextChanged(CharSequence s, int start, int before, int count){ }
            public void  beforeTextChanged(CharSequence s, int start,int count, int after){ }
            public void  afterTextChanged(Editable s){
                if(s.length() > 0) {
                    // Entering a character in the last field submits the code right away, with a
                    // null view, which redeemCode ignores.
                    redeemCode(null);
                }
            }
        });

        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the first field, with SHOW_IMPLICIT as
        // the request strength.
        imm.showSoftInput(referralCode1, InputMethodManager.SHOW_IMPLICIT);

        progressBar = (ProgressBar) findViewById(R.id.inital_load);
        try {
            // The spinner is tinted with the primary colour; a failure to tint is ignored and the
            // default colour stays.
            progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ex) { }

    }

    public void pasteCode(View v){
        String pasteCode = "";
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            ClipData data = clipboard.getPrimaryClip();
            // Only plain-text clips are read, and only the first item of the clip is used;
            // otherwise pasteCode stays empty.
            if (data != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                pasteCode = String.valueOf(data.getItemAt(0).getText());
            }
        }
        int i = 0;
        // All whitespace is removed, then characters go one per field in order. Each setText fires
        // that field's watcher, so focus follows along. For example, a clip of "AB 12C" becomes
        // "AB12C" and fills all five fields, and characters beyond the fifth fall past the switch
        // and are dropped.
        for (char c : pasteCode.trim().replaceAll("\\s+","").toCharArray()) {
            String s = Character.toString(c);
            switch (i) {
                case 0:
                    referralCode1.setText(s);
                    break;
                case 1:
                    referralCode2.setText(s);
                    break;
                case 2:
                    referralCode3.setText(s);
                    break;
                case 3:
                    referralCode4.setText(s);
                    break;
                case 4:
                    referralCode5.setText(s);
                    break;
            }
            i++;
        }
        // A clip that fills the last field has already been submitted by that field's watcher.
        if (i < 5) {
            redeemCode(v);
        }
    }

    public void redeemCode(View view) {
        // Reset errors.
        referralCode1.setError(null);

        // Join the five fields into one code.
        String code = referralCode1.getText().toString();
        code += referralCode2.getText().toString();
        code += referralCode3.getText().toString();
        code += referralCode4.getText().toString();
        code += referralCode5.getText().toString();

        // cancel starts false, so the length check is the only test. If it fails, focus goes to
        // the first field and no request is sent.
        boolean cancel = false;
        View focusView = null;

        if (!cancel && !isCodeValid(code)) {
            referralCode1.setError("Referral Code Required");
            focusView = referralCode1;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The progress bar stays visible until onReferralCallback or onAPIErrorCallback hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().applyReferralCode(code, callback);
            hideKeyboard();
        }
    }

    private boolean isCodeValid(String code) {
        // The code must be at least five characters long: "AB12C" passes and "AB12" fails.
        return code.length() > 4;
    }

    /**
     * Takes a View so it can serve as a click handler, and delegates to the no-argument version.
     */
    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Only hide the keyboard if a view has focus
        View view = this.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onReferralCallback(RSReferral referral) {
        progressBar.setVisibility(View.GONE);
        // The server's redeem title and message are shown in a cancelable dialog whose button only
        // closes it; the entered fields are left as they are.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(RSReferralCodeActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder1.setTitle(referral.redeemMessageTitle);
        builder1.setMessage(referral.redeemUserMessage);
        builder1.setCancelable(true);
        builder1.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public void onAPIErrorCallback(String error) {
        progressBar.setVisibility(View.GONE);
        // An API error shows only the error text, with no title, and leaves the fields as entered
        // so the user can correct them and submit again.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(RSReferralCodeActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder1.setMessage(error);
        builder1.setCancelable(true);
        builder1.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

}
