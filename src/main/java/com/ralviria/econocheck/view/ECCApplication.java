package com.ralviria.econocheck.view;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.ralviria.api.model.ECCSavingsMessageView;
import com.ralviria.api.model.ECCUserAppView;
import com.ralviria.econocheck.R;
import com.ralviria.econocheck.model.ECCUser;
import com.ralviria.econocheck.util.Foreground;
import com.ralviria.econocheck.view.auth.UsernameActivity;
import com.ralviria.econocheck.view.identity.IdentityMainActivity;
import com.orm.SugarContext;
import com.gartefen.api.model.RSAffiliate;
import com.gartefen.view.RSApplication;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.List;

/**
 *
 * ECCApplication
 * This class is extending the general application class for the Relevant Solutions toolkit.
 * It should be used to handle anything specific to the EconoCheck app that is more complicated
 * than just a variable or method.
 *
 */

public class ECCApplication extends RSApplication {

    private static int dealsLastActiveTab = 0;

    /**
     * The savings tab starts on index 1, while the other sections start on index 0.
     */
    private static int savingsLastActiveTab = 1;

    private static int identityLastActiveTab = 0;

    private static int healthLastActiveTab = 0;

    private static ECCSavingsMessageView currentMessageView;

    private static Boolean inAuthorizaionWorkflow = false;

    private static String productId;

    /**
     * Read from app metadata on first use. A missing or empty value is looked up again on every
     * call.
     */
    public static String getProductId() {
        if(productId == null || productId.isEmpty()) {
            productId = RSApplication.getInstance().getMetadata("ECCProductId");
        }
        return productId;
    }

    private static ECCUser currentUser;

    /**
     * Loads the first stored user when none is cached or the cached one has no customerId. Returns
     * null when no user is stored.
     */
    public static ECCUser getCurrentUser() {
        if(currentUser == null || currentUser.customerId == null) {
            List<ECCUser> users = ECCUser.listAll(ECCUser.class);
            if(users.size() > 0) {
                ECCUser user = users.get(0);
                setCurrentUser(user);
            }
        }
        return currentUser;
    }

    public static void setCurrentUser(ECCUser user) {
        currentUser = user;
    }

    /**
     * currentUser must already be set. Only the three credential fields are copied and saved.
     */
    public static void setSavingsCredentials(ECCUserAppView user) {
        currentUser.apiKey = user.apiKey;
        currentUser.userId = user.userId;
        currentUser.userKey = user.userKey;
        currentUser.save();
    }

    /**
     * Builds an unsaved user from the API view and makes it current. It is only stored once
     * something saves it, such as authorizeUser.
     */
    public static void setCurrentUserHolder(ECCUserAppView user) {

        ECCUser usersave = new ECCUser();

        usersave.apiKey = user.apiKey;
        usersave.customerId = user.customerId;
        usersave.brandIcon = user.brandIcon;
        usersave.brandURL = user.brandURL;
        usersave.brandLogo = user.brandLogo;
        usersave.lastUse = new Date();

        usersave.userId = user.userId;
        usersave.userKey = user.userKey;

        setCurrentUser(usersave);
    }

    public static int getDealsLastActiveTab() {
        return dealsLastActiveTab;
    }

    public static void setDealsLastActiveTab(int dealsLastActiveTabIn) {
        dealsLastActiveTab = dealsLastActiveTabIn;
    }

    /*
     * This method holds the tab the user has selected for the savings tab in the UI
     */
    public static int getSavingsLastActiveTab() {
        return savingsLastActiveTab;
    }

    /*
     * This method saves the tab the user has selected for the savings tab in the UI
     */
    public static void setSavingsLastActiveTab(int savingsLastActiveTabIn) {
        savingsLastActiveTab = savingsLastActiveTabIn;
    }

    /*
     * This method holds the tab the user has selected for the identity tab in the UI
     */
    public static int getIdentityLastActiveTab() {
        return identityLastActiveTab;
    }

    /*
     * This method saves the tab the user has selected for the identity tab in the UI
     */
    public static void setIdentityLastActiveTab(int identityLastActiveTabIn) {
        identityLastActiveTab = identityLastActiveTabIn;
    }

    /*
     * This method holds the tab the user has selected for the health tab in the UI
     */
    public static int getHealthLastActiveTab() {
        return healthLastActiveTab;
    }

    /*
     * This method saves the tab the user has selected for the health tab in the UI
     */
    public static void setHealthLastActiveTab(int healthLastActiveTabIn) {
        healthLastActiveTab = healthLastActiveTabIn;
    }

    public static ECCSavingsMessageView getCurrentMessageView() {
        return currentMessageView;
    }

    public static void setCurrentMessageView(ECCSavingsMessageView message) {
        currentMessageView = message;
    }

    public static Boolean getInAuthorizaionWorkflow() {
        return inAuthorizaionWorkflow;
    }

    public static void setInAuthorizaionWorkflow(Boolean workflowIn) {
        inAuthorizaionWorkflow = workflowIn;
    }

    @Override
    public RSAffiliate getCurrentAffiliate() {
        RSAffiliate affiliate = super.getCurrentAffiliate();
        // Only the default affiliate takes its title from the app label. The colours are replaced
        // for every affiliate and then applied through updateColors.
        if (affiliate.isDefaultAffiliate) {
            int appTitleId = getApplicationInfo().labelRes;
            String defaultAppTitle = getString(appTitleId);
            affiliate.applicationTitle = defaultAppTitle;
        }
        affiliate.primaryColor = getResources().getString(R.color.default_purple);
        affiliate.primaryColorDark = getResources().getString(R.color.default_purple_dark);
        affiliate.secondaryColor = getResources().getString(R.color.default_pink);
        affiliate.updateColors();
        return affiliate;
    }

    public static Class authorizeUser(Activity mainView) {
        currentUser.save();
        Class c;
        // The workflow flag is cleared here, so only the next authorization routes to the identity
        // screen.
        if(ECCApplication.getInAuthorizaionWorkflow() == true) {
            setInAuthorizaionWorkflow(false);
            c = IdentityMainActivity.class;
        } else {
            c = ECCMainActivity.class;
        }
        return c;
    }

    /*
     * Sometimes we generate the next view automatically based on what the user has already entered.
     */
    public static Class generateNextView() {
        List<ECCUser> users = ECCUser.listAll(ECCUser.class);
        Class c;
        if(users != null && users.size() > 0) {
            ECCUser user = users.get(0);
            // A stored user without a customerId counts as incomplete. All users are deleted and
            // sign-in restarts at username entry.
            if(user.customerId != null && !user.customerId.isEmpty()) {
                setCurrentUser(user);
                c = ECCMainActivity.class;
            } else {
                ECCUser.deleteAll(ECCUser.class);
                c = UsernameActivity.class;
            }
        } else {
            c = UsernameActivity.class;
        }
        return c;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Fabric.with(this, new Crashlytics());
        } catch(Exception e) {
            // Crash reporting is optional; continue without it
        }
        // getAppContext returns null until this line has run.
        context = getApplicationContext();
        SugarContext.init(this);
        Foreground.init(this);
    }

    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }

    @Override
    public void updateLocation(Double latitude, Double longitude) {
        // While a zipcode is set, the coordinates passed in are ignored and the stored zipcode
        // coordinates are used instead; otherwise they are kept on the user as the device
        // location. A current user must exist here.
        if(getCurrentUser().usingZipcode()) {
            Double lat = Double.parseDouble(getCurrentUser().zipcodeLatitude);
            Double lon = Double.parseDouble(getCurrentUser().zipcodeLongitude);
            super.updateLocation(lat, lon);
        } else {
            getCurrentUser().setLocation(latitude, longitude);
            super.updateLocation(latitude, longitude);
        }
    }

}
