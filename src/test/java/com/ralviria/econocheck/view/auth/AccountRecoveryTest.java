/*
 * Walks the forgot-username and reset-password screens from the launcher. It checks field
 * validation messages, the server's dialogs and the emails the server adds to its outbox.
 * lastEmail reads the newest outbox entry, so each check sees the message sent by the step just
 * before it.
 */
package com.ralviria.econocheck.view.auth;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.view.ECCLaunchActivity;

import org.junit.Test;

import standin.ECCTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AccountRecoveryTest extends ECCTest {

    /**
     * Returns null when the field has no error, so a cleared error can be asserted.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Takes the last element of the outbox array; an empty outbox makes get throw an index error.
     */
    private JsonObject lastEmail() {
        return data().getAsJsonArray("outbox").get(data().getAsJsonArray("outbox").size() - 1).getAsJsonObject();
    }

    @Test
    public void forgotUsernameChecksTheFieldsThenTheServerSendsIt() {
        Activity username = follow(open(ECCLaunchActivity.class));
        press(username, "Forgot username?");
        Activity forgot = follow(username);
        click(forgot, R.id.validate_username_button);
        assertEquals("This field is required", error(forgot, R.id.user_email));
        enter(forgot, R.id.user_email, "pat.morgan", R.id.validate_username_button);
        assertEquals("This email address is not valid", error(forgot, R.id.user_email));
        enter(forgot, R.id.user_email, "Pat.Morgan@example.com", R.id.validate_username_button);
        // A valid email clears its error and the check moves on to the zipcode.
        assertNull(error(forgot, R.id.user_email));
        assertEquals("This field is required", error(forgot, R.id.user_zipcode));
        // Nothing is emailed while any field fails validation.
        assertEquals(0, data().getAsJsonArray("outbox").size());

        enter(forgot, R.id.user_zipcode, "10013", R.id.validate_username_button);
        assertEquals("No account matches that email and zipcode.", dialog());
        enter(forgot, R.id.user_zipcode, "10001", R.id.validate_username_button);
        assertEquals("Username has been sent, please check your email for further instructions.", dialog());
        assertEquals("pat.morgan@example.com", lastEmail().get("to").getAsString());
        assertEquals("Your username is pmorgan.", lastEmail().get("body").getAsString());

        press(forgot, "Back to sign in");
        assertEquals(UsernameActivity.class, follow(forgot).getClass());
    }

    @Test
    public void resetPasswordIsConfirmedAndLeadsBackToThePassword() {
        Activity username = follow(open(ECCLaunchActivity.class));
        enter(username, R.id.username_input, "pmorgan", R.id.validate_username_button);
        Activity question = next(username);
        enter(question, R.id.question_answer, "Biscuit", R.id.validate_question_button);
        Activity password = next(question);
        press(password, "Reset password");
        Activity reset = follow(password);
        // No field is filled before submitting. The reset is expected to succeed for the user
        // reached through the earlier steps.
        click(reset, R.id.validate_username_button);
        assertEquals("Your password has been reset, please check your email for further instructions.", dialog());
        assertEquals("Reset your password", lastEmail().get("subject").getAsString());
        // On the reset screen, the forgot_username_button id leads back to the password screen.
        click(reset, R.id.forgot_username_button);
        assertEquals(PasswordActivity.class, follow(reset).getClass());
    }
}
