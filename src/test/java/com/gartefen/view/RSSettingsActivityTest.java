/*
 * Checks the settings screen against the server in three ways. The three notification switches
 * start from the stored preferences, and a toggle is written back. The nickname and a picked
 * gallery image are saved to the profile and shown when the screen reopens. A save that fails
 * leaves the loading spinner hidden. Native graphics mode is what lets real bitmaps be encoded,
 * decoded and compared pixel by pixel.
 */
package com.gartefen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.SignedInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RSSettingsActivityTest extends SignedInTest {

    private static boolean checked(Activity settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    /**
     * The network image loads asynchronously, so reading the bitmap before the wait would give
     * null.
     */
    private static Bitmap picture(Activity settings) {
        RSNetworkImageView picture = settings.findViewById(R.id.profileImage);
        await(() -> picture.getBitmapImage() != null);
        return picture.getBitmapImage();
    }

    @Test
    public void theSwitchesShowTheServersPreferencesAndAChangeIsSaved() {
        Activity settings = open(RSSettingsActivity.class);
        assertTrue(checked(settings, R.id.favoriteStoreSwitch));
        assertFalse(checked(settings, R.id.CouponExpirationSwitch));
        assertTrue(checked(settings, R.id.networkUpdatesSwitch));

        settings.findViewById(R.id.CouponExpirationSwitch).performClick();
        JsonObject held = held("preferences", "userId", "1001");
        // The preference is stored as the string true, so it is compared as text rather than read
        // as a boolean.
        await(() -> held.get("notificationsCouponExpiration").getAsString().equals("true"));
        // A newly opened screen has none of the old view's state, so its switch can only show the
        // saved value.
        assertTrue(checked(open(RSSettingsActivity.class), R.id.CouponExpirationSwitch));
    }

    @Test
    public void theNicknameAndAGalleryPictureSaveTheProfileAndThePictureThenShows() throws Exception {
        Activity settings = open(RSSettingsActivity.class);
        // The first pixel of the starting picture is kept so the reopened screen can be shown to
        // display a different image.
        int before = picture(settings).getPixel(0, 0);
        ((EditText) settings.findViewById(R.id.userNickname)).setText("Patty");
        settings.findViewById(R.id.profileImage).performClick();
        // Tapping the picture starts a chooser whose wrapped intent is GET_CONTENT. This same
        // intent is needed later to deliver the result.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        File chosen = new File(settings.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            // A new ARGB_8888 bitmap is all transparent. This 40 by 30 PNG in the cache directory
            // becomes the file the user picks.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        settings.findViewById(R.id.saveButton).performClick();
        // The profile is read from the server only after the screen has finished.
        await(settings::isFinishing);

        JsonObject profile = held("profiles", "userId", "1001");
        assertEquals("Patty", profile.get("nickname").getAsString());
        assertTrue(profile.has("image"));
        Activity again = open(RSSettingsActivity.class);
        assertTrue(texts(again).contains("Patty"));
        assertNotEquals(before, picture(again).getPixel(0, 0));
    }

    @Test
    public void aSwitchThatCannotBeSavedLeavesNoSpinner() {
        Activity settings = open(RSSettingsActivity.class);
        View spinner = settings.findViewById(R.id.inital_load_settings);
        // Waiting for the initial load's spinner to go away first means the final check reflects
        // the failed save, not the load.
        await(() -> spinner.getVisibility() == View.GONE);
        // With the server stopped, the toggle's save fails. The toast marks that failure, and
        // after it the spinner must still be gone.
        server.stop();
        settings.findViewById(R.id.CouponExpirationSwitch).performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
