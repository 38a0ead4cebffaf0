/*
 * Shows the user's referral code and QR image, which are fetched once in onCreate through the
 * shared API. From here the user can send a referral message or open the QR code on its own
 * screen. The data arrives in onShareCallback, which stores it in share, fills the views and
 * enables the button. Until then share is null and the button stays disabled. An error hides the
 * spinner and shows a dialog the user can dismiss.
 */
package com.gartefen.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseShareI;

public class RSShareToEarnActivity extends RSBaseActivity implements RSResponseShareI
{
    private RSResponseShare callback;
    private TextView referralCode;
    private RSNetworkImageView shareQRCode;
    private Button referral_btn ;

    private RSShare share;
    private ImageLoader imageLoader;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        RSBitmapCache imageCache = new RSBitmapCache();
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);

        callback = new RSResponseShare(this);

        setContentView(R.layout.rs_activity_share_to_earn);

        setupToolbar("Share");

        // Runs only on API 26 and up when the app supports a light navigation bar. It colors the
        // bar, and setSystemUiVisibility(0) clears every system UI flag set on the decor view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RSApplication.getInstance().supportsLigthNavigation())
        {
            getWindow().setNavigationBarColor(RSApplication.getPrimaryColorStd());
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(0);
        }

        FrameLayout background_view = (FrameLayout)findViewById(R.id.background_view);
        background_view.setBackgroundColor(RSApplication.getPrimaryColorStd());

        referralCode = (TextView)findViewById(R.id.share_code);
        referralCode.requestFocus();

        progressBar = (ProgressBar)findViewById(R.id.inital_load);

        try { progressBar.getIndeterminateDrawable().setColorFilter(
                RSApplication.getPrimaryColorStd(),
                PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {}

        progressBar.setVisibility(View.VISIBLE);

        GradientDrawable submitButtonPrimary = new GradientDrawable();
        submitButtonPrimary.setCornerRadius(8);
        submitButtonPrimary.setStroke(2, Color.WHITE);

        shareQRCode = (RSNetworkImageView)findViewById(R.id.shareQRCode) ;

        referral_btn = (Button)findViewById(R.id.share_btn);
        referral_btn.setTextColor(getResources().getColor(R.color.white));
        // Kept disabled until onShareCallback supplies the data that the share actions read.
        referral_btn.setEnabled(false);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) referral_btn.setBackgroundDrawable(submitButtonPrimary);
        else referral_btn.setBackground(submitButtonPrimary);

        GarteFenAPI api = GarteFenAPI.getInstance();
        api.shareApp(callback);
    }

    /**
     * Passes the QR image URL under "barcode", along with a title, to the barcode screen and plays
     * a slide animation.
     */
    public void showReferralQRCode(View view)
    {
        Intent bc = new Intent(this, RSBarcodeActivity.class);
        bc.putExtra("barcode", share.shareQRCode);
        bc.putExtra("title", "QR Code");

        startActivity(bc);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    @Override
    public void onShareCallback(RSShare shareObject)
    {
        share = shareObject;
        progressBar.setVisibility(View.GONE);
        referralCode.setText(shareObject.shareReferralCode);
        // This overload takes no completion callback, so no load is tracked for the image.
        shareQRCode.setImageUrl(shareObject.shareQRCode, imageLoader);
        referral_btn.setEnabled(true);
    }

    @Override
    public void onAPIErrorCallback(String error)
    {
        progressBar.setVisibility(View.GONE);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder1.setMessage(error);
        // Cancelable, so the back key also closes the dialog, just as "Okay" does.
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Okay",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public void shareApp(View view)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The text is the message and URL joined by a space; a message "Try it" and URL "u" give
        // "Try it u".
        sendIntent.putExtra(Intent.EXTRA_TEXT, share.shareMessage + " " + share.shareURL);
        sendIntent.setType("text/plain");
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(sendIntent,"Refer to:"));
    }
}
