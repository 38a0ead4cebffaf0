/*
 * Shows the user's profile and notification settings and lets them edit both, talking to the
 * shared API object through three response objects that call back into this activity. onCreate
 * styles the views, then requests the preferences and the profile. Each pending load adds one to
 * loadCount, so the initial spinner stays up until the callbacks have taken their loads off. The
 * preference callback sets the three check boxes before it attaches their listeners, so the loaded
 * values are not sent back. Editing the nickname or picking an image marks settingsDirty.
 * saveProfile then uploads the changes and blocks back navigation through _currentlySaving until
 * the update or an error callback arrives.
 */
package com.gartefen.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSUserPreference;
import com.gartefen.api.model.RSUserProfile;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.api.response.RSResponsePreference;
import com.gartefen.api.response.RSResponsePreferenceI;
import com.gartefen.api.response.RSResponseProfile;
import com.gartefen.api.response.RSResponseProfileI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class RSSettingsActivity extends RSBaseActivity implements
        RSResponsePreferenceI,
        RSResponseProfileI,
        RSResponseImageI
{
    /**
     * Preference names are matched against the server's names, ignoring case, in
     * onPreferenceCallback, and are sent as keys by updateNotificationsPreference.
     */
    private static final String SETTING_NOTIFICATIONS_COUPON_EXPIRATION = "notificationsCouponExpiration";
    private static final String SETTING_NOTIFICATIONS_NETWORK_UPDATES = "notificationsNetworkUpdates";
    private static final String SETTING_NOTIFICATIONS_STORE = "notificationsStore";

    private AppCompatCheckBox notificationSwitchStore;
    private AppCompatCheckBox notificationSwitchCoupons;
    private AppCompatCheckBox notificationSwitchNetwork;
    private RSNetworkImageView profileImage;
    private EditText profileNickname;
    private FrameLayout savingProgress;

    private GarteFenAPI api;
    private RSResponsePreference callback;
    private RSResponseProfile callbackProfile;
    private RSResponseImage callbackImage;
    private RSUserProfile userProfile;
    private ImageLoader imageLoader;
    private File imageFile;
    /**
     * Stays null until the first edit; saveProfile treats null the same as false.
     */
    private Boolean settingsDirty;
    private ProgressBar initialLoad;

    /**
     * Request code handed to the image chooser and checked again in onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;

    /**
     * Records the loaded flag and shows it on the check box. It is called from
     * onPreferenceCallback before the listeners exist, so setChecked here sends no update.
     */
    public void usingStoreNotifications(Boolean isUsingStoreNotifications)
    {
        _usingStoreNotifications = isUsingStoreNotifications;
        if(notificationSwitchStore != null) notificationSwitchStore.setChecked(_usingStoreNotifications);
    }

    public void usingCouponNotifications(Boolean isUsingNotifications)
    {
        _usingCouponeNotifications = isUsingNotifications;
        if(notificationSwitchStore != null) notificationSwitchCoupons.setChecked(_usingCouponeNotifications);
    }

    public void usingNetworkNotifications(Boolean isUsingNotifications)
    {
        _usingNetworkNotifications = isUsingNotifications;
        if(notificationSwitchNetwork != null) notificationSwitchNetwork.setChecked(_usingNetworkNotifications);
    }

    /**
     * With unsaved edits, sends the nickname and imageFile, which is still null if no picture was
     * picked, and swaps the save button for a spinner. Without edits it just leaves the screen, as
     * back does.
     */
    public void saveProfile(View view)
    {
        if(settingsDirty != null && settingsDirty)
        {
            // Set before the request goes out, so onBackPressed ignores back until
            // onProfileUpdateCallback or onAPIErrorCallback clears it.
            _currentlySaving = true;
            savingProgress.setVisibility(View.VISIBLE);
            ((FrameLayout)findViewById(R.id.saveButtonContainer)).setVisibility(View.GONE);

            api.updateProfile(profileNickname.getText().toString(), imageFile, callbackProfile);
        }
        else
        {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // While a save is in flight, back does nothing, so the activity is still there to handle
        // the save's callback.
        if(!_currentlySaving)
        {
            super.onBackPressed();
            hideKeyboard();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        api = GarteFenAPI.getInstance();
        // Each response object wraps this activity. The profile one serves both getProfile and
        // updateProfile.
        callback = new RSResponsePreference(this);
        callbackImage = new RSResponseImage(this);
        callbackProfile = new RSResponseProfile(this);

        setContentView(R.layout.rs_activity_settings);
        setupToolbar("Profile");

        LinearLayout userBackground = (LinearLayout)findViewById(R.id.user_background);
        userBackground.setBackgroundColor(RSApplication.getPrimaryColorStd());


        GradientDrawable submitButton = new GradientDrawable();
        submitButton.setColor(RSApplication.getActionColor());
        submitButton.setCornerRadius(3);

        // Both states map to the action color, so the check box tint does not change between
        // unchecked (index 0) and checked (index 1).
        int[][] state = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };

        int[] color = new int[] {
                RSApplication.getActionColor(),
                RSApplication.getActionColor()
        };

        savingProgress = (FrameLayout) findViewById(R.id.saving_progress_bar);

        initialLoad = (ProgressBar)findViewById(R.id.inital_load_settings);
        // The empty catch means a failed tint leaves the default color instead of stopping setup.
        try { initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getActionColor(),
                PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {}

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.settings_progress);
        try { progressBar.getIndeterminateDrawable().setColorFilter(RSApplication.getActionColor(),
                PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {}

        notificationSwitchStore = (AppCompatCheckBox)findViewById(R.id.favoriteStoreSwitch);
        notificationSwitchCoupons = (AppCompatCheckBox)findViewById(R.id.CouponExpirationSwitch);
        notificationSwitchNetwork = (AppCompatCheckBox)findViewById(R.id.networkUpdatesSwitch);

        notificationSwitchStore.setButtonTintList(new ColorStateList(state, color));
        notificationSwitchCoupons.setButtonTintList(new ColorStateList(state, color));
        notificationSwitchNetwork.setButtonTintList(new ColorStateList(state, color));

        ViewCompat.setElevation((FrameLayout)findViewById(R.id.saveButtonContainer), 24);
        Button sendButton = (Button)findViewById(R.id.saveButton);
        GradientDrawable submitButtonPrimary = new GradientDrawable();
        submitButtonPrimary.setCornerRadius(4);
        submitButtonPrimary.setStroke(2, RSApplication.getPrimaryColorStd());
        // setBackground needs API 16 (JELLY_BEAN), so older devices use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) sendButton.setBackgroundDrawable(submitButtonPrimary);
        else sendButton.setBackground(submitButtonPrimary);
        sendButton.setTextColor(RSApplication.getPrimaryColorStd());

        RSBitmapCache imageCache = new RSBitmapCache();
        // Image requests share the API's request queue, while the bitmap cache is new for each
        // activity.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);

        profileImage = (RSNetworkImageView)findViewById(R.id.profileImage);
        profileImage.setRadius(0 );
        profileNickname = (EditText)findViewById(R.id.userNickname);

        // Only onTextChanged acts. Any change to the text, setText included, marks the settings
        // dirty, which is why onProfileCallback restores the flag.
        profileNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                settingsDirty = true;
            }
        });

        // Trace of loadCount: the two requests take it from 0 to 2. The preference callback brings
        // it to 1. The profile callback removes one and adds one for the image, so it stays at 1.
        // The image completing brings it to 0, which hides the spinner.
        api.getPreferences(callback);
        addLoadCount();

        api.getProfile(callbackProfile);
        addLoadCount();
    }

    /**
     * Increments, then shows the spinner unless the count lands on zero.
     */
    public void addLoadCount()
    {
        loadCount++;

        if(loadCount == 0)
        {
            initialLoad.setVisibility(View.GONE);
        }
        else
        {
            initialLoad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decrements, and hides the spinner when the count reaches zero.
     */
    public void removeLoadCount()
    {
        loadCount--;

        if(loadCount == 0)
        {
            initialLoad.setVisibility(View.GONE);
        }
        else
        {
            initialLoad.setVisibility(View.VISIBLE);
        }
    }

    int loadCount = 0;
    private Boolean _usingStoreNotifications = false;
    private Boolean _usingCouponeNotifications = false;
    private Boolean _usingNetworkNotifications = false;
    private Boolean _currentlySaving = false;


    /**
     * The value is sent as the text "true" or "false" through the same preference response object.
     */
    public void updateNotificationsPreference(String prefence, Boolean value)
    {
        api.updatePreference(prefence, Boolean.toString(value), callback);
    }

    /**
     * Opens a chooser for any image type. The pick comes back through onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    public void chooseProfile(View view)
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Proceeds only on a successful pick for this request that carries a URI. A cancelled pick
        // changes nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null )
        {
            settingsDirty = true;
            Uri uri = data.getData();
            try
            {
                // Decodes the full image through the content resolver. An IOException here falls
                // to the outer catch, leaving the preview and imageFile as they were.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                RSNetworkImageView imageView = (RSNetworkImageView) findViewById(R.id.profileImage);
                imageView.setImageBitmap(bitmap);

                File filesDir = RSApplication.getInstance().getFilesDir();
                // A fixed name in the app's files directory, so each pick overwrites the last
                // copy. saveProfile uploads this file.
                imageFile = new File(filesDir, "profile_image" + ".jpg");

                OutputStream os;
                try
                {
                    os = new FileOutputStream(imageFile);
                    // 100 is the top of JPEG's 0–100 quality scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                    os.close();
                }
                catch (Exception e)
                {
                    Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a View so it fits the click-handler signature, then hides the keyboard.
     */
    public void hideKeyboard(View view)
    {
        hideKeyboard();
    }

    public void hideKeyboard()
    {
        // The window token comes from the focused view. With nothing focused there is no keyboard
        // to hide.
        View v = getCurrentFocus();

        if (v != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Left empty: this screen does not act on preference add or delete results.
     */
    @Override
    public void onPreferenceDeleteCallback(Boolean success)
    {

    }

    @Override
    public void onPreferenceAddCallback(Boolean success)
    {

    }

    /**
     * A null list skips straight to attaching the listeners, and unknown names are ignored.
     * Boolean.parseBoolean gives true only for "true" in any case, so "TRUE" gives true and "1"
     * gives false.
     */
    @Override
    public void onPreferenceCallback(ArrayList<RSUserPreference> preferences)
    {
        if(preferences != null)
        {
            for (RSUserPreference preference : preferences)
            {
                if(preference.preferenceName.equalsIgnoreCase(SETTING_NOTIFICATIONS_STORE))
                {
                    usingStoreNotifications(Boolean.parseBoolean(preference.preferenceValue));
                }
                else if(preference.preferenceName.equalsIgnoreCase(SETTING_NOTIFICATIONS_COUPON_EXPIRATION))
                {
                    usingCouponNotifications(Boolean.parseBoolean(preference.preferenceValue));
                }
                else if(preference.preferenceName.equalsIgnoreCase(SETTING_NOTIFICATIONS_NETWORK_UPDATES))
                {
                    usingNetworkNotifications(Boolean.parseBoolean(preference.preferenceValue));
                }
            }
        }

        // Attached only after the stored values are shown. From then on, each toggle sends one
        // update request.
        notificationSwitchCoupons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _usingCouponeNotifications = isChecked;
                updateNotificationsPreference(SETTING_NOTIFICATIONS_COUPON_EXPIRATION, isChecked);
            }
        });

        notificationSwitchNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _usingNetworkNotifications = isChecked;
                updateNotificationsPreference(SETTING_NOTIFICATIONS_NETWORK_UPDATES, isChecked);
            }
        });

        notificationSwitchStore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _usingStoreNotifications = isChecked;
                updateNotificationsPreference(SETTING_NOTIFICATIONS_STORE, isChecked);
            }
        });

        // Takes off the preference load that onCreate added.
        removeLoadCount();
    }

    /**
     * Clears the saving state and brings the save button back so the user can retry or leave. It
     * also takes one load off the count while any is outstanding.
     */
    @Override
    public void onAPIErrorCallback(String error)
    {
        _currentlySaving = false;
        savingProgress.setVisibility(View.GONE);
        initialLoad.setVisibility(View.GONE);
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
        FrameLayout sendButtonContainer = (FrameLayout)findViewById(R.id.saveButtonContainer);
        sendButtonContainer.setVisibility(View.VISIBLE);
        // The guard keeps the count from going below zero when the error comes after every load
        // has finished, such as a failed save. If loads remain, removeLoadCount shows the spinner
        // again, for example going from 2 to 1.
        if(loadCount > 0) removeLoadCount();
    }

    @Override
    public void onProfileCallback(RSUserProfile profile)
    {
        // Takes off the profile load that onCreate added.
        removeLoadCount();
        userProfile = profile;
        // Counted before the image is asked for, as an empty address fails it at once.
        addLoadCount();
        // The image response's completImageLoad takes off the load added just above.
        profileImage.setImageUrl(profile.imageUrl, imageLoader, "profile_image", callbackImage);
        // Filling in the loaded nickname is no edit of the user's.
        Boolean dirty = settingsDirty;
        profileNickname.setText(profile.nickname);
        settingsDirty = dirty;
    }

    @Override
    public void onProfileUpdateCallback(Boolean success)
    {
        // Cleared first, because onBackPressed would otherwise ignore the exit below.
        _currentlySaving = false;
        savingProgress.setVisibility(View.GONE);
        FrameLayout sendButtonContainer = (FrameLayout)findViewById(R.id.saveButtonContainer);
        sendButtonContainer.setVisibility(View.VISIBLE);
        // A null or false result keeps the screen open with a toast, so the user can retry.
        if(success != null && success) onBackPressed();
        else Toast.makeText(RSApplication.getInstance(), "Your profile could not be saved.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the load count is touched; the bitmap and tag are ignored.
     */
    @Override
    public void completImageLoad(Bitmap bitmapImage, String tag)
    {
        removeLoadCount();
    }
}
