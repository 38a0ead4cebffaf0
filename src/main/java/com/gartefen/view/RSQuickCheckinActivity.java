/*
 * Runs a camera scan of a check-in code and opens whatever the server links to that code. onCreate
 * clears the application's stored QR code, sets up the scanner view for one decode and forwards
 * lifecycle and saved state to the CaptureManager. When a code is read, the BarcodeCallback stops
 * the camera, shows the loading overlay and sends the code text to GarteFenAPI.scanToCheckin with
 * the search response object. That object is built around this activity as its RSResponseSearchI
 * listener, so the result arrives in onSearchCallback and errors in onAPIErrorCallback.
 * onSearchCallback closes this screen and opens the first matching store, coupon, event,
 * advertisement, message or link, or shows a check-in toast.
 */
package com.gartefen.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSAdvertisement;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.api.response.RSResponseSearch;
import com.gartefen.api.response.RSResponseSearchI;

import java.util.List;

public class RSQuickCheckinActivity extends RSBaseActivity  implements RSResponseSearchI, RSResponseMetricI {

    private CaptureManager capture;
    private BeepManager beepManager;
    private DecoratedBarcodeView barcodeScannerView;
    private RSResponseSearch callbackSearch;
    private RSResponseMetric callbackMetric;
    private FrameLayout codeLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // black nav bar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, a black navigation bar is set only when the application
            // reports light-navigation support; resetting system UI visibility to 0 drops any
            // light-bar flag.
            if (RSApplication.getInstance().supportsLigthNavigation()) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        // The stored QR code is reset to null before every scan, so a value from an earlier scan
        // is not left behind.
        RSApplication.getInstance().setQRCode(null);
        setContentView(R.layout.rs_activity_qr_code);
        setupToolbar("Scan Check-In code");

        callbackSearch = new RSResponseSearch(this);
        callbackMetric = new RSResponseMetric(this);
        codeLoading = (FrameLayout) findViewById(R.id.codeLoading);
        codeLoading.setBackgroundColor(RSApplication.getPrimaryColorStd());

        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setStatusText("");
        // The callback field is assigned by its initializer, which runs before onCreate, so it is
        // already set here; decodeSingle delivers only one result per call.
        barcodeScannerView.decodeSingle(callback);
        capture = new CaptureManager(this, barcodeScannerView);
        // CaptureManager applies scan options from the launching intent and restores its state
        // from savedInstanceState; the resume, pause, destroy and save overrides below forward to
        // it so the camera follows the activity lifecycle.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    private BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {
            // The scanner is paused first so the camera stops decoding while the request is in
            // flight; the beep, the overlay and the hidden camera view then show that the scan was
            // taken.
            barcodeScannerView.pause();
            beepManager.playBeepSoundAndVibrate();
            codeLoading.setVisibility(View.VISIBLE);
            barcodeScannerView.setVisibility(View.GONE);
            GarteFenAPI.getInstance().scanToCheckin(result.getText(), callbackSearch);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key event first; only keys it does not consume fall through to
        // the default activity handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSearchCallback(RSStackedView mobile) {
        // This scanner screen is closed before anything is opened, so the back button from the
        // opened screen does not return to the camera.
        this.onBackPressed();

        // The branches are tried in a fixed order and only the first non-empty one runs. Only
        // element 0 of each list is used. For example, a response with one coupon and a check-in
        // opens the coupon detail, and no check-in toast is shown.
        if (mobile.stores.size() > 0) {
            RSStore store = mobile.stores.get(0);
            if (store.storeIsLocal) {
                Intent intent = new Intent(this, RSStoreExpandedActivity.class);
                intent.putExtra("store", store);
                if (mobile.checkin != null)
                    intent.putExtra("checkin", mobile.checkin);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            } else {
                Intent intent = new Intent(this, RSStoreActivity.class);
                intent.putExtra("store", store);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
            }
        } else if (mobile.coupons.size() > 0) {
            RSCoupon couponSelected = mobile.coupons.get(0);
            Intent intent = new Intent(this, RSCouponDetailActivity.class);
            intent.putExtra("coupon", couponSelected);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        } else if (mobile.events.size() > 0) {
            RSEvent eventSelected = mobile.events.get(0);
            Intent intent = new Intent(this, RSEventActivity.class);
            intent.putExtra("event", eventSelected);
            if (mobile.checkin != null)
                intent.putExtra("checkin", mobile.checkin);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        } else if (mobile.advertisements.size() > 0) {
            RSAdvertisement advertisementSelected = mobile.advertisements.get(0);
            // The click metric is recorded even when the link is null or empty, and the browser
            // opens only for a non-empty link.
            GarteFenAPI.getInstance().recordMetric("advertisingClick", advertisementSelected.adRecordLink, callbackMetric);
            if (advertisementSelected.adRecordLink != null && !advertisementSelected.adRecordLink.isEmpty()) { // link to web site
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementSelected.adRecordLink));
                startActivity(browserIntent);
            }
        } else if (mobile.message != null) {
            Intent intent = new Intent(getApplicationContext(), RSMessageDetailActivity.class);
            intent.putExtra("chat", mobile.message);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        } else if(mobile.externalLink != null) {
            // An explicit intent built from the application context opens the link screen, titled
            // with the current affiliate's application title.
            Intent intent = new Intent(getApplicationContext(), RSNotificationLinkActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("webURL", mobile.externalLink);
            intent.putExtra("pageTitle", RSApplication.getInstance().getCurrentAffiliate().applicationTitle);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        } else if (mobile.checkin != null) {
            // The toast style depends on whether the check-in earned a new reward; both styles
            // show the server's answerMessage.
            if(mobile.checkin.hasNewReward){
                RSApplication.getInstance().toastSuccess(RSApplication.getInstance().getToastActivity(), mobile.checkin.answerMessage );
            }else{
                RSApplication.getInstance().toastWarning(RSApplication.getInstance().getToastActivity(), mobile.checkin.answerMessage );
            }
        }

        // The redeem dialog is independent of the branch above and can appear on top of whatever
        // screen was just opened. It is built on getToastActivity() because this activity has
        // already been closed.
        if (mobile.redeemMessageTitle != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RSApplication.getInstance().getToastActivity());
            builder.setMessage(mobile.redeemUserMessage);
            builder.setTitle(mobile.redeemMessageTitle);
            builder.setCancelable(true);
            builder.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void onCouponDetailCallback(RSCoupon coupon) {

    }

    public void onCouponForStoreCallback(RSStackedView coupons) {

    }

    public void onAddCouponCallback(Boolean success) {

    }

    public void onShareURLCallback(String shareURL) {

    }

    @Override
    public void onMetricRecordCallback(Boolean success) {

    }

    @Override
    public void onAPIErrorCallback(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

}
