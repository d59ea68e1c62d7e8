/*
 * Gives a Toolbar's title and subtitle one colour, and tints its navigation, overflow and menu
 * item icons with a SRC_ATOP filter. That filter keeps each icon's shape and replaces its colours.
 */
package com.pritalia.helper;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

/**
 * Gives a toolbar's title, subtitle and icons (navigation, overflow, menu items) one colour.
 */
public class ToolbarColorHelper {

    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {
        // A null toolbar is a no-op.
        if (toolbar == null) {
            return;
        }
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        tint(toolbar.getNavigationIcon(), filter);
        tint(toolbar.getOverflowIcon(), filter);
        // Only items already in the menu are tinted. Call this again after inflating or adding
        // items.
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), filter);
        }
    }

    private static void tint(Drawable drawable, PorterDuffColorFilter filter) {
        if (drawable != null) {
            // mutate keeps the filter from changing drawable state that other views built from the
            // same resource share.
            drawable.mutate().setColorFilter(filter);
        }
    }
}
