/*
 * Engine surface view that sends a local broadcast on each touch and passes surface size changes
 * and surface destruction on to registered listeners. Listeners live in a synchronized list; on
 * destruction they are notified and the list is then emptied, so callers must register again once
 * the surface is recreated.
 */
package com.renlevex.VisioSample;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renlevex.libVisioMove.VgSurfaceView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class VgMySurfaceView extends VgSurfaceView {

    protected LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Callbacks for code that depends on the drawing surface's size and lifetime.
     */
    public interface VgMySurfaceViewListener {
        void onSurfaceChanged(GL10 gl, int width, int height);
        void onSurfaceDestroyed();
    }

    protected final List<VgMySurfaceViewListener> mSurfaceViewListeners =
            Collections.synchronizedList(new LinkedList<VgMySurfaceViewListener> ());

    public VgMySurfaceView(Context pContext) {
        super(pContext, false);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(pContext);
    }

    /**
     * This constructor is called when the layout is inflated
     */
    public VgMySurfaceView(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet, false);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(pContext);
    }

    /**
     * The base class handles the touch first and its result is returned unchanged; the broadcast
     * goes out for every event this method receives and carries only the action name.
     */
    @Override
    public boolean onTouch(View pView, MotionEvent pEvent) {
        boolean lResult = super.onTouch(pView, pEvent);

        // call broadcast receiver
        Intent lIntent = new Intent("mapInteraction");
        mLocalBroadcastManager.sendBroadcast(lIntent);

        return lResult;
    }

    @Override
    public void onSurfaceCreated(GL10 pGL, EGLConfig pGLConfig) {
        super.onSurfaceCreated(pGL, pGLConfig);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int pWidth, int pHeight) {
        super.onSurfaceChanged(gl, pWidth, pHeight);
        // Iterating a Collections.synchronizedList needs a lock on the list itself, which keeps
        // concurrent add or clear calls from disturbing the loop.
        synchronized (mSurfaceViewListeners) {
            for (VgMySurfaceViewListener lSurfaceViewListener : mSurfaceViewListeners) {
                lSurfaceViewListener.onSurfaceChanged(gl, pWidth, pHeight);
            }
        }
    }

    public void addSurfaceViewListener(VgMySurfaceViewListener pSurfaceViewListener) {
        mSurfaceViewListeners.add(pSurfaceViewListener);
    }

    public void clearSurfaceViewListeners() {
        mSurfaceViewListeners.clear();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder pHolder) {
        // Listeners hear of destruction before the list is cleared and before the base class tears
        // the surface down; rendering is paused last.
        for (VgMySurfaceViewListener lSurfaceViewListener : mSurfaceViewListeners) {
            lSurfaceViewListener.onSurfaceDestroyed();
        }
        clearSurfaceViewListeners();

        super.surfaceDestroyed(pHolder);
        pauseRendering ();
    }
}
