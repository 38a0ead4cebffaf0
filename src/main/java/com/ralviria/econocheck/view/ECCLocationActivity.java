package com.ralviria.econocheck.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralviria.api.EconocheckAPI;
import com.ralviria.api.response.ECCAPIResponseLocation;
import com.ralviria.api.response.ECCAPIResponseLocationI;
import com.ralviria.econocheck.R;

/**
 * ECCLocationActivity
 * Activity: Location
 * Lets the user enter a zipcode and distance to use instead of the current location,
 * or switch back to the current location.
 */

public class ECCLocationActivity extends AppCompatActivity implements ECCAPIResponseLocationI {

    private ECCAPIResponseLocation callback; // Generic callback for listeners

    private ProgressBar mProgressView; // This is the loading icon for the page

    /**
     * Set from the "class" extra in onCreate; it stays null if that name cannot be resolved.
     */
    private Class<?> clazz; // This is the activity to return to

    private TextView zipcode; // This is the edit text view for zipcode

    private TextView distance; // this is the edit text view for distance

    /*
     * Returns to the original activity
     */
    public void closeView() {
        Intent mainIntent = new Intent(ECCLocationActivity.this, clazz);
        startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /*
     * This controls what to do when the user hits "back" on the native phone
     */
    @Override
    public void onBackPressed() {
        // This makes sure the user goes back to the original activity
        Intent mainIntent = new Intent(ECCLocationActivity.this, clazz);
        startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /*
     * If the user cancels, we take them back to the original view
     */
    public void closeLocation(View view) {
        closeView();
    }

    /*
     * This is called when the user clicks the update zipcode button
     */
    public void updateLocation(View view) {
        zipcode.setError(null);
        distance.setError(null);

        // Store values at the time of the update attempt.
        String zipcodeS = zipcode.getText().toString();
        String distanceS = distance.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The !cancel guards mean only the first failing check sets an error and takes focus.
        if (!cancel && TextUtils.isEmpty(zipcodeS)) {
            zipcode.setError(getString(R.string.error_field_required));
            focusView = zipcode;
            cancel = true;
        }

        // Only the length is checked, exactly five characters; the content is not checked here.
        if (!cancel && zipcodeS.length() != 5) {
            zipcode.setError("Valid Zipcode is required");
            focusView = zipcode;
            cancel = true;
        }

        if (!cancel && TextUtils.isEmpty(distanceS)) {
            distance.setError(getString(R.string.error_field_required));
            focusView = distance;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the lookup and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            // The result arrives in onLocationCallback or onAPIErrorCallback. The progress bar
            // stays visible until one of them runs.
            EconocheckAPI.getInstance().getZipcodeLocation(zipcodeS, callback);
        }

    }

    public void useCurrentLocation(View view) {
        // Clears the zipcode so the stored device location is used again, then returns.
        ECCApplication.getCurrentUser().resetZipcodeLocation();
        closeView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        // The caller must pass the activity class name as the "class" extra. A launch with no
        // extras throws here.
        String classname = getIntent().getExtras().getString("class");
        try {
            clazz = Class.forName(classname);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        callback = new ECCAPIResponseLocation(this);

        mProgressView = (ProgressBar) findViewById(R.id.web_view_loading);

        // Set up the location form.
        zipcode = (TextView) findViewById(R.id.location_zip);
        distance = (TextView) findViewById(R.id.location_miles);
        distance.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The editor action on the distance field submits the form just like the update
                // button. The view argument is not read, so null is passed.
                if (textView == distance) {
                    updateLocation(null);
                    return true;
                }
                return false;
            }
        });


        // Fields are pre-filled only when a zipcode is active; otherwise they start empty.
        if(ECCApplication.getCurrentUser().usingZipcode()) {
            zipcode.setText(ECCApplication.getCurrentUser().zipcode);
            distance.setText(ECCApplication.getCurrentUser().distance);
        }

        mProgressView.setVisibility(View.GONE);

        // Hide the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onLocationCallback(Double latitude, Double longitude) {
        // The fields are read when the result arrives, not when the lookup was sent.
        String zipcodeS = zipcode.getText().toString();
        String distanceS = distance.getText().toString();
        ECCApplication.getCurrentUser().setZipcodeLocation(zipcodeS, distanceS, latitude, longitude);
        mProgressView.setVisibility(View.GONE);
        closeView();
    }

    @Override
    public void onAPIErrorCallback(String error) {
        mProgressView.setVisibility(View.GONE);
        AlertDialog alertDialog = new AlertDialog.Builder(ECCLocationActivity.this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(error);
        // The button only dismisses the dialog, leaving the form open for another attempt.
        alertDialog.setButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alertDialog.show();
    }

}
