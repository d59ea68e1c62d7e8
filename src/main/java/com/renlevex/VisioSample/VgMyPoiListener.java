/*
 * Reacts to touches on one user's map geometry and keeps that user's bubble in step with position
 * and layer changes. A touch on a contact of the current user builds the bubble on first use,
 * anchors it at the stored position, shows it and hands it to the controller; any other touch only
 * shows an error toast. updatePosition moves the stored position and any bubble, hides or shows
 * the bubble by layer change and contact action, then records the new layer for the next call.
 */
package com.renlevex.VisioSample;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgMeetMeBubbleView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIGeometryCallback;
import com.renlevex.libVisioMove.VgIGeometryEvent;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgPosition;

/**
 * One instance serves a single user; mMeetMeBubbleView stays null until the first touch on a
 * contact, so getBubbleView returns null until then.
 */
public class VgMyPoiListener extends VgIGeometryCallback {

    private static final Logger logger = Logger.getLogger(VgMyPoiListener.class);

    private VgMySurfaceView mSurfaceView = null;
    private VgIApplication mVgApplication = null;
    private VgPosition mPosition = null;
    private Activity mActivity = null;
    private ViewGroup mSurfaceViewGroup = null;
    private VgMyBasicApplicationController mBasicAppController;
    private VgMeetMeBubbleView mMeetMeBubbleView = null;
    /**
     * Layer last passed to the constructor or to updatePosition, compared by name with the next
     * layer to detect a change.
     */
    private VgLayerRefPtr mLayer;

    private User mUser = null;

    public VgMyPoiListener(VgMySurfaceView pSurfaceView,
                           VgIApplication vgApplication,
                           VgPosition pPosition,
                           Activity pActivity,
                           ViewGroup pSurfaceViewGroup,
                           VgMyBasicApplicationController pBasicAppController, VgLayerRefPtr pLayer, User pUser) {
        mSurfaceView = pSurfaceView;
        mVgApplication = vgApplication;
        mPosition = pPosition;
        mActivity = pActivity;
        mSurfaceViewGroup = pSurfaceViewGroup;
        mBasicAppController = pBasicAppController;
        mLayer = pLayer;
        mUser = pUser;
    }


    /**
     * mUser may be null; the log then prints null and the toast branch runs.
     */
    @Override
    public void handleGeometryEvent(VgIGeometryEvent pEvent) {
        logger.d("touch on avatar "+(mUser != null ? mUser.getCustomerId() : null));
        if(mUser != null && mUser.isContactOfCurrentUser()) {
            // The first touch builds the bubble; later touches reuse it, and the controller keeps
            // a listener only once, so one bubble and one listener exist for this user.
            if (mMeetMeBubbleView == null) {
                mMeetMeBubbleView = new VgMeetMeBubbleView(mActivity, mSurfaceView, mSurfaceViewGroup, mUser);
            }
            // The anchor uses mPosition, which updatePosition keeps current, so each touch
            // re-anchors at the latest known position.
            mMeetMeBubbleView.setAnchorPosition(mUser.getCustomerId(), mPosition);
            mMeetMeBubbleView.show();
            mBasicAppController.addLayerAndCameraListener(mMeetMeBubbleView);
        }else{
            // runOnUiThread makes sure the toast is created on the UI thread, whichever thread
            // delivers the geometry event.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, R.string.meetmyfriends_contact_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * pLayer and mLayer must both be non-null, since their names are read. Example: old layer L1
     * and new layer L2 with action "suivre" or "rejoindre" keep the bubble, while null, empty or
     * any other action hides it; an unchanged layer name never hides it.
     */
    public void updatePosition(VgPosition pPosition, VgLayerRefPtr pLayer, String contactAction) {
        mPosition = pPosition;
        if (mMeetMeBubbleView != null) {
            mMeetMeBubbleView.setPosition(pPosition);
            mMeetMeBubbleView.updateLastUpdatedLabel();
        }
        if (pLayer.getName().equals(mLayer.getName())) {
            // user is already within the same layer, do nothing
        } else if (mMeetMeBubbleView != null && (StringUtils.isEmpty(contactAction)
        || (!contactAction.equals("suivre") && !contactAction.equals("rejoindre")))) {
            mMeetMeBubbleView.hide();

        }
        // With "rejoindre" and a selected user, the bubble is visible only while the new layer
        // name equals getCurrentUser()'s etage.
        if(mUser != null && ContainerActivity.getCurrentUser() != null && mMeetMeBubbleView != null && mMeetMeBubbleView.isUserSelected() && StringUtils.isNotEmpty(contactAction) && contactAction.equals("rejoindre"))
            mMeetMeBubbleView.changeBubbleVisibility(
                    pLayer.getName().equals(ContainerActivity.getCurrentUser().getEtage()));
        // Stored last so the name comparison above runs against the previous layer.
        mLayer=pLayer;
    }

    public VgMeetMeBubbleView getBubbleView() {
        return mMeetMeBubbleView;
    }

    /**
     * A bubble built later takes mUser when it is created, so only an existing one needs the
     * update.
     */
    public void setUtilisateur(User pUser){
        mUser = pUser;
        if(mMeetMeBubbleView!=null) {
            mMeetMeBubbleView.setUtilisateur(mUser);
        }
    }

}
