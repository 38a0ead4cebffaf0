/*
 * Checks where the launch screen sends the user, based on the stored local user. With no user it
 * goes to the username screen. A user with a customer id goes to the main menu, and one without a
 * customer id is deleted and sent to sign in again.
 */
package com.ralviria.econocheck.view;

import com.ralviria.econocheck.model.ECCUser;
import com.ralviria.econocheck.view.auth.UsernameActivity;

import org.junit.Test;

import standin.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ECCLaunchActivityTest extends StandInTest {

    private String launch() {
        return shadowOf(open(ECCLaunchActivity.class)).getNextStartedActivity().getComponent().getClassName();
    }

    private void storeUser(String customerId) {
        ECCUser user = new ECCUser();
        user.customerId = customerId;
        user.userId = "1001";
        user.save();
    }

    @Test
    public void aFreshInstallLandsOnTheUsernameScreen() {
        assertEquals(UsernameActivity.class.getName(), launch());
    }

    @Test
    public void aCompleteStoredUserLandsOnTheMainMenu() {
        storeUser("C-100");
        assertEquals(ECCMainActivity.class.getName(), launch());
    }

    @Test
    public void aStoredUserWithoutCustomerIdIsDeletedAndSignsInAgain() {
        storeUser(null);
        assertEquals(UsernameActivity.class.getName(), launch());
        assertEquals(0, ECCUser.count(ECCUser.class));
    }
}
