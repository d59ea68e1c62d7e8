// Stand-in for recyclerview-animators 2.x (only 4.x, on AndroidX, is served): the list's default item animations.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The library's animator slides added rows in from the right with an overshoot.
 */
public class OvershootInRightAnimator extends DefaultItemAnimator {
}
