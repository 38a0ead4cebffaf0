/*
 * Opens the share-to-earn screen and checks that the user's code and QR image come from the
 * server. Tapping the QR opens a barcode screen with its own image. The share button starts a
 * chooser wrapping a text message that carries the code and a join link.
 */
package com.gartefen.view;

import android.app.Activity;
import android.content.Intent;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;

import org.junit.Test;

import standin.SignedInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RSShareToEarnActivityTest extends SignedInTest {

    /**
     * True once the network image view holds a decoded bitmap; images load asynchronously, so it
     * is polled through await.
     */
    private static boolean imageShown(Activity screen, int id) {
        return ((RSNetworkImageView) screen.findViewById(id)).getBitmapImage() != null;
    }

    @Test
    public void theUsersCodeAndQRImageComeFromTheServerAndShareOpensTheChooser() {
        Activity share = open(RSShareToEarnActivity.class);
        await(() -> imageShown(share, R.id.shareQRCode));
        assertTrue(texts(share).contains("PAT42"));

        share.findViewById(R.id.shareQRCode).performClick();
        Activity barcode = follow(share);
        await(() -> imageShown(barcode, R.id.redeemCodeImage));
        assertTrue(texts(barcode).startsWith("QR Code\n"));

        share.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Refer to:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual send intent in EXTRA_INTENT, and the message is read from
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Save with me on EconoCheck! Join with my code PAT42: https://econocheck.example/join/PAT42",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
