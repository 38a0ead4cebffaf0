/*
 * Shows one provider passed in the intent, with its office as both the toolbar title and the
 * heading.
 */
package com.ralviria.econocheck.view.health;

import android.os.Bundle;
import android.widget.TextView;

import com.gartefen.view.RSBaseActivity;
import com.ralviria.api.model.ECCProvider;
import com.ralviria.econocheck.R;

/**
 * One health provider (extra "provider"): the office, the doctor and specialty, the address, the
 * phone and how far it is.
 */
public class HealthProviderDetailActivity extends RSBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_provider_detail);

        // Read before any text is set, so a missing extra fails at setupToolbar.
        ECCProvider provider = getIntent().getParcelableExtra("provider");
        // The fields below are joined as text: city "Springfield", state "IL" and zipcode "62701"
        // give "Springfield, IL 62701", and miles of 2.4 gives "2.4 mi."; a null field shows as
        // "null".
        setupToolbar(provider.office);

        ((TextView) findViewById(R.id.provider_name)).setText(provider.office);
        ((TextView) findViewById(R.id.provider_doctor)).setText(provider.doctor + ", " + provider.specialty);
        ((TextView) findViewById(R.id.provider_street)).setText(provider.address);
        ((TextView) findViewById(R.id.provider_address)).setText(provider.city + ", " + provider.state + " " + provider.zipcode);
        ((TextView) findViewById(R.id.provider_phone)).setText(provider.phone);
        ((TextView) findViewById(R.id.provider_distance)).setText(provider.miles + " mi.");
        ((TextView) findViewById(R.id.provider_description)).setText(provider.descriptionText);
    }
}
