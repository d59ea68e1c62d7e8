/*
 * Reads display metrics from the context's resources for the density bucket and the pixel width,
 * and builds AlertDialogs on an activity for plain alerts and OK/cancel confirmations.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

/**
 * Screen metrics and the plain alert and confirm dialogs.
 */
public class ScreenUtils {

    /**
     * The density bucket of the screen ("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi" or "xxxhdpi"),
     * sent as the "format" of image URLs.
     */
    public static String getScreenDensity(Context context) {
        // Each bucket takes every dpi up to its constant (120, 160, 240, 320, 480), so in-between
        // densities round up: 213 gives "hdpi", 420 "xxhdpi", anything over 480 "xxxhdpi".
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        // widthPixels follows the current orientation, so the value changes when the screen turns.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Shows a dialog with a title, a message and an OK button that closes it.
     */
    public static void displayAlert(Activity activity, String title, String message) {
        // The null listener still closes the dialog, since AlertDialog buttons dismiss it after
        // the click.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows a dialog with a title, a message, an OK and a cancel button.
     */
    public static void displayConfirm(Activity activity, String title, String message,
                                      DialogInterface.OnClickListener okListener,
                                      DialogInterface.OnClickListener cancelListener) {
        // Either listener may be null; both buttons close the dialog, and dismissing with back or
        // an outside tap calls neither listener.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}
