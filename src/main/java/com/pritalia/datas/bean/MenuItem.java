/*
 * Describes one navigation menu entry: display name, on and off drawable ids, optional web image
 * URLs and a connection flag. The constructor resolves the name from a string resource and builds
 * an in-app url from the app scheme resource plus the target, and getDetails later reads that url
 * back. Identity depends only on target: equals and hashCode both use it, so two entries with the
 * same target are treated as one in sets and maps whatever their names or images.
 */
package com.pritalia.datas.bean;

import android.content.Context;

import com.pritalia.R;

public class MenuItem {
    private int imageResourceOn;
    private int imageResourceOff;
    private String genericName;
    private String name;
    private String url;
    private String target;
    private String imageWebViewOn;
    private String imageWebViewOff;
    private boolean needConnection;

    /**
     * Needs a Context only to read resources; the url becomes "<scheme>://menu?target=" followed
     * by target, and genericName stays null until set.
     */
    public MenuItem(Context context, String target, int nameId, int imageOffId, int imageOnId, boolean needConnection) {
        this.target = target;
        this.name = context.getResources().getString(nameId);
        this.url = context.getResources().getString(R.string.app_scheme) + "://menu?target=" + target;
        this.imageResourceOff = imageOffId;
        this.imageResourceOn = imageOnId;
        this.needConnection = needConnection;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Falls back to name while no generic name is set, so it returns null only when both are null.
     */
    public String getGenericName() {
        return genericName != null ? genericName : name;
    }

    public void setGenericName(String genericName) {
        this.genericName = genericName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getImageResourceOn() {
        return imageResourceOn;
    }

    public void setImageResourceOn(int imageResourceOn) {
        this.imageResourceOn = imageResourceOn;
    }

    public int getImageResourceOff() {
        return imageResourceOff;
    }

    public void setImageResourceOff(int imageResourceOff) {
        this.imageResourceOff = imageResourceOff;
    }

    public String getImageWebViewOn() {
        return imageWebViewOn;
    }

    public void setImageWebViewOn(String imageWebViewOn) {
        this.imageWebViewOn = imageWebViewOn;
    }

    public String getImageWebViewOff() {
        return imageWebViewOff;
    }

    public void setImageWebViewOff(String imageWebViewOff) {
        this.imageWebViewOff = imageWebViewOff;
    }

    public boolean isNeedConnection() {
        return needConnection;
    }

    public void setNeedConnection(boolean needConnection) {
        this.needConnection = needConnection;
    }

    /*
     * Extract the value after the second '=' of the url.
     * For example, a url like : "mallmobile://menu?target=article&id=26"
     * Return "26".
     **/
    public String getDetails() {
        // A url built by the constructor holds a single '=', so "...?target=news" splits into two
        // pieces and the result is "". split drops trailing empty strings, so a url ending in
        // "&id=" also yields "".
        String details = "";
        String[] tab = url.split("=");
        if (tab.length >= 3) {
            details = tab[2];
        }
        return details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItem menuItem = (MenuItem) o;

        // Only target is compared; target must be non-null here and in hashCode.
        return target.equals(menuItem.target);

    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }
}
