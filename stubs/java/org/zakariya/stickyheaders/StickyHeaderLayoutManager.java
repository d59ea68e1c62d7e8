// Stand-in for stickyheaders (not served on Maven Central): a plain vertical list layout; its headers scroll with the rows and do not stick.
package org.zakariya.stickyheaders;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public enum HeaderPosition { NONE, NATURAL, STICKY, TRAILING }

    public interface HeaderPositionChangedCallback {
        void onHeaderPositionChanged(int sectionIndex, View header, HeaderPosition oldPosition,
                                     HeaderPosition newPosition);
    }

    private HeaderPositionChangedCallback headerPositionChangedCallback;

    public StickyHeaderLayoutManager() {
        super(null);
    }

    /** Kept for the caller; headers here never change position, so it is not called. */
    public void setHeaderPositionChangedCallback(HeaderPositionChangedCallback callback) {
        this.headerPositionChangedCallback = callback;
    }
}
