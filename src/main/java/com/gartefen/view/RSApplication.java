/*
 * Keeps the single running instance, set in onCreate, through which screens and request classes
 * reach shared state. The application key and the user's id and API key are read from private
 * preferences at start and written back whenever they change. Requests get those credentials
 * either as headers or as query parameters, and the device location is appended to URLs. The
 * current affiliate supplies the colours and title for the static getters. Badge counts are
 * refreshed from the server and announced by local broadcast. Chat text is encrypted and decrypted
 * with a key derived from whichever user API key is held at the time of the call.
 */
package com.gartefen.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.android.volley.toolbox.Volley;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.model.RSAffiliate;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.model.RSMessage;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSReward;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.response.RSMultiParRequest;
import com.gartefen.api.response.RSRequest;
import com.gartefen.api.response.RSResponseApplication;
import com.gartefen.api.response.RSResponseApplicationI;
import com.gartefen.api.response.RSResponseChat;
import com.gartefen.api.response.RSResponseChatI;
import com.gartefen.api.response.RSResponseReward;
import com.gartefen.api.response.RSResponseRewardI;
import com.gartefen.events.RSApplicationStyleEvent;
import com.gartefen.notifications.RSGcmRegistrationService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The toolkit's Application: it holds the application key and the signed-in user's credentials
 * (applied to every request), the device location, the current affiliate with its colours, the
 * badge counts, and the small hand-offs between screens (search string, scanned QR code, the
 * activity that shows toasts).
 */
public class RSApplication extends Application {

    /**
     * Name of the private preferences file; onCreate reads and saveCredentials writes the same
     * three keys ("apiKey", "userId", "userAPIKey") in it.
     */
    private static final String PREFERENCES = "rs_application";
    /**
     * One transformation for both directions, so encryptMessage and decryptMessage agree on
     * padding and on the 16-byte IV that leads each message.
     */
    private static final String CHAT_CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * Assigned in onCreate; the static getters such as getPrimaryColorStd read through it, so they
     * return the instance's values only once the application has been created.
     */
    private static RSApplication mInstance;

    /**
     * Stays null until getCurrentAffiliate fills in a default or getApplicationStyle stores the
     * server's affiliate.
     */
    private RSAffiliate currentAffiliate;
    private String apiKey;
    private String userId;
    private String userAPIKey;
    /**
     * Boxed so that null means no fix yet; applyLocation adds coordinates only when both are
     * non-null.
     */
    private Double latitude;
    private Double longitude;

    /**
     * Last counts received from the server, zero until the matching update call succeeds.
     */
    private int rewardsCount = 0;
    private int messagesCount = 0;
    private int messagesUnreadCount = 0;

    private String searchString = "";
    private String qrCode;
    /**
     * Activity handed from screen to screen for showing toasts; it is held here until it is
     * replaced with setToastActivity.
     */
    private Activity toastActivity;
    private Class<?> notificationClass;
    private ImageLoader imageLoader;

    public static RSApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first so that anything started by the following steps can already
        // reach it through getInstance.
        mInstance = this;
        // The SDK's own start-up provider does this on a device; it is needed before any of its
        // views inflate.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Stored values take precedence: the manifest meta-data RSAPIKey is used only when no key
        // has been saved, and both user fields stay null until someone signs in.
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        apiKey = preferences.getString("apiKey", getMetadata("RSAPIKey"));
        userId = preferences.getString("userId", null);
        userAPIKey = preferences.getString("userAPIKey", null);
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Reads a string from the application's manifest meta-data; the result is null when the
     * manifest has no meta-data block, the key is absent, or the package lookup fails.
     */
    public String getMetadata(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    //-------------------------------- Credentials -------------------------------------------------
    public String getApikey() {
        return apiKey;
    }

    public String getCurrentUserId() {
        return userId;
    }

    /**
     * Both values are kept in memory and persisted at once, so the signed-in user survives a
     * restart of the process.
     */
    public void setupUser(String userId, String userAPIKey) {
        this.userId = userId;
        this.userAPIKey = userAPIKey;
        saveCredentials();
        // With the user known, the device registers for push; its token is sent once.
        startService(new Intent(this, RSGcmRegistrationService.class));
    }

    /**
     * Credentials handed over by a host app that signed the user in itself: the application key
     * and the user's HTTP Basic credential, base64 of "userId:userAPIKey".
     */
    public void setupWithPreAuthentication(String apiKey, String authentication) {
        // Only held in memory here; it is persisted by the saveCredentials call inside setupUser
        // on the next line.
        this.apiKey = apiKey;
        // The limit of 2 keeps any further colon inside the API key: "u1:a:b" gives userId "u1"
        // and key "a:b"; text without a colon yields one element, and the key then becomes null.
        String[] user = new String(Base64.decode(authentication, Base64.NO_WRAP), StandardCharsets.UTF_8).split(":", 2);
        setupUser(user[0], user.length > 1 ? user[1] : null);
    }

    /**
     * Only the user is cleared; the application key is kept and saved again with the null user
     * fields.
     */
    public void logout() {
        userId = null;
        userAPIKey = null;
        saveCredentials();
    }

    /**
     * apply writes asynchronously; putString with a null value removes that key, so a signed-out
     * state reloads as null in onCreate.
     */
    private void saveCredentials() {
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
                .putString("apiKey", apiKey)
                .putString("userId", userId)
                .putString("userAPIKey", userAPIKey)
                .apply();
    }

    /**
     * Adds only the application key, for calls that do not need a signed-in user.
     */
    public void applyBasicCredentials(RSRequest request) {
        putBasicCredentials(request.getHeaders());
    }

    /**
     * Both overloads write into the map that the request's getHeaders returns: the application key
     * always when known, plus the Authorization header when a user is set.
     */
    public void applyUserCredentials(RSRequest request) {
        putUserCredentials(request.getHeaders());
    }

    public void applyUserCredentials(RSMultiParRequest request) {
        putUserCredentials(request.getHeaders());
    }

    private void putBasicCredentials(Map<String, String> headers) {
        // With no key nothing is added, rather than an empty header.
        if (apiKey != null) headers.put("X-Api-Key", apiKey);
    }

    private void putUserCredentials(Map<String, String> headers) {
        putBasicCredentials(headers);
        // Only userId is tested; the value is "Basic " followed by base64 of "userId:userAPIKey".
        if (userId != null) headers.put("Authorization", "Basic " + basicCredential());
    }

    /**
     * For URLs that are opened without headers, such as a web view's.
     */
    public void applyUserCredentials(Uri.Builder builder) {
        // The same credentials as the headers, as query parameters: the user's two parameters are
        // added only when userId is set.
        if (apiKey != null) builder.appendQueryParameter("apiKey", apiKey);
        if (userId != null) {
            builder.appendQueryParameter("userId", userId);
            builder.appendQueryParameter("userAPIKey", userAPIKey);
        }
    }

    private String basicCredential() {
        // NO_WRAP keeps the base64 on one line so it can sit in a header value; for userId "u1"
        // and key "k" the text "u1:k" encodes to "dTE6aw==".
        return Base64.encodeToString((userId + ":" + userAPIKey).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    //-------------------------------- Location ----------------------------------------------------
    public void updateLocation(Double latitude, Double longitude) {
        // Both coordinates are replaced together; a null in either makes applyLocation leave
        // location out.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Builds the URL and returns it as a string; with 48.85 and 2.35 stored it gains
     * "latitude=48.85&longitude=2.35", and without a complete fix it is returned unchanged.
     */
    public String applyLocation(Uri.Builder builder) {
        if (latitude != null && longitude != null) {
            builder.appendQueryParameter("latitude", Double.toString(latitude));
            builder.appendQueryParameter("longitude", Double.toString(longitude));
        }
        return builder.build().toString();
    }

    /**
     * Takes the last known fix and follows the network provider, when the user has allowed it.
     */
    public void handleLocationOn() {
        // Either permission is enough; with neither granted the method returns and the stored
        // location is untouched.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers; the first one that has a last known
            // fix supplies it and the loop stops.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    updateLocation(last.getLatitude(), last.getLongitude());
                    break;
                }
            }
            // Asks for network fixes at most about every 60000 ms and only after 100 m of
            // movement; each fix overwrites the stored coordinates through updateLocation.
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        updateLocation(location.getLatitude(), location.getLongitude());
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                });
            }
        } catch (SecurityException e) {
            // Permission was withdrawn meanwhile: keep the last location.
        }
    }

    //-------------------------------- Affiliate and colours ---------------------------------------
    public RSAffiliate getCurrentAffiliate() {
        // A default affiliate is created on demand and flagged isDefaultAffiliate, so callers
        // never get null and can tell that the server's style has not arrived.
        if (currentAffiliate == null) {
            currentAffiliate = new RSAffiliate();
            currentAffiliate.isDefaultAffiliate = true;
        }
        return currentAffiliate;
    }

    /**
     * Loads the application's affiliate from the server; until it arrives the default one stands.
     */
    public void getApplicationStyle(final RSApplicationStyleEvent callback) {
        // Only the single-affiliate callback does anything; the list callback is left empty.
        GarteFenAPI.getInstance().getApplication(new RSResponseApplication(new RSResponseApplicationI() {
            @Override
            public void onApplicationsCallback(ArrayList<RSAffiliate> affiliates) {
            }

            @Override
            public void onApplicationCallback(RSAffiliate affiliate) {
                // The affiliate's colours are updated before it becomes current, so readers of
                // currentAffiliate see it only after updateColors has run.
                affiliate.updateColors();
                currentAffiliate = affiliate;
                callback.onApplicationStyleReady(false);
            }

            @Override
            public void onAPIErrorCallback(String error) {
                // On error the current affiliate stays as it was and the callback gets the
                // message.
                callback.completeError(error);
            }
        }));
    }

    /**
     * These static shortcuts go through getCurrentAffiliate, so they return the default
     * affiliate's values until getApplicationStyle succeeds; getActionColor returns the secondary
     * colour.
     */
    public static int getPrimaryColorStd() {
        return getInstance().getCurrentAffiliate().primaryColorStd;
    }

    public static int getPrimaryColorDarkStd() {
        return getInstance().getCurrentAffiliate().primaryColorDarkStd;
    }

    public static int getActionColor() {
        return getInstance().getCurrentAffiliate().secondaryColorStd;
    }

    public static String getApplicationTitle() {
        return getInstance().getCurrentAffiliate().applicationTitle;
    }

    public static ColorStateList generateColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    /**
     * True from API level 26 (Android O) onwards.
     */
    public boolean supportsLigthNavigation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    //-------------------------------- Badge counts ------------------------------------------------
    public int getRewardsCount() {
        return rewardsCount;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public int getMessagesUnreadCount() {
        return messagesUnreadCount;
    }

    /**
     * On success the count is stored before "update_rewards_count" is broadcast, so receivers can
     * read it with getRewardsCount; on error the previous count remains.
     */
    public void updateRewardsCount() {
        GarteFenAPI.getInstance().getUserRewardsCount(new RSResponseReward(new RSResponseRewardI() {
            @Override
            public void onRewardCount(int count) {
                rewardsCount = count;
                LocalBroadcastManager.getInstance(RSApplication.this).sendBroadcast(new Intent("update_rewards_count"));
            }

            @Override
            public void onLocalMerchantsListView(RSHighlightStackedView view) {
            }

            @Override
            public void onUserRewards(RSUserRewardsView view) {
            }

            @Override
            public void onReward(RSReward reward) {
            }

            @Override
            public void onRewardCode(RSRewardCode code) {
            }

            @Override
            public void onAPIErrorCallback(String error) {
            }
        }));
    }

    /**
     * Both totals are stored before "update_messages_count" is broadcast; errors leave the
     * previous values.
     */
    public void updateMessagesCount() {
        GarteFenAPI.getInstance().getUserMessagesCount(new RSResponseChat(new RSResponseChatI() {
            @Override
            public void onMessagesCount(RSMessageCount count) {
                messagesCount = count.messages;
                messagesUnreadCount = count.messagesUnread;
                LocalBroadcastManager.getInstance(RSApplication.this).sendBroadcast(new Intent("update_messages_count"));
            }

            @Override
            public void onUserChatList(ArrayList<RSChat> chats) {
            }

            @Override
            public void onUserChatExpanded(RSChatExpanded chat) {
            }

            @Override
            public void onAPIErrorCallback(String error) {
            }
        }));
    }

    //-------------------------------- Screens -----------------------------------------------------
    public Activity getToastActivity() {
        return toastActivity;
    }

    public void setToastActivity(Activity activity) {
        toastActivity = activity;
    }

    public void toastSuccess(Activity activity, String message) {
        toast(activity, message, Color.rgb(46, 125, 50));
    }

    public void toastWarning(Activity activity, String message) {
        toast(activity, message, Color.rgb(198, 40, 40));
    }

    /**
     * Without an activity the toast uses the application context; success and warning differ only
     * in the background colour.
     */
    private void toast(Activity activity, String message, int color) {
        Toast toast = Toast.makeText(activity != null ? activity : this, message, Toast.LENGTH_LONG);
        // getView can return null on newer Android versions, and the background colour is then
        // skipped.
        if (toast.getView() != null) toast.getView().setBackgroundColor(color);
        toast.show();
    }

    /**
     * Shows an AppCompat alert titled "Error" with the message and an OK button that just
     * dismisses it.
     */
    public void showError(String error, Activity activity) {
        new AlertDialog.Builder(activity, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("Error")
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Search string and QR code are hand-offs between screens: each holds the last value set until
     * it is set again.
     */
    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getQRCode() {
        return qrCode;
    }

    public void setQRCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public Class<?> getNotificationClass() {
        return notificationClass;
    }

    public void setNotificationClass(Class<?> notificationClass) {
        this.notificationClass = notificationClass;
    }

    /**
     * The sign-in screen, named by the manifest meta-data RSLoginClass.
     */
    public Class<?> getLoginClass() {
        // Looks up the class named in the manifest meta-data and returns null when no class of
        // that name is found.
        try {
            return Class.forName(getMetadata("RSLoginClass"));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public ImageLoader getImageLoader() {
        // Created on first use and then reused, so every caller shares one Volley request queue
        // and bitmap cache.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(Volley.newRequestQueue(this), new RSBitmapCache());
        }
        return imageLoader;
    }

    //-------------------------------- Chat encryption ---------------------------------------------
    /**
     * Chat text travels encrypted with AES, keyed by the SHA-256 of the user's API key: base64 of
     * the random IV followed by the cipher text.
     */
    public String encryptMessage(String message) {
        try {
            // A fresh random 16-byte IV for each message, so the same text encrypts differently
            // every time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CHAT_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, chatKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            // Output is the IV followed by the cipher text; for example a 5-byte message pads to
            // 16 cipher bytes, 32 bytes in all, which is 44 base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher or key failure is raised as an unchecked exception carrying the cause.
            throw new IllegalStateException("Cannot encrypt the message", e);
        }
    }

    /**
     * Both helpers replace the text field in place with its decrypted form.
     */
    public void decryptChat(RSChat chat) {
        chat.lastMessage = decryptMessage(chat.lastMessage);
    }

    public void decryptChatMessage(RSMessage message) {
        message.message = decryptMessage(message.message);
    }

    /**
     * Text that is not in the encrypted form is left as it is.
     */
    private String decryptMessage(String text) {
        // A null field passes through unchanged.
        if (text == null) return null;
        try {
            // Any failure, such as text that is not base64, shorter than the IV, or made with
            // another key, ends in the catch and returns the text as given.
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CHAT_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, chatKey(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }

    private SecretKeySpec chatKey() throws Exception {
        // The key is the 32-byte SHA-256 of the API key's UTF-8 text, so AES-256; it is derived on
        // every call, so after the key changes older messages no longer decrypt and are shown as
        // stored.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(userAPIKey).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
