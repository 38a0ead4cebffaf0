/*
 * Shows one entertainment deal. The screen starts from the copy passed in the "deal" intent extra,
 * asks EconocheckAPI for the full detail, then fills the views, places the merchant on a Google
 * map, and picks what the redeem button does from the redemption method. ECCAPIResponseDeals
 * delivers the detail to onCategoryDealDetailCallback, and ECCAPIResponseLocation delivers server
 * geocoding to onLocationCallback. The map and a location can arrive in either order, so addMark
 * and onMapReady share googleMap and pendingMark and place the marker when the second one arrives.
 * _deal is shared by addMark, setupMapWithDeal, redeemDeal and openRedeem.
 */
package com.ralviria.econocheck.view.deals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralviria.api.EconocheckAPI;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCEntertainmentView;
import com.ralviria.api.model.ECCRedeemView;
import com.ralviria.api.response.ECCAPIResponseDeals;
import com.ralviria.api.response.ECCAPIResponseDealsI;
import com.ralviria.api.response.ECCAPIResponseLocation;
import com.ralviria.api.response.ECCAPIResponseLocationI;
import com.ralviria.econocheck.R;
import com.gartefen.api.RSNetworkImageView;
import com.ralviria.econocheck.view.ECCApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DealsDetailActivity extends AppCompatActivity implements OnMapReadyCallback, ECCAPIResponseLocationI, ECCAPIResponseDealsI {

    /**
     * Null until onMapReady stores the map; addMark checks this to decide whether to draw now or
     * defer.
     */
    private GoogleMap googleMap;
    /**
     * Only the most recent early location is kept, so a later call before the map is ready
     * overwrites an earlier one.
     */
    private LatLng pendingMark;

    /**
     * Zoom 16 frames a street-level view around the marker. The marker title comes from the
     * current _deal. Before the map is ready, the position is kept for onMapReady.
     */
    public void addMark(Double latitude, Double longitude) {
        LatLng latlng = new LatLng(latitude, longitude);
        if (googleMap == null) {
            pendingMark = latlng;
            return;
        }
        // The title is read from _deal when the marker is drawn, which is after the detail
        // callback has replaced it with the server copy.
        googleMap.addMarker(new MarkerOptions().position(latlng).title(_deal.entertainmentTitle));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
    }

    @Override
    public void onLocationCallback(Double latitude, Double longitude) {
        // Reached only when the device geocoder gave no result and the server was asked via
        // getManualLocation.
        addMark(latitude, longitude);
    }

    @Override
    public void onAPIErrorCallback(String errorMessage) {
        // Errors from either callback wrapper only show a short toast, and the spinner and hidden
        // detail view are left as they are.
        Toast.makeText(ECCApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the transition override then replaces its
        // closing animation.
        super.onBackPressed();

        overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_right);
    }

    /**
     * Kept so addMark can place the marker later; a marker asked for before now is placed here.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (pendingMark != null) {
            addMark(pendingMark.latitude, pendingMark.longitude);
        }
    }

    public void setupMapWithDeal() {
        // The query joins title, street, city and zip, for example "Pizza Place 12 Main St
        // Springfield, 12345".
        String location = _deal.entertainmentTitle + " " + _deal.address + " " + _deal.city + ", " + _deal.zip;
        Geocoder fwdGeocoder = new Geocoder(ECCApplication.getAppContext(), Locale.getDefault());
        // When the platform has no geocoder the device lookup is skipped and the server lookup
        // below is used.
        Boolean isGeocoderActive = Geocoder.isPresent();
        try {
            if (isGeocoderActive) {
                // At most one result is requested, and only that first match is used.
                List<Address> locList = fwdGeocoder.getFromLocationName(location, 1);
                if (locList.size() > 0) {
                    Address loc = locList.get(0);
                    addMark(loc.getLatitude(), loc.getLongitude());
                    // Returning here means the server lookup runs only when the device finds
                    // nothing, is absent or throws.
                    return;
                }
            }
        } catch (IOException e) {
            // An IOException from the geocoder is logged and control falls through to the server
            // lookup.
            e.printStackTrace();
        }
        // The server answers later through onLocationCallback, which goes to addMark.
        EconocheckAPI.getInstance().getManualLocation(location, callback);
    }

    /**
     * Starts as the intent copy and is replaced by the server copy in
     * onCategoryDealDetailCallback.
     */
    private ECCEntertainmentView _deal;

    private ECCAPIResponseLocation callback;
    private ECCAPIResponseDeals callbackDeals;

    private LinearLayout dealView;
    private RSNetworkImageView providerLogo;
    private TextView providerName;
    private TextView dealReminder;
    private ImageView dealPremium;
    private TextView dealTitle;
    private LinearLayout redeemButtonReminder;
    private Button redeemButton;
    private TextView dealLimitation;
    private RSNetworkImageView dealLogo;
    private TextView merchantTitle;
    private TextView merchantStreet;
    private TextView merchantLocation;
    private ProgressBar dealLoading;

    /**
     * Used for both the client logo and the deal logo, so both images share one cache.
     */
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deals_deal_detail);

        callback = new ECCAPIResponseLocation(this);
        callbackDeals = new ECCAPIResponseDeals(this);

        // The "deal" key must match the one used by whoever starts this activity; openRedeem
        // passes the deal on under the same key.
        _deal = getIntent().getParcelableExtra("deal");

        // Each instance gets its own bitmap cache on the app's shared request queue.
        RSBitmapCache imgCache = new RSBitmapCache();
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imgCache);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
        // The map arrives later in onMapReady, possibly before or after the deal's location.
        mapFragment.getMapAsync(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setSupportActionBar(toolbar);
        // The toolbar title comes from the intent copy and is not updated when the detail arrives.
        getSupportActionBar().setTitle(_deal.entertainmentTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dealView = (LinearLayout) findViewById(R.id.deal_view);
        providerName = (TextView) findViewById(R.id.provider_name);
        providerLogo = (RSNetworkImageView) findViewById(R.id.provider_logo);
        dealReminder = (TextView) findViewById(R.id.deal_reminder);
        dealPremium = (ImageView) findViewById(R.id.deal_premium);
        dealTitle = (TextView) findViewById(R.id.deal_title);
        redeemButtonReminder = (LinearLayout) findViewById(R.id.redeem_button_reminder);
        redeemButton = (Button) findViewById(R.id.redeem_button);
        dealLimitation = (TextView) findViewById(R.id.deal_limitation);
        dealLogo = (RSNetworkImageView) findViewById(R.id.deal_logo);
        merchantTitle = (TextView) findViewById(R.id.merchant_title);
        merchantStreet = (TextView) findViewById(R.id.merchant_street);
        merchantLocation = (TextView) findViewById(R.id.merchant_location);
        dealLoading = (ProgressBar) findViewById(R.id.deal_loading);
        ImageView redemptionMethodImg = (ImageView) findViewById(R.id.redemption_method);

        // These labels come from the intent copy and are replaced in the detail callback; for any
        // other method the button keeps its layout text and no icon is set.
        if (_deal.redemptionMethod.equalsIgnoreCase("CLICK")) {
            redemptionMethodImg.setImageResource(R.drawable.click);
            redeemButton.setText("Visit Website to Redeem");
        } else if (_deal.redemptionMethod.equalsIgnoreCase("PRINT")) {
            redemptionMethodImg.setImageResource(R.drawable.print);
            redeemButton.setText(R.string.redeem_print_button);
        } else if (_deal.redemptionMethod.equalsIgnoreCase("MOBILE")) {
            redemptionMethodImg.setImageResource(R.drawable.mobile);
            redeemButton.setText("Redeem Now");
        }

        // The detail stays hidden behind the spinner until onCategoryDealDetailCallback fills and
        // reveals it.
        dealView.setVisibility(View.GONE);
        dealLoading.setVisibility(View.VISIBLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The detail is requested with these four fields from the intent copy, and the answer goes
        // to onCategoryDealDetailCallback.
        EconocheckAPI.getInstance().getEntertainmentDealDetail(
                _deal.discountID,
                _deal.redemptionMethod,
                _deal.edition,
                _deal.frequencyValue,
                callbackDeals
        );
    }

    public void redeemDeal(View view) {
        if (_deal.redemptionMethod.equalsIgnoreCase("CLICK")) {
            if (_deal.website != null && !_deal.website.isEmpty()) {
                if (!_deal.website.contains("http://") && !_deal.website.contains("https://")) {
                    _deal.website = "http://" + _deal.website;
                }
            } else {
                _deal.website = getString(R.string.redeem_print_url);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_deal.website));
            startActivity(browserIntent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        } else if (_deal.redemptionMethod.equalsIgnoreCase("PRINT")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.redeem_print_url)));
            startActivity(browserIntent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("Ready to Redeem?");
            alertDialogBuilder.setMessage("You are about to redeem this coupon. Is the merchant ready? If so, tap \"Redeem Now\" and show the next screen to the merchant");
            alertDialogBuilder.setPositiveButton("Redeem Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    openRedeem();
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) { }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public void openRedeem() {
        Intent mainIntent = new Intent(this, DealsRedeemActivity.class);
        // Passes whatever _deal holds now, which is the server copy once the detail has loaded.
        mainIntent.putExtra("deal", _deal);
        startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCategoryDealsCallback(ArrayList<ECCEntertainmentView> deals) { }

    @Override
    public void onCategoryDealDetailCallback(ECCEntertainmentView deal) {
        // Both are hidden first and at most one is shown again, with the logo preferred over the
        // name.
        providerLogo.setVisibility(View.GONE);
        providerName.setVisibility(View.GONE);

        // Client branding and the announcement come from the app-wide current message view, not
        // from the deal.
        String tempClientLogo = ECCApplication.getCurrentMessageView().clientLogo;
        String tempClientName = ECCApplication.getCurrentMessageView().clientName;

        if (tempClientLogo != null && !tempClientLogo.isEmpty()) {
            providerLogo.setImageUrl(tempClientLogo, imageLoader);
            providerLogo.setVisibility(View.VISIBLE);
        } else if (tempClientName != null && !tempClientName.isEmpty()) {
            providerName.setText(tempClientName);
            providerName.setVisibility(View.VISIBLE);
        }

        String announcementMessage = ECCApplication.getCurrentMessageView().announcementMessage;

        if (announcementMessage != null && !announcementMessage.isEmpty()) {
            dealReminder.setText(announcementMessage);
        } else {
            dealReminder.setVisibility(View.GONE);
        }

        // The premium badge and redeem controls are only ever hidden here, never reshown, because
        // the screen loads a single deal.
        if (!deal.premium) {
            dealPremium.setVisibility(View.GONE);
        }
        dealTitle.setText(deal.offerText);

        if (!deal.redeemable){
            redeemButton.setVisibility(View.GONE);
            redeemButtonReminder.setVisibility(View.GONE);
        }

        if (deal.qualifier != null && !deal.qualifier.isEmpty()) {
            dealLimitation.setText(deal.qualifier);
        } else {
            dealLimitation.setVisibility(View.GONE);
        }

        // Unlike onCreate, any method other than CLICK or PRINT gets "Redeem Now" here.
        if (deal.redemptionMethod.equalsIgnoreCase("CLICK")) {
            redeemButton.setText("Visit Website to Redeem");
        } else if (deal.redemptionMethod.equalsIgnoreCase("PRINT")) {
            redeemButton.setText(getString(R.string.redeem_print_button));
        } else {
            redeemButton.setText("Redeem Now");
        }

        dealLogo.setImageUrl(deal.logoLink, imageLoader);
        merchantTitle.setText(deal.entertainmentTitle);
        merchantStreet.setText(deal.address);
        // Gives for example "Springfield IL, 12345".
        merchantLocation.setText(deal.city + " " + deal.state + ", " + deal.zip);

        // From here on, the full detail replaces the intent copy, so the map, redeemDeal and
        // openRedeem use the server data.
        _deal = deal;

        setupMapWithDeal();

        // The detail is revealed only after every field is set and the map lookup has started.
        dealView.setVisibility(View.VISIBLE);
        dealLoading.setVisibility(View.GONE);
    }

    @Override
    public void onCategoryDealRedeemCallback(ECCRedeemView deal) { }

    @Override
    public void onAPIActionCallback(ECCActionView action) {

    }
}
