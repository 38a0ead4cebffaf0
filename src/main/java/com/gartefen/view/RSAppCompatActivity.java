package com.gartefen.view;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the toolkit's screens.
 */
public class RSAppCompatActivity extends AppCompatActivity {
}
