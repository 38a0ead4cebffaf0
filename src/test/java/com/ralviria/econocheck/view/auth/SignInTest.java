/*
 * Drives sign-in from the launcher through the username, security question and password screens.
 * It checks validation, the server's error dialogs, the attempts counter and the lock, and that a
 * completed sign-in is remembered at the next launch. Other tests open the question screen with no
 * question loaded, and submit twice while a request is pending. user() reads the server's record
 * for this user, whose fields show what the app sent.
 */
package com.ralviria.econocheck.view.auth;

import android.app.Activity;
import android.widget.TextView;

import com.ralviria.econocheck.R;
import com.ralviria.econocheck.model.ECCUser;
import com.ralviria.econocheck.view.ECCApplication;
import com.ralviria.econocheck.view.ECCLaunchActivity;
import com.ralviria.econocheck.view.ECCMainActivity;

import org.junit.Test;

import standin.ECCTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends ECCTest {

    /**
     * Text of the question label as currently shown.
     */
    private static String question(Activity screen) {
        return ((TextView) screen.findViewById(R.id.user_question_view)).getText().toString();
    }

    @Test
    public void signsInThroughQuestionAndPasswordAndStartsOnTheMenuAfter() {
        Activity username = follow(open(ECCLaunchActivity.class));
        click(username, R.id.validate_username_button);
        assertEquals("This field is required", ((TextView) username.findViewById(R.id.username_input)).getError().toString());
        assertNull(shadowOf(username).peekNextStartedActivity());
        // An empty username starts no screen and the server's user record gets no signIn entry.
        assertFalse(user().has("signIn"));

        enter(username, R.id.username_input, "pmorgan", R.id.validate_username_button);
        Activity question = next(username);
        assertEquals("What was the name of your first pet?", question(question));
        // Asking for another question replaces the first, and the answer given must fit the
        // question now shown.
        click(question, R.id.ask_question_button);
        assertEquals("In what city were you born?", question(question));
        enter(question, R.id.question_answer, "albany", R.id.validate_question_button);
        Activity password = next(question);
        assertEquals(PasswordActivity.class, password.getClass());
        enter(password, R.id.password_input, "Tulip-42", R.id.validate_password_button);
        Activity menu = menu(next(password));
        assertTrue(texts(menu), texts(menu).contains("Deals\nHealth\nSavings\nIdentity\nLogout\n"));
        assertEquals("C-100", ECCUser.listAll(ECCUser.class).get(0).customerId);

        // Clearing only the in-memory current user leaves the stored one, so the launcher still
        // goes to the main menu.
        ECCApplication.setCurrentUser(null);
        assertEquals(ECCMainActivity.class.getName(), shadowOf(open(ECCLaunchActivity.class)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongUsernameAnswerAndPasswordsShowTheServersMessagesAndLockTheAccount() {
        Activity username = follow(open(ECCLaunchActivity.class));
        enter(username, R.id.username_input, "nobody", R.id.validate_username_button);
        assertEquals("We don't know the username nobody.", dialog());
        assertNull(shadowOf(username).peekNextStartedActivity());

        enter(username, R.id.username_input, "pmorgan", R.id.validate_username_button);
        Activity question = next(username);
        enter(question, R.id.question_answer, "Rex", R.id.validate_question_button);
        assertEquals("That answer doesn't match our records.", dialog());
        assertNull(shadowOf(question).peekNextStartedActivity());

        enter(question, R.id.question_answer, "Biscuit", R.id.validate_question_button);
        Activity password = next(question);
        TextView attempts = password.findViewById(R.id.attempts_remaining_view);
        // Three wrong passwords move the counter from 2 to 1 to locked, and only the third dialog
        // adds the lock notice.
        String[] shown = {"2 attempts remaining", "1 attempt remaining", "Account is locked"};
        for (int i = 0; i < 3; i++) {
            // tulip-42 differs from the accepted Tulip-42 only in case, so the check is
            // case-sensitive.
            enter(password, R.id.password_input, "tulip-42", R.id.validate_password_button);
            assertEquals(i < 2 ? "That password is not correct." : "That password is not correct. Your account is now locked.", dialog());
            assertEquals(shown[i], attempts.getText().toString());
        }
        assertTrue(user().get("locked").getAsBoolean());
        // Once locked, even the right password is refused and no local user is stored.
        enter(password, R.id.password_input, "Tulip-42", R.id.validate_password_button);
        assertEquals("This account is locked. Please call for assistance.", dialog());
        assertNull(shadowOf(password).peekNextStartedActivity());
        assertEquals(0, ECCUser.count(ECCUser.class));
    }

    @Test
    public void aQuestionThatHasNotArrivedIsNeitherAnsweredNorCycled() {
        // Opened directly, the screen has no question from the server, so neither button may start
        // a screen.
        Activity question = open(QuestionActivity.class);
        assertEquals("Please sign in to continue.", dialog());
        click(question, R.id.ask_question_button);
        enter(question, R.id.question_answer, "Biscuit", R.id.validate_question_button);
        assertNull(shadowOf(question).peekNextStartedActivity());
    }

    @Test
    public void aSecondSubmitBeforeTheAnswerSendsNothingMore() {
        Activity username = follow(open(ECCLaunchActivity.class));
        TextView validate = username.findViewById(R.id.validate_username_button);
        String label = validate.getText().toString();
        type(username, R.id.username_input, "pmorgan");
        // The first submit uses performClick directly and the second goes through the click
        // helper, so both happen before the reply.
        validate.performClick();
        click(username, R.id.validate_username_button);
        Activity question = next(username);
        settle();
        // After the reply the button label is restored, and only one question screen was started.
        assertEquals(label, validate.getText().toString());
        assertNull(shadowOf(username).peekNextStartedActivity());

        enter(question, R.id.question_answer, "Biscuit", R.id.validate_question_button);
        Activity password = next(question);
        type(password, R.id.password_input, "tulip-42");
        password.findViewById(R.id.validate_password_button).performClick();
        click(password, R.id.validate_password_button);
        assertEquals("That password is not correct.", dialog());
        settle();
        // Two submits of the wrong password count as a single failure on the server.
        assertEquals(1, user().get("failedPasswords").getAsInt());
    }
}
