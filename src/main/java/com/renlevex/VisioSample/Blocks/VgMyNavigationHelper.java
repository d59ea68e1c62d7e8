/*
 * Computes a navigation through the engine module registered under "Navigation" and keeps the
 * latest result in mNavigation. The module is found through the surface view's application on
 * every call. Each call replaces the held navigation, and the listener hears of the old one's
 * destruction before the new one's creation. release drops the view, so createNavigation needs a
 * live view and cannot run after it.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;

import com.renlevex.VisioSample.Interfaces.VgMyNavigationCreator;
import com.renlevex.VisioSample.Interfaces.VgMyNavigationListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgINavigationRequestParameters;
import com.renlevex.libVisioMove.libVisioMove;

/**
 * Makes the navigation (the instructions) of a route with the engine's navigation module and
 * hands it to its listener.
 */
public class VgMyNavigationHelper implements VgMyNavigationCreator {

    private VgMySurfaceView mSurfaceView;
    /**
     * May stay null; results are then still stored but nobody is told.
     */
    private VgMyNavigationListener mListener;
    private VgINavigationRefPtr mNavigation;

    public VgMyNavigationHelper(Activity pActivity, VgMySurfaceView pSurfaceView) {
        mSurfaceView = pSurfaceView;
    }

    public void setNavigationListener(VgMyNavigationListener pListener) {
        mListener = pListener;
    }

    @Override
    public void createNavigation(VgINavigationRequestParameters pNavigationRequestParameters) {
        VgINavigationModule lModule = libVisioMove.castToINavigationModule(
                mSurfaceView.getApplication().editModuleManager().queryModule("Navigation"));
        // A missing module yields null as well. The null is stored below, so the previous
        // navigation is still reported destroyed and no creation is announced.
        VgINavigationRefPtr lNavigation = lModule == null ? null : lModule.computeNavigation(pNavigationRequestParameters);
        // This reports the navigation that is about to be overwritten, so it must run before the
        // field is assigned.
        if (mListener != null && mNavigation != null) {
            mListener.notifyNavigationDestroyed(mNavigation);
        }
        mNavigation = lNavigation;
        if (mListener != null && lNavigation != null) {
            mListener.notifyNavigationCreated(lNavigation);
        }
    }

    @Override
    public void release() {
        mListener = null;
        mNavigation = null;
        mSurfaceView = null;
    }
}
