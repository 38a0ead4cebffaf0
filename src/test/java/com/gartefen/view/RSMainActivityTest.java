/*
 * Opens RSMainActivity as the launcher, shortcuts and the user would, with user 1001 signed in
 * before each test. Checks the tab chosen, shortcuts, voice search, the More menu and what a
 * destroyed shell still reacts to. Screens are driven through the inherited open, tab, tap, texts,
 * follow and settle helpers. Started activities are read from Robolectric's shadows and drained
 * wherever earlier screens may have started others.
 */
package com.gartefen.view;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSStore;
import com.gartefen.util.navigation.AHBottomNavigation;
import com.ralviria.econocheck.view.auth.UsernameActivity;
import com.ralviria.econocheck.view.sales.SavingsScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolkit's shell as the launcher and the user open it, with the seed's user signed in. */
public class RSMainActivityTest extends SavingsScreens {

    @Before
    public void signIn() {
        // Runs before each test so every shell opens signed in; the logout tests then clear this
        // user.
        RSApplication.getInstance().setupUser("1001", "gf-key-1001");
    }

    private static ShortcutManager shortcuts() {
        return RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
    }

    private static int currentTab(Activity shell) {
        // Reads the selected index from the bottom bar, which is where the shell records the tab
        // that an intent or shortcut chose.
        return ((AHBottomNavigation) shell.findViewById(R.id.bottom_navigation)).getCurrentItem();
    }

    @Test
    public void aStoresHomeScreenShortcutOpensTheShellOnLocalAndTheStoreOnce() {
        RSMainActivity main = open(RSMainActivity.class);
        tap(tab(main, "Local"), "Corner Bistro");
        Activity store = follow(main);
        await(() -> ((RSNetworkImageView) store.findViewById(R.id.icon_image)).getBitmapImage() != null);
        // Add Shortcut pins a shortcut whose intent reopens the shell for this store.
        tap(store.getWindow().getDecorView(), "Add Shortcut");

        Intent shortcut = shortcuts().getPinnedShortcuts().get(0).getIntent();
        RSMainActivity shell = open(RSMainActivity.class, shortcut);
        assertTrue(texts(shell).endsWith("Search\nCoupons\nLocal\n1\nEvents\nCategories\nMore\n1\n"));
        // Index 2 is the Local tab, which the store's shortcut selects.
        assertEquals(2, currentTab(shell));
        // The store opens once (the store page opened before may also have asked for location).
        List<String> stores = new ArrayList<>();
        // Drains every started activity and keeps only those carrying a store extra, so other
        // starts don't count.
        for (Intent next; (next = shadowOf(shell).getNextStartedActivity()) != null; ) {
            RSStore opened = next.getParcelableExtra("store");
            if (opened != null) stores.add(opened.storeName);
        }
        assertEquals(asList("Corner Bistro"), stores);

        // Handed to the shell once it shows, the shortcut opens the store at once.
        shell.onNewIntent(shortcut);
        // Only the first queued start is checked, and it must carry the pinned store's id.
        assertEquals("10", ((RSStore) shadowOf(shell).getNextStartedActivity().getParcelableExtra("store")).storeId);
    }

    @Test
    public void theAppShortcutsSwitchToTheirTabs() {
        open(RSMainActivity.class);
        List<String> shown = new ArrayList<>();
        // Each dynamic shortcut opens a fresh shell, and its label is paired with the tab it
        // selected. The expected list also fixes the order of the shortcuts.
        for (ShortcutInfo shortcut : shortcuts().getDynamicShortcuts()) {
            RSMainActivity shell = open(RSMainActivity.class, shortcut.getIntent());
            settle();
            shown.add(shortcut.getShortLabel() + " " + currentTab(shell));
        }
        assertEquals(asList("Favorites 1", "Search 0"), shown);
    }

    @Test
    public void theMicAsksToListenAndSearchesWhatIsHeardAndUseKeyboardIsKept() {
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        // A service answering RecognitionService's interface makes speech recognition look
        // available, which leads the Search tab to ask for RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        RSMainActivity main = open(RSMainActivity.class);
        View search = tab(main, "Search");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting the permission does not call back by itself, so the result is delivered
        // directly, after the grant, so that a later permission check passes.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(texts(search).endsWith("Listening...\nUse the keyboard instead\n"));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(asList("pizza", "piazza")));
        // The first result becomes the search text; the second alternative is ignored.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        await(() -> texts(search).contains("Harbor Pizza"));
        settle();
        assertEquals("pizza\nHarbor Pizza\nDining\n1\n", texts(search));

        // Pressing start again and then choosing the keyboard must be remembered, so a new shell's
        // Search tab opens without listening.
        search.findViewById(R.id.search_start_btn).performClick();
        settle();
        tap(search, "Use the keyboard instead");
        assertFalse(texts(tab(open(RSMainActivity.class), "Search")).contains("Listening..."));
    }

    @Test
    public void aClosedShellsSearchNoLongerSearchesWhatIsTyped() {
        // This shell is set up and then destroyed. Its Search view is kept to show that it no
        // longer reacts when another shell's search runs.
        ActivityController<RSMainActivity> closed = Robolectric.buildActivity(RSMainActivity.class).setup();
        settle();
        View closedSearch = tab(closed.get(), "Search");
        String shown = texts(closedSearch);
        closed.pause().stop().destroy();

        View search = tab(open(RSMainActivity.class), "Search");
        ((EditText) search.findViewById(R.id.search_text_input)).setText("pizza");
        await(() -> texts(search).contains("Harbor Pizza"));
        settle();
        // Unchanged text means the destroyed shell stopped receiving search results.
        assertEquals(shown, texts(closedSearch));
    }

    @Test
    public void eachMoreEntryOpensItsScreenAndLogoutSignsOutToTheSignInScreen() {
        RSMainActivity main = open(RSMainActivity.class);
        View more = tab(main, "More");
        // Tap order for the loop below; in the text check, the 1 after Messages is its unread
        // count.
        List<String> entries = asList("Settings", "Messages", "Share to Earn", "Referral Code", "Quick Check-In", "Help", "Logout");
        assertEquals("Settings\nMessages\n1\nShare to Earn\nReferral Code\nQuick Check-In\nHelp\nLogout\n", texts(more));
        List<String> opened = new ArrayList<>();
        for (String entry : entries) {
            tap(more, entry);
            // Each tap must start exactly one activity, read at once, so the list lines up with
            // the entries.
            opened.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(asList(RSSettingsActivity.class.getName(), RSMessagesActivity.class.getName(), RSShareToEarnActivity.class.getName(),
                RSReferralCodeActivity.class.getName(), RSQuickCheckinActivity.class.getName(), RSHelpActivity.class.getName(),
                UsernameActivity.class.getName()), opened);
        // Logout clears the user id and finishes the shell after starting UsernameActivity.
        assertNull(RSApplication.getInstance().getCurrentUserId());
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingTheShellKeepsTheUsersVolumeAndAClosedShellNoLongerAnswersTheLogout() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        ActivityController<RSMainActivity> closed = Robolectric.buildActivity(RSMainActivity.class).setup();
        settle();
        // The volume is set while the shell is live; destroying the shell must leave it at 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        closed.pause().stop().destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        RSMainActivity main = open(RSMainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Starts from opening were drained first, so only Logout's start is counted. The destroyed
        // shell must not add a second sign-in screen.
        tap(tab(main, "More"), "Logout");
        List<String> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) opened.add(next.getComponent().getClassName());
        assertEquals(asList(UsernameActivity.class.getName()), opened);
    }
}
