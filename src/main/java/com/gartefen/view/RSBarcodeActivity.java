/*
 * Shows a barcode image, fetched from a URL passed in the launching intent, under a flat toolbar
 * on a background in the app's primary color. onCreate builds a Volley ImageLoader from the API's
 * shared request queue and a new RSBitmapCache, then hands it to the RSNetworkImageView along with
 * an RSResponseImage wrapping this activity. When the image loads, completImageLoad hides the
 * progress bar. API errors show their message as a long toast.
 */
package com.gartefen.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;

public class RSBarcodeActivity extends RSBaseActivity implements RSResponseImageI {

    private RSResponseImage callbackImage;
    private ImageLoader imageLoader;
    private RSNetworkImageView barcodeImage;
    private ProgressBar loadingbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //change the navigation bar color and icons if supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (RSApplication.getInstance().supportsLigthNavigation()) {

                this.getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());
                // Passing 0 clears every system UI flag on the decor view, so the navigation bar
                // icons use their default look against the primary-colored bar.
                this.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

        setContentView(R.layout.rs_activity_barcode);

        RSBitmapCache imageCache = new RSBitmapCache();

        //retrieve the barcode url and title from the intent
        Intent i = getIntent();
        String barcodeURL = i.getStringExtra("barcode");
        String itemTitle = i.getStringExtra("title");
        // A missing extra (null) and an empty string both fall back to the title "Barcode".
        if ((itemTitle == null) || itemTitle.isEmpty()) {

            itemTitle = "Barcode";
        }

        //create the header toolbar
        setupToolbar(itemTitle);

        //set the toolbar flat
        makeToolbarFlat();

        FrameLayout background_view = (FrameLayout) findViewById(R.id.background_view);
        background_view.setBackgroundColor(RSApplication.getPrimaryColorStd());

        //initialize the image loader and its callback
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);
        callbackImage = new RSResponseImage(this);

        //set the barcode imageview url and load
        barcodeImage = (RSNetworkImageView) findViewById(R.id.redeemCodeImage);
        loadingbar = (ProgressBar) findViewById(R.id.couponLoadingBar);
        // Loading starts here, and the progress bar stays visible until the image callback reaches
        // completImageLoad.
        barcodeImage.setImageUrl(barcodeURL, imageLoader, "barcodeImage", callbackImage);
    }

    //hide loader progressbar when image has finished loading
    @Override
    public void completImageLoad(Bitmap bitmapImage, String tag) {

        // The bitmap and tag are ignored; the network image view displays the image itself, so
        // this only removes the spinner.
        loadingbar.setVisibility(View.GONE);
    }

    //display error
    public void onAPIErrorCallback(String message) {

        // The toast uses the application context rather than this activity.
        Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
