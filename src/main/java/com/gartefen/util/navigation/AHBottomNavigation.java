package com.gartefen.util.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The toolkit's bottom navigation: a row of any number of equally wide tabs, each an icon with its
 * title below, in the accent colour when selected and the inactive colour otherwise, with a badge
 * where a notification is set. Tapping a tab selects it through the listener.
 */
public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        /**
         * @param wasSelected whether the tab was already the selected one
         * @return whether the tab becomes the selected one
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final ArrayList<AHBottomNavigationItem> items = new ArrayList<>();
    private final SparseArray<String> notifications = new SparseArray<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = 0;

    private int defaultBackgroundColor = Color.WHITE;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;
    private int notificationBackgroundColor = Color.RED;
    private float titleActiveTextSize;
    private float titleInactiveTextSize;
    private boolean colored;

    // Kept as values: every title is shown, icons are always tinted and the bar never hides on
    // scroll.
    private boolean forceTitlesDisplay;
    private boolean forceTint;
    private boolean behaviorTranslationEnabled = true;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setMinimumHeight(dp(56));
        titleActiveTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        titleInactiveTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        setBackgroundColor(defaultBackgroundColor);
    }

    //-------------------------------- Items -------------------------------------------------------
    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        createItems();
    }

    public void addItems(List<AHBottomNavigationItem> items) {
        this.items.addAll(items);
        createItems();
    }

    public void removeAllItems() {
        items.clear();
        createItems();
    }

    public AHBottomNavigationItem getItem(int position) {
        return items.get(position);
    }

    private void createItems() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentItem(position, true);
                }
            });

            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            column.setPadding(0, dp(6), 0, dp(6));
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(items.get(i).drawableRes);
            column.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView title = new TextView(getContext());
            title.setText(items.get(i).getTitle(getContext()));
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            column.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tab.addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.setMargins(dp(20), dp(4), 0, 0);
            tab.addView(badge, badgeParams);

            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateItems();
    }

    /** Colours, title sizes and badges of every tab, and the bar's background. */
    private void updateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout tab = (FrameLayout) getChildAt(i);
            LinearLayout column = (LinearLayout) tab.getChildAt(0);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;
            ((ImageView) column.getChildAt(0)).setColorFilter(color);
            TextView title = (TextView) column.getChildAt(1);
            title.setTextColor(color);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? titleActiveTextSize : titleInactiveTextSize);

            TextView badge = (TextView) tab.getChildAt(1);
            String notification = notifications.get(i);
            badge.setText(notification);
            badge.setVisibility(notification == null || notification.isEmpty() ? GONE : VISIBLE);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(8));
            background.setColor(notificationBackgroundColor);
            badge.setBackground(background);
        }
        if (colored && currentItem < items.size() && items.get(currentItem).colorRes != 0) {
            setBackgroundColor(ContextCompat.getColor(getContext(), items.get(currentItem).colorRes));
        } else {
            setBackgroundColor(defaultBackgroundColor);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    //-------------------------------- Selection ---------------------------------------------------
    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    /**
     * Selects a tab; with the callback the listener is asked first and may keep the tab unselected.
     */
    public void setCurrentItem(int position, boolean useCallback) {
        boolean wasSelected = position == currentItem;
        if (useCallback && tabSelectedListener != null && !tabSelectedListener.onTabSelected(position, wasSelected)) {
            return;
        }
        currentItem = position;
        updateItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** The badge of a tab; empty text removes it. */
    public void setNotification(String notification, int position) {
        notifications.put(position, notification);
        updateItems();
    }

    //-------------------------------- Looks -------------------------------------------------------
    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        updateItems();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateItems();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateItems();
    }

    public void setNotificationBackgroundColor(int color) {
        notificationBackgroundColor = color;
        updateItems();
    }

    /** Title sizes in pixels, of the selected tab and of the others. */
    public void setTitleTextSize(float activeSize, float inactiveSize) {
        titleActiveTextSize = activeSize;
        titleInactiveTextSize = inactiveSize;
        updateItems();
    }

    /** With colours on, the bar takes the selected item's colour, where it has one. */
    public void setColored(boolean colored) {
        this.colored = colored;
        updateItems();
    }

    public void setUseElevation(boolean useElevation, float elevation) {
        setElevation(useElevation ? elevation : 0);
    }

    public void setForceTitlesDisplay(boolean forceTitlesDisplay) {
        this.forceTitlesDisplay = forceTitlesDisplay;
    }

    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
    }

    public void setBehaviorTranslationEnabled(boolean behaviorTranslationEnabled) {
        this.behaviorTranslationEnabled = behaviorTranslationEnabled;
    }

    /** Brings the bar back in place; it never moves away on scroll, so it is already there. */
    public void restoreBottomNavigation(boolean withAnimation) {
        setTranslationY(0);
    }
}
