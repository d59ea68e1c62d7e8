/*
 * Custom ViewGroup that keeps controlLayout, found after inflating R.layout.arc_menu_control,
 * apart from every other child, each of which is a menu item added through addItem. onLayout pins
 * the button's centre to the bottom right inside the padding and places each item on a quarter
 * circle around it with itemOffset, using the position from indexOfItem. switchState flips
 * expanded, shows or hides the items, slides them out and turns the hint through rotateHint.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.pritalia.R;

/**
 * A quick-access button in the bottom right corner (R.id.control_layout, its icon
 * R.id.control_hint) whose items fan out on a quarter circle, from the left to the top, while the
 * menu is expanded. Tapping an item closes the menu and runs the item's listener.
 */
public class ArcMenu extends ViewGroup {

    private static final int ANIMATION_DURATION = 250;
    private static final int RADIUS_DP = 110;

    private final View controlLayout;
    private final View controlHint;
    private final int radius;
    /**
     * Starts false, so items added before any switch are hidden.
     */
    private boolean expanded;
    private boolean hasPlusIcon;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.arc_menu_control, this);
        controlLayout = findViewById(R.id.control_layout);
        controlHint = findViewById(R.id.control_hint);
        // RADIUS_DP in pixels: 110 dp at density 2 is 220 px.
        radius = (int) (RADIUS_DP * getResources().getDisplayMetrics().density);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Opens a closed menu and closes an open one.
     */
    public void switchState(boolean animate) {
        // The flip comes first: visibility, animation and hint angle below all follow the new
        // state.
        expanded = !expanded;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);
            if (item == controlLayout) {
                continue;
            }
            // Stops a slide still running from an earlier opening.
            item.clearAnimation();
            item.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // Only opening is animated: the slide starts at -offset, the button's centre, and ends
            // at the item's laid-out place; closing just hides the items.
            if (animate && expanded) {
                int[] offset = itemOffset(indexOfItem(item), count - 1);
                TranslateAnimation animation = new TranslateAnimation(-offset[0], 0, -offset[1], 0);
                animation.setDuration(ANIMATION_DURATION);
                item.startAnimation(animation);
            }
        }
        rotateHint(animate);
        requestLayout();
    }

    /**
     * With a plus icon, the icon (a cross) is turned by 45 degrees while the menu is closed.
     */
    public void setHasPlusIcon(boolean hasPlusIcon) {
        this.hasPlusIcon = hasPlusIcon;
        rotateHint(false);
    }

    public void removeAllItem() {
        // Walks backwards so removals don't shift the indices still to visit; controlLayout is
        // kept.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != controlLayout) {
                removeViewAt(i);
            }
        }
    }

    public void addItem(View item, final OnClickListener listener) {
        item.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // The wrapper toggles the menu before the caller's listener runs; since items are visible
        // only while open, a tap closes it.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchState(true);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        addView(item);
    }

    private void rotateHint(boolean animate) {
        // Closed means closedAngle and open means 0; the rotation runs from the old angle to the
        // new, fillAfter keeps the end angle, and a duration of 0 applies it at once.
        float closedAngle = hasPlusIcon ? 45 : 0;
        float from = expanded ? closedAngle : 0;
        float to = expanded ? 0 : closedAngle;
        RotateAnimation rotation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        rotation.setDuration(animate ? ANIMATION_DURATION : 0);
        rotation.setFillAfter(true);
        controlHint.startAnimation(rotation);
    }

    /**
     * Position among the children with controlLayout skipped, so items are numbered 0, 1, 2 in the
     * order they were added; a view not found gets the item count.
     */
    private int indexOfItem(View item) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == item) {
                return index;
            }
            if (child != controlLayout) {
                index++;
            }
        }
        return index;
    }

    /**
     * The offset of item index (of count) from the button's centre: from the left (180 degrees)
     * to the top (270 degrees).
     */
    private int[] itemOffset(int index, int count) {
        // Angles are spread evenly from PI to 3PI/2, and screen y grows downward, so a negative
        // sine is up; 3 items with radius 220 give (-220, 0), (-155, -155), (0, -220), the casts
        // truncating toward zero, and a single item sits at 225 degrees.
        double angle = Math.PI + (count > 1 ? index * (Math.PI / 2) / (count - 1) : Math.PI / 4);
        return new int[]{(int) (radius * Math.cos(angle)), (int) (radius * Math.sin(angle))};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED lets each child take its own preferred size.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int itemSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            itemSize = Math.max(itemSize, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        // A square wide enough for the radius plus the largest child side, so items at the ends of
        // the arc fit; the horizontal padding is used for both directions.
        int size = radius + itemSize + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centreX = r - l - getPaddingRight() - controlLayout.getMeasuredWidth() / 2;
        int centreY = b - t - getPaddingBottom() - controlLayout.getMeasuredHeight() / 2;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int x = centreX;
            int y = centreY;
            if (child != controlLayout) {
                // count - 1 is taken as the item count, every child but controlLayout.
                int[] offset = itemOffset(indexOfItem(child), count - 1);
                x += offset[0];
                y += offset[1];
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }
}
