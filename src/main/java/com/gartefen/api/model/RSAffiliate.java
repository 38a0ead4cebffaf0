package com.gartefen.api.model;

import android.graphics.Color;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

/**
 * The application's affiliate: its title, logo, colours and which parts of the app it turns on.
 * The colours arrive as text ("#AARRGGBB") and updateColors turns them into the values the views
 * paint with.
 */
public class RSAffiliate extends RSResponseBase {
    public String applicationTitle;
    public String applicationLogo;
    public String topOfWallet;
    public String topOfWalletLocal;
    public String primaryColor = "#FF3F51B5";
    public String primaryColorDark = "#FF303F9F";
    public String secondaryColor = "#FFFF4081";

    public Boolean nationalCouponsEnabled = false;
    public Boolean localCouponsEnabled = false;
    public Boolean rewardsEnabled = false;
    public Boolean eventsEnabled = false;
    public Boolean categoriesEnabled = false;
    public Boolean isDefaultAffiliate = false;

    public int primaryColorStd;
    public int primaryColorDarkStd;
    public int secondaryColorStd;

    public RSAffiliate() {
        updateColors();
    }

    public static RSAffiliate instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSAffiliate affiliate = new RSAffiliate();
        setAttributesFromDictionary(objectMap, affiliate);
        affiliate.updateColors();
        return affiliate;
    }

    public Boolean bothNationalAndLocal() {
        return nationalCouponsEnabled && localCouponsEnabled;
    }

    public void updateColors() {
        primaryColorStd = Color.parseColor(primaryColor);
        primaryColorDarkStd = Color.parseColor(primaryColorDark);
        secondaryColorStd = Color.parseColor(secondaryColor);
    }

    /**
     * The colour with each channel reduced by the given fraction.
     */
    public static int darken(int color, double fraction) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * (1 - fraction)),
                (int) (Color.green(color) * (1 - fraction)),
                (int) (Color.blue(color) * (1 - fraction)));
    }

    /**
     * The colour moved toward white by the given fraction.
     */
    public static int lighten(int color, double fraction) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * fraction),
                (int) (Color.green(color) + (255 - Color.green(color)) * fraction),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * fraction));
    }
}
