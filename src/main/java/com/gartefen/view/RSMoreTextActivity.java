/*
 * Shows a long text from the "moreDescription" extra under a toolbar titled from "moreTitle", both
 * read once from the starting intent.
 */
package com.gartefen.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gartefen.R;

public class RSMoreTextActivity extends RSBaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rs_activity_more_text);

        Intent intent = getIntent();

        String moreTitle = intent.getStringExtra("moreTitle");
        String moreText = intent.getStringExtra("moreDescription");

        TextView more_text = (TextView)findViewById(R.id.more_text);

        more_text.setText(moreText);


        // toolbar
        setupToolbar(moreTitle);
    }
}
