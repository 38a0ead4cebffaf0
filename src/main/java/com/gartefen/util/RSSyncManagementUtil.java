package com.gartefen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartefen.view.RSApplication;

import java.util.concurrent.TimeUnit;

/**
 * Keeps, across starts, when each view (by its id) last loaded its data. A view that never did
 * counts as stale.
 */
public class RSSyncManagementUtil {

    private static SharedPreferences preferences() {
        return RSApplication.getInstance().getSharedPreferences("rs_view_sync", Context.MODE_PRIVATE);
    }

    public static void saveViewSync(String viewId) {
        preferences().edit().putLong(viewId, System.currentTimeMillis()).apply();
    }

    public static RSSyncTimeSince getTimeSinceSync(String viewId) {
        long last = preferences().getLong(viewId, 0);
        if (last == 0) {
            return new RSSyncTimeSince(Integer.MAX_VALUE);
        }
        return new RSSyncTimeSince((int) TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - last));
    }
}
