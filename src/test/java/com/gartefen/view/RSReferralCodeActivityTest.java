/*
 * Drives the referral-code screen through its five one-character fields and its paste button. It
 * checks the dialog that each submission brings up and the server's redeemedBy list for the code.
 * The type helper fills the fields in order and then waits for a dialog, so each call returns the
 * answer to exactly one submission.
 */
package com.gartefen.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.gartefen.R;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.SignedInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RSReferralCodeActivityTest extends SignedInTest {

    /**
     * type fills these left to right, so the fifth field gets the last character; a code shorter
     * than five characters makes substring throw.
     */
    private static final int[] FIELDS = {R.id.referral_code1, R.id.referral_code2, R.id.referral_code3, R.id.referral_code4, R.id.referral_code5};

    /** Types the code a character a field, as the keyboard would; the last one sends it. */
    private static String type(RSReferralCodeActivity screen, String code) {
        // Clearing the recorded dialogs first means the wait below can only end on this
        // submission's dialog, not on one left from an earlier call.
        ShadowDialog.reset();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(code.substring(i, i + 1));
        }
        await(() -> ShadowDialog.getLatestDialog() != null);
        return dialog();
    }

    @Test
    public void aTypedCodeShowsTheServersAnswerAndIsTakenOnce() {
        RSReferralCodeActivity screen = open(RSReferralCodeActivity.class);

        assertEquals("That referral code is not valid.", type(screen, "ZZZZZ"));
        assertEquals("Welcome to Corner Bistro!\n10% off dinner is now in your coupons.", type(screen, "BSTRO"));
        // The second use of BSTRO is refused, and the list size of one below shows the refusal
        // added nothing.
        assertEquals("You have already used this referral code.", type(screen, "BSTRO"));
        assertEquals(1, held("referralCodes", "shareKey", "BSTRO").getAsJsonArray("redeemedBy").size());
    }

    @Test
    public void aPastedCodeIsSentOnce() {
        RSReferralCodeActivity screen = open(RSReferralCodeActivity.class);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is lower case and has outer and inner spaces; the test expects it to reach the
        // server as BSTRO.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", " bs tro "));
        screen.findViewById(R.id.paste_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        // settle runs after the first dialog, so a second send would have had time to happen
        // before the checks.
        settle();

        assertTrue(dialog().startsWith("Welcome to Corner Bistro!"));
        assertTrue(held("referralCodes", "shareKey", "BSTRO").getAsJsonArray("redeemedBy").contains(new JsonPrimitive("1001")));
    }
}
