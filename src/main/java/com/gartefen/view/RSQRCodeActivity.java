/*
 * Runs the camera scanner for a single QR code. Lifecycle calls are forwarded to the library's
 * CaptureManager, which opens and releases the camera. The first decoded text is stored on
 * RSApplication and the screen closes.
 */
package com.gartefen.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.gartefen.R;

import java.util.List;

/**
 * Scans one QR code with the camera, leaves its text with RSApplication.setQRCode and closes; the
 * screen that opened it reads the code when it resumes.
 */
public class RSQRCodeActivity extends RSBaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rs_activity_qr_code);
        setupToolbar("Scan QR code");
        // Scanning needs no server call, so the loading indicator is hidden from the start.
        findViewById(R.id.codeLoading).setVisibility(View.GONE);

        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // An empty status text replaces the scanner's default prompt.
        barcodeScannerView.setStatusText("");
        // decodeSingle delivers only the first result, so the code is stored and finish is called
        // once.
        barcodeScannerView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                RSApplication.getInstance().setQRCode(result.getText());
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        capture = new CaptureManager(this, barcodeScannerView);
        // Reads scanning options from the intent and any saved state; the overrides below keep the
        // camera running only while the screen is resumed.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view handles are consumed there; the rest go to the normal activity
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
