/*
 * Shows the signed-in user's home menu as a three-column grid of categories and sends each tapped
 * tile to its section. If there is no current user, onCreate sends the user to UsernameActivity.
 * Otherwise it builds the grid, shows the zipcode or "Current Location", picks a brand logo and
 * requests the menu items, the savings message and the savings credentials. Replies come back
 * through the ECCAPIResponseUserI methods. onGetMenuItems refills the grid and then asks for the
 * session status, and onCheckSessionStatus adds or removes the Logout tile and hides the spinner.
 * The stored session result decides whether the identity tile opens its section or the sign-in
 * flow.
 */
package com.ralviria.econocheck.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ralviria.api.EconocheckAPI;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.RSBitmapCache;
import com.ralviria.api.model.ECCCategoryView;
import com.ralviria.api.model.ECCQuestionView;
import com.ralviria.api.model.ECCSavingsMessageView;
import com.ralviria.api.model.ECCUserAppView;
import com.ralviria.api.model.ECCUserProfile;
import com.ralviria.api.response.ECCAPIResponseUser;
import com.ralviria.api.response.ECCAPIResponseUserI;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.adapters.MenuAdapter;
import com.gartefen.api.RSNetworkImageView;
import com.ralviria.econocheck.view.auth.UsernameActivity;
import com.ralviria.econocheck.view.deals.DealsMainActivity;
import com.ralviria.econocheck.view.health.HealthMainActivity;
import com.ralviria.econocheck.view.identity.IdentityMainActivity;
import com.ralviria.econocheck.view.sales.SalesMainActivity;
import com.gartefen.events.RSApplicationStyleEvent;
import com.gartefen.events.RSApplicationStyleEventI;
import com.gartefen.util.RSIntentUtil;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSFragmentActivity;

import java.util.ArrayList;

public class ECCMainActivity extends RSFragmentActivity implements ECCAPIResponseUserI, RSApplicationStyleEventI {

    private EconocheckAPI api;
    /**
     * One reply handler, built in onCreate around this activity, is passed to every EconocheckAPI
     * call here, so each reply lands in one of the interface methods below.
     */
    private ECCAPIResponseUser callback;
    /**
     * Receives the application-style result requested when the sales tile is tapped.
     */
    private RSApplicationStyleEvent callbackStyle;

    /**
     * Shown while requests are pending. It is hidden by onCheckSessionStatus, onAPIErrorCallback
     * and both style callbacks.
     */
    private ProgressBar menuLoader;
    private GridView mGridView;
    private MenuAdapter mGridAdapter;
    private ArrayList<ECCCategoryView> menuItems;
    private ArrayList<ECCCategoryView> categoriesClean;

    /**
     * This is set only by onCheckSessionStatus, from the server's reply. It stays null until that
     * reply arrives, or when the check fails; the session then counts as live.
     */
    private Boolean sessionIsExpired;

    private TextView currentLocation;

    //Branding Logo
    ImageLoader imageLoader;
    /**
     * Made visible only when one of the logo sources yields a URL.
     */
    private RSNetworkImageView brandLogoView;

    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    /**
     * Wired from a layout view. ACTION_DIAL opens the dialer with the number filled in but does
     * not place the call.
     */
    public void callForAssistance(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:15555550100"));
        RSIntentUtil.startIfHandled(this, intent);
    }

    /**
     * Opens ECCLocationActivity with this class's name under the "class" extra, then finishes this
     * activity.
     */
    public void changeLocation(View view) {
        // Move to Location
        Intent mainIntent = new Intent(this, ECCLocationActivity.class);
        mainIntent.putExtra("class", "com.ralviria.econocheck.view.ECCMainActivity");
        this.startActivity(mainIntent);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        finish();
    }

    /**
     * The resource id picks the target section. The logout id instead ends the server session,
     * drops the Logout tile and reloads the menu. In that case intentedMove stays null, so none of
     * the navigation branches below run.
     */
    public void onMenuItemSelect(ECCCategoryView category, int resouceId) {
        Class intentedMove = null;
        switch (resouceId) {
            case MenuAdapter.MENU_ITEM_DEALS:
                intentedMove = DealsMainActivity.class;
                break;
            case MenuAdapter.MENU_ITEM_HEALTH:
                intentedMove = HealthMainActivity.class;
                break;
            case MenuAdapter.MENU_ITEM_SALES:
                intentedMove = SalesMainActivity.class;
                break;
            case MenuAdapter.MENU_ITEM_IDENTITY:
                intentedMove = IdentityMainActivity.class;
                break;
            case MenuAdapter.MENU_ITEM_LOGOUT:
                menuLoader.setVisibility(View.VISIBLE);
                api.logoutUser(callback);
                this.removeLogout();
                api.getMenuItems(callback);
                break;
        }

        // Boolean.TRUE.equals treats a null sessionIsExpired as not expired. Before the status
        // reply arrives, the identity tile therefore opens IdentityMainActivity like any other
        // section.
        if (intentedMove == IdentityMainActivity.class && Boolean.TRUE.equals(sessionIsExpired)) {
            // Move to Username
            ECCApplication.setInAuthorizaionWorkflow(true);
            Intent mainIntent = new Intent(this, UsernameActivity.class);
            this.startActivity(mainIntent);
            this.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            finish();
        } else if (intentedMove == SalesMainActivity.class) {
            RSApplication.getInstance().getApplicationStyle(callbackStyle);
            menuLoader.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        } else if (intentedMove != null) {
            // Move to chosen activity
            Intent mainIntent = new Intent(this, intentedMove);
            // The tapped category goes to the section under the "category" extra.
            mainIntent.putExtra("category", category);
            this.startActivity(mainIntent);
            this.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onApplicationStyleReady(Boolean styleDeferred) {
        Intent mainIntent = new Intent(this, SalesMainActivity.class);
        this.startActivity(mainIntent);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        finish();
        menuLoader.setVisibility(View.GONE);
    }

    @Override
    public void onApplicationStyleError(String error) {
        Intent mainIntent = new Intent(this, SalesMainActivity.class);
        this.startActivity(mainIntent);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        finish();
        menuLoader.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Without a current user the method returns before setContentView, so none of the view
        // fields are set and no API request is made.
        if (ECCApplication.getCurrentUser() == null) {
            // Move to Username
            Intent mainIntent = new Intent(this, UsernameActivity.class);
            this.startActivity(mainIntent);
            this.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            finish();
            return;
        }

        setContentView( R.layout.activity_main );
        menuLoader = (ProgressBar) findViewById(R.id.menu_loader);
        menuLoader.setVisibility(View.VISIBLE);

        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setVisibility(View.VISIBLE);
        menuItems = new ArrayList<ECCCategoryView>();
        // The adapter starts empty on menuItems and is filled later by onGetMenuItems.
        mGridAdapter = new MenuAdapter(this, R.layout.menu_item_view, menuItems);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setNumColumns(3);


        callbackStyle = new RSApplicationStyleEvent(this);

        currentLocation = (TextView) findViewById(R.id.currentLocation);
        // The zipcode is shown when the user is set to use one; otherwise a fixed label is shown.
        if (ECCApplication.getCurrentUser().usingZipcode()) {
            currentLocation.setText(ECCApplication.getCurrentUser().zipcode);
        } else {
            currentLocation.setText("Current Location");
        }

        // A non-empty ECCClientIcon metadata value takes precedence over the user's brandLogo.
        // Each branch builds its own ImageLoader with a new RSBitmapCache over GarteFenAPI's
        // request queue.
        String clientIcon = RSApplication.getInstance().getMetadata("ECCClientIcon");
        if (clientIcon != null && clientIcon.length() > 0) {
            RSBitmapCache mLruBitmapCache = new RSBitmapCache();
            imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), mLruBitmapCache);
            brandLogoView = (RSNetworkImageView)findViewById(R.id.branding_logo);
            brandLogoView.setVisibility(View.VISIBLE);
            brandLogoView.setImageUrl(clientIcon, imageLoader);
        } else if (ECCApplication.getCurrentUser().brandLogo != null && ! ECCApplication.getCurrentUser().brandLogo.isEmpty()) {
            RSBitmapCache mLruBitmapCache = new RSBitmapCache();
            imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), mLruBitmapCache);
            brandLogoView = (RSNetworkImageView)findViewById(R.id.branding_logo);
            brandLogoView.setVisibility(View.VISIBLE);
            brandLogoView.setImageUrl(ECCApplication.getCurrentUser().brandLogo, imageLoader);
        }

        callback = new ECCAPIResponseUser(this);
        api = EconocheckAPI.getInstance();
        // These three requests are sent back to back, and no order among their replies is enforced
        // here.
        api.getMenuItems(callback);
        api.getSavingsMessage(callback);
        api.getSavingsCredentials(callback);
    }

    @Override
    public void onAuthorizationCallback(ECCUserAppView user) {
        ECCApplication.setSavingsCredentials(user);
        RSApplication.getInstance().setupWithPreAuthentication(user.apiKey, user.authentication);
    }

    @Override
    public void onLogoutUser(String response) {
        // Do nothing
    }

    @Override
    public void onCheckSessionStatus(String response) {
        // parseBoolean gives true only for "true" in any letter case. For example, "TRUE" gives
        // true, while "false", "yes" or null give false. The field is therefore non-null
        // afterwards, and unboxing it in the if cannot throw.
        sessionIsExpired = Boolean.parseBoolean(response);

        if (sessionIsExpired) {
            this.removeLogout();
        } else {
            this.addLogout();
        }
        menuLoader.setVisibility(View.GONE);
    }

    private ECCCategoryView categoryLogout;
    /**
     * The Logout tile is created once and reused, so removeLogout passes the adapter the same
     * object. Adding the tile also marks the app as out of the authorization workflow.
     */
    public void addLogout() {
        if (categoryLogout == null) {
            categoryLogout = new ECCCategoryView();
            categoryLogout.categoryId = Integer.toString(MenuAdapter.MENU_ITEM_LOGOUT);
            categoryLogout.categoryTitle = "Logout";
        }
        mGridAdapter.add(categoryLogout);
        mGridAdapter.notifyDataSetChanged();
        ECCApplication.setInAuthorizaionWorkflow(false);
    }

    /**
     * Removing the tile marks the app as in the authorization workflow, the opposite of addLogout.
     */
    public void removeLogout() {
        mGridAdapter.remove(categoryLogout);
        mGridAdapter.notifyDataSetChanged();
        ECCApplication.setInAuthorizaionWorkflow(true);
    }

    @Override
    public void onGetMenuItems(ArrayList<ECCCategoryView> categories) {
        categoriesClean = categories;
        mGridAdapter.clear();
        mGridAdapter.addAll(categories);
        mGridAdapter.notifyDataSetChanged();
        api.checkSessionStatus(callback);
    }

    @Override
    public void onAPIErrorCallback(String error) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(error);
        alertDialog.setButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
        menuLoader.setVisibility(View.GONE);
    }

    /**
     * A non-empty ECCClientURL metadata value wins; otherwise the current user's brandURL is
     * opened.
     */
    public void openBrandURL(View view) {
        String clientURL = RSApplication.getInstance().getMetadata("ECCClientURL");
        if (clientURL != null && clientURL.length() > 0) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clientURL));
            RSIntentUtil.startIfHandled(this, browserIntent);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ECCApplication.getCurrentUser().brandURL));
            RSIntentUtil.startIfHandled(this, browserIntent);
        }
    }

    @Override
    public void onGetSavingsMessageCallback(ECCSavingsMessageView savingsMessageView) {
        String clientIcon = RSApplication.getInstance().getMetadata("ECCClientIcon");
        if (clientIcon == null) {
            if (savingsMessageView.clientLogo != null && ! savingsMessageView.clientLogo.isEmpty()) {
                RSBitmapCache mLruBitmapCache = new RSBitmapCache();
                imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), mLruBitmapCache);
                brandLogoView = (RSNetworkImageView)findViewById(R.id.branding_logo);
                brandLogoView.setVisibility(View.VISIBLE);
                brandLogoView.setImageUrl(savingsMessageView.clientLogo, imageLoader);
            }
        }

        ECCApplication.setCurrentMessageView(savingsMessageView);
    }

    @Override
    public void onGetUserProfile(ECCUserProfile userProfile) {
        // Do nothing
    }

    @Override
    public void onResetUsername(String newUsername) {
        // Do nothing
    }

    @Override
    public void onResetPassword(String newPassword) {
        // Do nothing
    }

    @Override
    public void onValidatePassword(String password) {
        // Do nothing
    }

    @Override
    public void onGetUserQuestion(ECCQuestionView question) {
        // Do nothing
    }

    @Override
    public void onAnswerQuestion(String answer) {
        // Do nothing
    }

    @Override
    public void onGetCycledUserQuestion(ECCQuestionView question) {
        // Do nothing
    }

    /**
     * No-op handlers with location-provider callback signatures.
     */
    public void onProviderDisabled(String provider) {}

    public void onProviderEnabled(String provider) {}

    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
