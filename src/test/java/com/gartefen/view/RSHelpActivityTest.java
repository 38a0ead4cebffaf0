package com.gartefen.view;

import android.app.Activity;
import android.widget.EditText;

import com.gartefen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.SignedInTest;

import static org.junit.Assert.assertEquals;

/** Help and Suggest a merchant: the same form, each with its own field and confirmation. */
public class RSHelpActivityTest extends SignedInTest {

    private static EditText send(Activity form, int field, String text) {
        EditText input = form.findViewById(field);
        input.setText(text);
        form.findViewById(R.id.sendButton).performClick();
        settle();
        return input;
    }

    /** Sends the text: the form closes, the app confirms it and the server keeps it. */
    private void sentKeptAndConfirmed(Activity form, int field, String text, String confirmation, String kept) {
        send(form, field, text);
        await(form::isFinishing);
        assertEquals(confirmation, ShadowToast.getTextOfLatestToast());
        assertEquals(text, held(kept).get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void feedbackAndAMerchantSuggestionAreKeptAndConfirmed() {
        sentKeptAndConfirmed(open(RSHelpActivity.class), R.id.referral_code, "The coupons load slowly at night.",
                "Feedback sent - thanks!", "feedback");
        // Suggestions are confirmed by the app's main screen, behind the form.
        open(RSMainActivity.class);
        sentKeptAndConfirmed(open(RSSuggestActivity.class), R.id.merchant_suggestion, "Blue Door Bakery",
                "Suggestion sent - thanks!", "suggestions");
    }

    @Test
    public void aTextShorterThanTheFormTakesShowsTheFieldErrorAndSendsNothing() {
        Activity help = open(RSHelpActivity.class);
        assertEquals("Please provide feedback", send(help, R.id.referral_code, "help").getError().toString());
        Activity suggest = open(RSSuggestActivity.class);
        assertEquals("Please provide a merchant name", send(suggest, R.id.merchant_suggestion, "Shop").getError().toString());

        assertEquals(0, held("feedback").size() + held("suggestions").size());
    }
}
