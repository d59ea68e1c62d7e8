/*
 * Value holder for one info button: icon, title, description and a type string. All are final and
 * set once in the constructor, so a built button never changes.
 */
package com.pritalia.ui.bean;

import android.graphics.drawable.Drawable;

/**
 * One button of the practical information screen; the type names the screen it opens.
 */
public class CenterInfoButtonBean {

    private final Drawable icon;
    private final String title;
    private final String description;
    private final String type;

    public CenterInfoButtonBean(Drawable icon, String title, String description, String type) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
