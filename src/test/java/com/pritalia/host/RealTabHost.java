package com.pritalia.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost is Android's own: Robolectric's legacy shadow keeps the tabs in a list of its
 * own, so the widget holds no tab and the current tab has no view. Given in a test's shadows, this
 * one and its spec let every call run the real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tabs' own specs, whose indicator the real TabHost builds. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
