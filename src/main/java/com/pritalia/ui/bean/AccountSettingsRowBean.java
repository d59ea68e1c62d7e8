/*
 * Row model for settings lists. The type, name and action view are fixed at construction and only
 * read afterwards.
 */
package com.pritalia.ui.bean;

import android.view.View;

/**
 * One row of a settings list: a group title (type 0) or a line (type 1), with an optional action
 * view (switch, button) shown at its right.
 */
public class AccountSettingsRowBean {

    private int type;
    private String name;
    private View actionButton;
    private String contentDescription;

    public AccountSettingsRowBean(int type, String name) {
        // Delegates so that a row built without an action view holds a null one.
        this(type, name, null);
    }

    public AccountSettingsRowBean(int type, String name, View actionButton) {
        this.type = type;
        this.name = name;
        this.actionButton = actionButton;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public View getActionButton() {
        return actionButton;
    }

    public String getContentDescription() {
        return contentDescription;
    }
}
