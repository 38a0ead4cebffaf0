/*
 * Shows a read-only list of store hours taken from the "hours" intent extra, passing them to an
 * RSAdapter bound to a vertical RecyclerView.
 */
package com.gartefen.view;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.model.RSStoreHours;

import java.util.ArrayList;

public class RSStoreHoursActivity extends RSBaseActivity {

    // adapter vars
    private RSAdapter adapter;
    private RecyclerView mListView;
    private ArrayList<RSStoreHours> hours;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_activity_store_hours);

        // The launching intent must supply "hours" as a parcelable ArrayList.
        hours = getIntent().getParcelableArrayListExtra("hours");

        setupToolbar("Merchant Hours");

        // The adapter and layout manager get the application context rather than this activity.
        adapter = new RSAdapter(getApplicationContext());
        mListView = (RecyclerView) findViewById(R.id.storeHourList);

        mListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);
        // Data is added after the adapter is attached, and requestLayout then asks the list to lay
        // out again.
        adapter.addData(hours);

        mListView.requestLayout();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
