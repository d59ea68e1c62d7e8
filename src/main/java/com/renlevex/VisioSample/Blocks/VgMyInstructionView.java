/*
 * Shows a navigation's instructions one at a time, in a view inflated on first need into the given
 * container. Every state change first sets fields and then calls refresh: a new instruction, a new
 * index, visibility, position mode or clearing. refresh posts one redraw to the activity's UI
 * thread, and that redraw reads the fields when it runs, so the latest state wins. release
 * detaches the view and drops every reference; after it, refreshes do nothing.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.renlevex.VisioSample.Interfaces.VgMyInstructionDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyInstructionUpdateListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstruction;

/**
 * Shows the navigation's instructions one at a time over the map (layout
 * renlevex_instruction_view): the step, its floor and its length, with buttons for the
 * previous and next steps and one that ends the navigation. Without a known position the
 * shortened form shows no step length.
 */
public class VgMyInstructionView implements VgMyInstructionDisplay, VgMyInstructionUpdateListener {

    private Activity mActivity;
    private VgMyBasicApplicationController mController;
    private FrameLayout mContainer;
    private View mView;
    private VgINavigationConstRefPtr mNavigation;
    private int mIndex;
    /**
     * Volatile because show and hide may be called from a thread other than the one that runs the
     * redraw.
     */
    private volatile boolean mVisible;
    /**
     * Decides whether the step length is shown; changed through setIsNavigationWithPosition.
     */
    private boolean mIsNavigationWithPosition;

    public VgMyInstructionView(Activity pActivity, VgMyBasicApplicationController pController, VgMySurfaceView pSurfaceView,
                               FrameLayout pContainer) {
        mActivity = pActivity;
        mController = pController;
        mContainer = pContainer;
    }

    private void runOnUiThread(Runnable pRunnable) {
        // After release the activity is null, so late refreshes are dropped rather than posted.
        if (mActivity != null) {
            mActivity.runOnUiThread(pRunnable);
        }
    }

    // Built on first use, on the UI thread.
    private View view() {
        if (mView == null) {
            // Inflated against the container to get its layout params, but attached only once, by
            // the addView below.
            mView = mActivity.getLayoutInflater().inflate(R.layout.renlevex_instruction_view, mContainer, false);
            mView.findViewById(R.id.instruction_previous).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goToInstruction ignores out-of-range targets, so the first and last steps
                    // need no guard here.
                    goToInstruction(mIndex - 1);
                }
            });
            mView.findViewById(R.id.instruction_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToInstruction(mIndex + 1);
                }
            });
            mView.findViewById(R.id.instruction_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeView();
                }
            });
            mContainer.addView(mView);
        }
        return mView;
    }

    private void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because release may run between the post and this
                // moment.
                if (mActivity == null) {
                    return;
                }
                View lView = view();
                // Read once into a local so a clear from another thread can't null it in the
                // middle of the update.
                VgINavigationConstRefPtr lNavigation = mNavigation;
                // An index past the end hides the view instead of failing: index 5 of a 5-step
                // navigation shows nothing.
                boolean lShown = mVisible && lNavigation != null && mIndex < lNavigation.getNumInstructions();
                lView.setVisibility(lShown ? View.VISIBLE : View.GONE);
                if (lShown) {
                    // Step numbers are passed one-based, so index 0 of 5 steps gives 1 and 5 to
                    // the format string.
                    VgINavigationInstruction lInstruction = lNavigation.getInstruction(mIndex);
                    ((TextView) lView.findViewById(R.id.instruction_step)).setText(
                            mActivity.getString(R.string.renlevex_instruction_step, mIndex + 1, lNavigation.getNumInstructions()));
                    ((TextView) lView.findViewById(R.id.instruction_text)).setText(
                            mActivity.getString(R.string.renlevex_instruction_floor, lInstruction.getLayer()));
                    TextView lDistance = (TextView) lView.findViewById(R.id.instruction_distance);
                    lDistance.setVisibility(mIsNavigationWithPosition ? View.VISIBLE : View.GONE);
                    // The length is rounded to a whole number before it is formatted.
                    lDistance.setText(mActivity.getString(R.string.renlevex_instruction_distance, Math.round(lInstruction.getDistance())));
                    // Previous and next turn off at the ends: with 5 steps, index 0 disables
                    // previous and index 4 disables next.
                    lView.findViewById(R.id.instruction_previous).setEnabled(mIndex > 0);
                    lView.findViewById(R.id.instruction_next).setEnabled(mIndex + 1 < lNavigation.getNumInstructions());
                }
            }
        });
    }

    @Override
    public void updateWithInstruction(VgINavigationConstRefPtr pNavigation, long pIndex) {
        mNavigation = pNavigation;
        // The index arrives as a long and is narrowed to int.
        mIndex = (int) pIndex;
        refresh();
    }

    /**
     * An index outside the navigation is ignored.
     */
    @Override
    public void goToInstruction(int pIndexInstruction) {
        // The valid range is 0 to count minus 1, and nothing happens without a navigation.
        if (mNavigation != null && pIndexInstruction >= 0 && pIndexInstruction < mNavigation.getNumInstructions()) {
            mIndex = pIndexInstruction;
            refresh();
        }
    }

    @Override
    public void show() {
        mVisible = true;
        refresh();
    }

    @Override
    public void hide() {
        mVisible = false;
        refresh();
    }

    @Override
    public boolean isVisible() {
        return mVisible && mNavigation != null;
    }

    @Override
    public void clear() {
        mNavigation = null;
        // Resets the index along with the navigation; the redraw then hides the view.
        mIndex = 0;
        refresh();
    }

    /**
     * Empties the view; the navigation goes on.
     */
    public void clearView() {
        clear();
    }

    /**
     * Ends the navigation: its route and its instructions are taken off the map.
     */
    public void closeView() {
        // Hides first, then has the controller clear the route and the instruction displays.
        hide();
        if (mController != null) {
            mController.clearRouteDisplay();
            mController.clearInstructionDisplays();
        }
    }

    public boolean isNavigationWithPosition() {
        return mIsNavigationWithPosition;
    }

    public void setIsNavigationWithPosition(boolean pIsNavigationWithPosition) {
        mIsNavigationWithPosition = pIsNavigationWithPosition;
        refresh();
    }

    @Override
    public void release() {
        // The view and container are copied before the fields are nulled below, so the posted
        // removal still has them.
        final View lView = mView;
        final FrameLayout lContainer = mContainer;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lView != null && lContainer != null) {
                    lContainer.removeView(lView);
                }
            }
        });
        // Clearing the references lets the activity and views go even if this object is kept;
        // later calls then change nothing on screen.
        mView = null;
        mActivity = null;
        mController = null;
        mContainer = null;
        mNavigation = null;
    }
}
