package com.gartefen.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Hands an intent, such as a link or a number to dial, to whatever app on the device takes it.
 */
public class RSIntentUtil {

    /**
     * Starts the intent from the context. Returns false, and starts nothing, when no app takes it.
     */
    public static boolean startIfHandled(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
