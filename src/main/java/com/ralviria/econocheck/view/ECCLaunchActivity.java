package com.ralviria.econocheck.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the screen that the stored user calls for (the main menu, or sign-in) and
 * closes.
 */
public class ECCLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ECCApplication.generateNextView()));
        finish();
    }
}
