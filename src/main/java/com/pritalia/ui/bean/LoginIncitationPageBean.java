/*
 * Value holder for one pager page, with every field final and set once in the constructor.
 */
package com.pritalia.ui.bean;

import android.graphics.drawable.Drawable;

/**
 * One page of the login incitation pager: an image, a title, a subtitle and an optional
 * background.
 */
public class LoginIncitationPageBean {

    /**
     * Kept as a resource id, unlike the background, which is held as a ready Drawable and may be
     * null.
     */
    private final int imageResource;
    private final String title;
    private final String subtitle;
    private final Drawable backgroundImage;

    public LoginIncitationPageBean(int imageResource, String title, String subtitle, Drawable backgroundImage) {
        this.imageResource = imageResource;
        this.title = title;
        this.subtitle = subtitle;
        this.backgroundImage = backgroundImage;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getBackgroundImage() {
        return backgroundImage;
    }
}
