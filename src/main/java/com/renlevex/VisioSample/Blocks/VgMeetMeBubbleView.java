/*
 * Shows a floating bubble with a user's nickname and how many minutes ago they were last seen,
 * kept over an anchor position on a 3D map surface. setAnchorPosition stores the position,
 * inflates the bubble and builds a post-draw callback, and show() registers that callback with the
 * engine. Each frame the callback projects the anchor onto the screen, then repositions the bubble
 * through its FrameLayout margins on the UI thread. The hide flags are shared between the callers
 * and that callback, and release() drops every reference so later UI work is skipped.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Interfaces.VgMyAnchoredDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIEngineContext;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallback;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.Date;

/**
 * Plays two roles: it is the anchored display for one user, and it listens for camera changes so
 * it can hide when the focused layer moves away from its own.
 */
public class VgMeetMeBubbleView implements VgMyAnchoredDisplay, VgMyLayerAndCameraListener {
    private static final Logger logger = Logger.getLogger(VgMeetMeBubbleView.class);
    protected LinearLayout mBubbleView = null;
    protected Activity mActivity = null;
    protected VgIApplication mApplication = null;
    protected VgIMapModule mMapModule = null;
    protected VgIEnginePostDrawCallbackRefPtr mPostDrawCallback = null;
    protected VgMySurfaceView mSurfaceView = null;
    protected VgPosition mPosition = null;

    /**
     * Compared with the focused layer in viewWillChange; while it is null that check is skipped
     * and camera changes never hide the bubble.
     */
    protected String mCurrentAnchoredLayer = null;
    protected ViewGroup mSurfaceViewGroup;
    /**
     * Set by hide() and cleared by show() and setAnchorPosition; read on the UI thread by
     * runnables the callback has already queued, so a frame drawn just before hide() does not make
     * the bubble visible again.
     */
    private boolean needToHide = false;
    /**
     * Keeps the bubble GONE while the callback still moves it and still updates the meet-me
     * fragment.
     */
    private boolean neeedToHideOnlyBubble = false;
    private TextView mNickNameTextView = null;
    private TextView mLastUpdateTextView = null;
    private boolean isUserSelected;

    // Constructor
    public VgMeetMeBubbleView(Activity pActivity, VgMySurfaceView pSurfaceView, ViewGroup pViewGroup, User pUser) {
        super();
        mSurfaceView = pSurfaceView;
        mActivity = pActivity;
        mSurfaceViewGroup = pViewGroup;

        // Acquire the application and the map module
        mApplication = mSurfaceView.getApplication();
        // The map module is looked up by its registered name "Map" and cast to the map interface.
        mMapModule = libVisioMove.castToIMapModule(mApplication.editModuleManager().queryModule("Map"));
        mUser = pUser;
    }

    protected User mUser;

    /**
     * Inflates the bubble lazily on the UI thread and refreshes its texts; calling it again only
     * updates the labels.
     */
    protected void updateBubbleView() {

        runOnUiThread(new Runnable() {
            public void run() {

                // Creation of the view
                if (mBubbleView == null) {
                    // Initiate the view from the layout XML file
                    mBubbleView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.bubbleview_meetme, null);
                    // Hidden until it is positioned by the post draw callback
                    mBubbleView.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lLayoutParam = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.LEFT);
                    // Index 1 puts the bubble right after the group's first child, so the group
                    // must already hold at least one child when this runs.
                    mSurfaceViewGroup.addView(mBubbleView, 1, lLayoutParam);
                }
                // An empty or missing nickname shows as an empty label.
                String lNickName = "";
                if (StringUtils.isNotEmpty(mUser.getNickname()))
                    lNickName = mUser.getNickname();

                mNickNameTextView = (TextView) mBubbleView.findViewById(R.id.textViewBubbleName);
                mNickNameTextView.setText(lNickName);
                mLastUpdateTextView = (TextView) mBubbleView.findViewById(R.id.textViewBubbleSince);
                // Posts a second runnable, which runs after this one so both text views are
                // already looked up.
                updateLastUpdatedLabel();

            }
        });
    }

    /**
     * Needs updateBubbleView to have run first, because it uses the two text views that method
     * looks up.
     */
    public void updateLastUpdatedLabel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String lastUpdateLabel = "";
                // A last-seen value of -1 means unknown and leaves the label empty.
                if (mUser.getLastSeen() != -1) {
                    // Elapsed time in whole seconds, counted from the millisecond timestamps; for
                    // example, a user last seen 150,000 ms ago gives 150 s, and 150 / 60 gives 2
                    // minutes.
                    int nbSeconds = (int) ((new Date().getTime() - mUser.getLastSeen()) / 1000);
                    // Under 60 seconds the label stays empty, so the line is hidden.
                    if (nbSeconds >= 60) {
                        int nbMinutes = nbSeconds / 60;
                        lastUpdateLabel = mActivity.getString(R.string.meetmyfriends_bubble_lastUpdated, nbMinutes);
                    }
                }
                if (StringUtils.isNotEmpty(lastUpdateLabel)) {
                    mLastUpdateTextView.setText(lastUpdateLabel);
                    mLastUpdateTextView.setVisibility(View.VISIBLE);
                    // The nickname takes the last-update text color while that line shows, and
                    // white otherwise.
                    mNickNameTextView.setTextColor(mLastUpdateTextView.getCurrentTextColor());
                } else {
                    mLastUpdateTextView.setVisibility(View.GONE);
                    mNickNameTextView.setTextColor(mActivity.getResources().getColor(R.color.WHITE));
                }
            }
        });
    }

    /**
     * The customer id is not read. Any earlier callback is first taken off the engine, so two
     * callbacks never move the same bubble; the new callback is only created here and is not drawn
     * until show() adds it.
     */
    public void setAnchorPosition(String pCustomerId, VgPosition pPosition) {
        mPosition = new VgPosition(pPosition);
        needToHide = false;
        updateBubbleView();
        if (mPostDrawCallback != null) {
            if (mPostDrawCallback.isValid()) {
                mApplication.editEngine().removePostDrawCallback(mPostDrawCallback);
                mPostDrawCallback.set(null);
            }
            mPostDrawCallback = null;
        }
        mPostDrawCallback = new VgIEnginePostDrawCallbackRefPtr(new ViewRepositionPostDrawCallback());
    }

    /**
     * Keeps the given object itself, and the running callback projects it from the next frame on.
     */
    public void setPosition(VgPosition pgAnchorPosition) {
        this.mPosition = pgAnchorPosition;
    }

    /**
     * Does nothing until setAnchorPosition has created a callback.
     */
    public void show() {
        if (mPostDrawCallback != null) {
            needToHide = false;
            mApplication.editEngine().addPostDrawCallback(mPostDrawCallback);
            isUserSelected = true;
        }
    }

    /**
     * The callback is removed and needToHide is set before the UI runnable is posted, so frames
     * already queued leave the bubble hidden.
     */
    public void hide() {
        if (mBubbleView != null) {
            if (mPostDrawCallback != null) {
                needToHide = true;
                mApplication.editEngine().removePostDrawCallback(mPostDrawCallback);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBubbleView.setVisibility(View.GONE);
                    // The user may have left the meet-me screen meanwhile.
                    URFragment currentFragment = ((ContainerActivity) mActivity).getCurrentFragment();
                    if (currentFragment instanceof MeetMeFragment) {
                        MeetMeFragment meetMeFragment = (MeetMeFragment) currentFragment;
                        meetMeFragment.setSelectedContact(null);
                        meetMeFragment.hideContactFooter();
                    }
                }
            });

            isUserSelected = false;
        }
    }

    public void changeBubbleVisibility(final boolean visible) {
        // The flag is stored even before the bubble exists, so the first positioned frame follows
        // it.
        neeedToHideOnlyBubble = !visible;
        if (mBubbleView != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (visible) {
                        mBubbleView.setVisibility(View.VISIBLE);
                    } else {
                        mBubbleView.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    public boolean isVisible() {
        return mBubbleView != null && mBubbleView.getVisibility() == View.VISIBLE;
    }

    public void setUtilisateur(User pUtilisateur) {
        this.mUser = pUtilisateur;
    }

    public void layerWillChangeFrom(VgMyLayerAndCameraHandler sender, String pFloorNameFrom, String pFloorNameTo) {

    }

    public void layerChangedTo(VgMyLayerAndCameraHandler sender, String pFloorNameFrom, String pFloorNameTo) {

    }

    // Called when the camera will change
    public void viewWillChange(VgMyLayerAndCameraHandler sender, boolean up) {
        // Hide the bubble view when the focused layer differs from the anchored one
        if (mCurrentAnchoredLayer != null && up) {
            if (!mCurrentAnchoredLayer.contentEquals(sender.getFocusedLayerName())) {
                hide();
            }
        }
    }

    // Called when the camera has changed
    public void viewDidChange(VgMyLayerAndCameraHandler sender, boolean up) {

    }

    /**
     * After this, runOnUiThread drops every action because mActivity is null, and show() and
     * hide() return at once because the callback and the bubble are null.
     */
    public void release() {
        if (mPostDrawCallback != null) {
            mApplication.editEngine().removePostDrawCallback(mPostDrawCallback);
            mPostDrawCallback.set(null);
            // Delete the reference
            mPostDrawCallback = null;
        }
        if (mMapModule != null) {
            // Release your getApplication pointers here
            mMapModule = null;
        }
        // Release your pointers here (activity etc..)

        mActivity = null;
        mApplication = null;
        mPosition = null;
        mSurfaceViewGroup = null;
        mSurfaceView = null;
        mBubbleView = null;
        mUser = null;
    }

    public boolean isUserSelected() {
        return isUserSelected;
    }

    /**
     * Runs after each engine frame while it is registered, and turns the projected anchor into
     * layout margins.
     */
    protected class ViewRepositionPostDrawCallback extends VgIEnginePostDrawCallback {

        public ViewRepositionPostDrawCallback() {
            super();
        }

        public void postDraw(VgIEngineContext pContext) {
            double[] lX = { 0.0 };
            double[] lY = { 0.0 };
            double[] lZ = { 0.0 };
            // Project on the screen the annotation position
            mApplication.editEngine().editCamera().projectOnScreen(mPosition, lX, lY, lZ);

            // If the projected position is a valid number
            if (!(Double.isNaN(lX[0]) || Double.isNaN(lY[0]) || Double.isNaN(lZ[0]) || Double.isInfinite(lX[0])
                    || Double.isInfinite(lY[0]) || Double.isInfinite(lZ[0]))) {
                // Clamp the projection to the screen bounds
                if (lX[0] < 0.0)
                    lX[0] = 0.0;
                // Coordinates are handled as fractions of the surface with y growing upward, as
                // the (1 - y) flip below shows; clamping keeps the bubble pinned at an edge when
                // the anchor is off screen.
                if (lX[0] > 1.0)
                    lX[0] = 1.0;
                if (lY[0] < 0.0)
                    lY[0] = 0.0;
                if (lY[0] > 1.0)
                    lY[0] = 1.0;

                // The vertical offset is 0.06 of the surface height, or 0.1 when the last-update
                // line adds height to the bubble.
                float delta = 48.0f / 800.0f;
                if (mLastUpdateTextView != null && mLastUpdateTextView.getVisibility() == View.VISIBLE) {
                    delta = 80.0f / 800.f;
                }
                // Update the location of the custom view to match the
                // anchored position projection
                final float lCenterx = (float) lX[0];
                // Adding raises lCentery, which lowers the final top margin once it is
                // flipped below.
                final float lCentery = (float) lY[0] + delta;

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mBubbleView != null) {

                            // Showing the bubble also marks this user as the selected contact and
                            // shows the footer, and this repeats on every frame.
                            if (!needToHide) {
                                if (!neeedToHideOnlyBubble) {
                                    mBubbleView.setVisibility(View.VISIBLE);
                                }
                                URFragment currentFragment = ((ContainerActivity) mActivity)
                                        .getCurrentFragment();
                                if (currentFragment instanceof MeetMeFragment) {
                                    MeetMeFragment meetMeFragment = (MeetMeFragment) currentFragment;
                                    meetMeFragment.setSelectedContact(mUser);
                                    meetMeFragment.showContactFooter();
                                }
                            }

                            FrameLayout.LayoutParams lLayoutParam = (FrameLayout.LayoutParams) mBubbleView
                                    .getLayoutParams();
                            // Centers the bubble on the anchor; for example, x 0.5 on a 1080 px
                            // wide group with a 200 px bubble gives 540 - 100 = 440.
                            lLayoutParam.leftMargin = (int) (lCenterx * mSurfaceViewGroup.getWidth() - mBubbleView
                                    .getWidth() / 2.0f);
                            // Puts the bubble's bottom edge above the anchor; for example, y 0.5
                            // plus delta 0.06 gives 0.56, and with 1920 px height and a 150 px
                            // bubble that gives 0.44 * 1920 - 150 = 694.8, cast to 694.
                            lLayoutParam.topMargin = (int) ((1.0f - lCentery) * mSurfaceViewGroup.getHeight() - mBubbleView
                                    .getHeight());

                            // Before the first layout pass both sizes are 0, which would shift the
                            // bubble by half its size.
                            if (mBubbleView.getWidth() == 0 || mBubbleView.getHeight() == 0) {
                                // Bubble not measured yet: request another frame
                                mSurfaceView.requestRedraw();
                            } else {
                                mSurfaceViewGroup.updateViewLayout(mBubbleView, lLayoutParam);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Activity.runOnUiThread runs the action at once when already on the UI thread and posts it
     * otherwise; after release the action is dropped, and any exception thrown while posting is
     * logged rather than thrown.
     */
    public final void runOnUiThread(Runnable action) {
        if (mActivity != null) {
            try {
                mActivity.runOnUiThread(action);
            } catch (Exception e) {
                logger.e("runOnUiThread error ", e);
            }
        }
    }
}
