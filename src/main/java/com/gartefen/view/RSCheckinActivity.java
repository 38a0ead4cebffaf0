/*
 * Checks the user into the store passed in the intent and shows the server's answer title and
 * message. onCreate sends a direct location checkin for the store id. completeCheckin receives the
 * RSCheckin, sends local broadcasts about rewards, fills in the texts and decides whether the
 * QR-code button shows. The button opens RSQRCodeActivity. On each resume, a QR code stored on
 * RSApplication triggers a QR checkin for the same store through the same callback, and the stored
 * code is then cleared. Errors hide the progress bar and show a dismissable alert dialog.
 */
package com.gartefen.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;

import java.util.ArrayList;

/**
 A checkin occurs either when a user checks into a store directly, or by scanning a QR code on premises.
 The response of the checkin might result in a new reward.
 */
public class RSCheckinActivity extends RSBaseActivity implements RSResponseStoreI {

    /**
     * One callback serves both the direct checkin and the QR-code checkin, so both results arrive
     * in completeCheckin or onAPIErrorCallback.
     */
    private RSResponseStore callback;
    private RSStore store;
    private Button qrCodeButton;
    private ProgressBar progressBar;
    private int PICK_IMAGE_REQUEST = 1;
    private TextView checkinTitle;
    private TextView checkinMessage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //change the navigation bar color and icons if supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (RSApplication.getInstance().supportsLigthNavigation()) {

                this.getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());

                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(0);
            }
        }

        //retrieve the RSStore information from the intent
        store = (RSStore) getIntent().getParcelableExtra("store");

        //API callbacks
        callback = new RSResponseStore(this);

        // The layout is set before any findViewById call below, which would otherwise return null.
        setContentView(R.layout.rs_activity_checkin);

        checkinTitle = (TextView)findViewById(R.id.checkin_title);
        checkinMessage = (TextView)findViewById(R.id.checkin_message);

        //create the toolbar
        setupToolbar(null);

        //setup the progressbar
        progressBar = (ProgressBar) findViewById(R.id.inital_load);
        try {

            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
        }
        // The spinner is visible from the start and is hidden only by completeCheckin or
        // onAPIErrorCallback.
        progressBar.setVisibility(View.VISIBLE);


        //customized button
        GradientDrawable submitButtonPrimary = new GradientDrawable();
        submitButtonPrimary.setColor(RSApplication.getPrimaryColorDarkStd());
        // The corner radius and the 2-pixel white stroke are in pixels, not dp.
        submitButtonPrimary.setCornerRadius(8);
        submitButtonPrimary.setStroke(2, Color.WHITE);


        //setup the qr code button
        qrCodeButton = (Button) findViewById(R.id.checkin_button);
        qrCodeButton.setTextColor(getResources().getColor(R.color.white));
        // The button stays hidden until a checkin result decides whether a QR checkin is still
        // possible.
        qrCodeButton.setVisibility(View.GONE);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            qrCodeButton.setBackgroundDrawable(submitButtonPrimary);
        } else {

            qrCodeButton.setBackground(submitButtonPrimary);
        }
        qrCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

              scanQRCode(v);
            }
        });

        FrameLayout background = (FrameLayout) findViewById(R.id.background_view);
        background.setBackgroundColor(RSApplication.getPrimaryColorStd());

        // This is the direct checkin that runs when the screen opens; the QR path is handled in
        // onResume.
        GarteFenAPI.getInstance().locationCheckin(store.storeId, callback);
    }

    public void completeCheckin(RSCheckin checkin) {

        // Both broadcasts can fire for one checkin. They go through LocalBroadcastManager, so only
        // receivers registered in this app's process get them.
        if (checkin.canRedeem) {

            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_rewards"));
        }
        if (checkin.hasNewReward) {

            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("new_reward"));
        }

        checkinTitle.setText(checkin.answerTitle);
        checkinMessage.setText(checkin.answerMessage);

        // Example: canRedeem false and hasCheckedInToday false shows the button; if either is
        // true, it is hidden.
        if (!checkin.canRedeem && !checkin.hasCheckedInToday) {

            this.qrCodeButton.setVisibility(View.VISIBLE);
        } else {

            this.qrCodeButton.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
    }

    public void onAPIErrorCallback(String message) {

        progressBar.setVisibility(View.GONE);

        // The dialog can be cancelled, so Back or a tap outside closes it as well as the "Okay"
        // button.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder1.setMessage(message);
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

    public void scanQRCode(View view) {

        Intent intent = new Intent(this, RSQRCodeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    /**
     * onResume also runs right after onCreate; if a code is already stored then, a QR checkin is
     * sent as well as the direct one.
     */
    public void onResume() {

        super.onResume();

        String currentQRCode = RSApplication.getInstance().getQRCode();

        if (currentQRCode != null) {

            progressBar.setVisibility(View.VISIBLE);
            // The spinner is shown again because a second result will come back through
            // completeCheckin.
            GarteFenAPI.getInstance().locationQRCodeCheckin(store.storeId, currentQRCode, callback);
        }

        // The code is cleared on every resume, so a scanned code drives at most one request and is
        // not resent on later resumes.
        RSApplication.getInstance().setQRCode(null);
    }

    /**
     * Store list results are not expected on this screen and are ignored.
     */
    public void onStoreCallback(ArrayList<RSStore> rsStoreList) {

    }

    //unused callbacks
    public void optInSuccess() {}
    public void optOutSuccess() {}
    public void onStoreDetailCallback(RSStore rsStore) {}
    public void onStoreExpandedDetailCallback(RSStoreExpanded rsStore) {}
}
