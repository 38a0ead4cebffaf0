package com.gartefen.util.navigation;

import android.content.Context;

/**
 * A tab of the bottom navigation: its title, its icon and an optional colour, both as resources.
 */
public class AHBottomNavigationItem {

    private final String title;
    final int drawableRes;
    final int colorRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this(title, drawableRes, 0);
    }

    public AHBottomNavigationItem(String title, int drawableRes, int colorRes) {
        this.title = title;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    /**
     * The title is held as text, so no context is needed to read it; callers pass null.
     */
    public String getTitle(Context context) {
        return title;
    }
}
