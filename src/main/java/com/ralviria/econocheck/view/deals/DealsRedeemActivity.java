/*
 * Takes the deal from the intent, shows its title at once and asks the server to redeem it by
 * discount id. The redeem callback hides the spinner and fills in the logo, barcode, offer, code,
 * expiry and hotline. ACTION and error replies both end in the same dialog, and the list and
 * detail callbacks of the shared interface do nothing here.
 */
package com.ralviria.econocheck.view.deals;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.view.RSBaseActivity;
import com.ralviria.api.EconocheckAPI;
import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCEntertainmentView;
import com.ralviria.api.model.ECCRedeemView;
import com.ralviria.api.response.ECCAPIResponseDeals;
import com.ralviria.api.response.ECCAPIResponseDealsI;
import com.ralviria.econocheck.R;

import java.util.ArrayList;

/**
 * Redeems a deal (extra "deal") and shows what the merchant checks: the code and its barcode, the
 * merchant, and when it expires.
 */
public class DealsRedeemActivity extends RSBaseActivity implements ECCAPIResponseDealsI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deals_redeem);

        setupToolbar("Redeem");

        // A missing "deal" extra fails on the next line.
        ECCEntertainmentView deal = getIntent().getParcelableExtra("deal");
        ((TextView) findViewById(R.id.redeem_title)).setText(deal.entertainmentTitle);
        // Runs on every creation of the activity, including one after a configuration change, and
        // each run sends its own redeem POST.
        EconocheckAPI.getInstance().redeemDeal(deal.discountID, new ECCAPIResponseDeals(this));
    }

    @Override
    public void onCategoryDealRedeemCallback(ECCRedeemView redeemed) {
        findViewById(R.id.redeem_loading).setVisibility(View.GONE);
        // One loader, built on GarteFenAPI's request queue, serves both images.
        ImageLoader imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), new RSBitmapCache());
        ((RSNetworkImageView) findViewById(R.id.redeem_merchant_logo)).setImageUrl(redeemed.merchantLogo, imageLoader);
        ((RSNetworkImageView) findViewById(R.id.redeem_barcode)).setImageUrl(redeemed.barcodeLink, imageLoader);
        ((TextView) findViewById(R.id.redeem_offer)).setText(redeemed.couponTitle);
        ((TextView) findViewById(R.id.redeem_code)).setText(redeemed.promotCode);
        ((TextView) findViewById(R.id.redeem_expires)).setText("Expires " + redeemed.expires);
        ((TextView) findViewById(R.id.redeem_hotline)).setText(redeemed.merchantHotline);
    }

    @Override
    public void onAPIActionCallback(ECCActionView action) {
        // The ACTION message is shown exactly as an error would be.
        onAPIErrorCallback(action.userMessage);
    }

    @Override
    public void onAPIErrorCallback(String error) {
        ((ProgressBar) findViewById(R.id.redeem_loading)).setVisibility(View.GONE);
        new AlertDialog.Builder(this).setTitle("Error").setMessage(error).setPositiveButton("Okay", null).show();
    }

    @Override
    public void onCategoryDealsCallback(ArrayList<ECCEntertainmentView> deals) {
    }

    @Override
    public void onCategoryDealDetailCallback(ECCEntertainmentView deal) {
    }
}
