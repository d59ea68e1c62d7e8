// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VgIEngine {
  private final VgICamera mCamera = new VgICamera();
  private final VgITextureManager mTextureManager = new VgITextureManager();
  private final VgIDatabase mDatabase;
  private final VgPositionToolbox mPositionToolbox = new VgPositionToolbox();
  private final VgLayerManager mLayerManager = new VgLayerManager();
  private final VgLicenseManager mLicenseManager = new VgLicenseManager();
  private final VgInstanceFactory mInstanceFactory = new VgInstanceFactory();
  private final List<VgIEnginePostDrawCallbackRefPtr> mPostDrawCallbacks = new CopyOnWriteArrayList<VgIEnginePostDrawCallbackRefPtr>();
  private VgErrorCode mLastError = VgErrorCode.eNone;

  VgIEngine(VgIApplication pApplication) {
    mDatabase = new VgIDatabase(pApplication);
  }

  public VgICamera editCamera() { return mCamera; }
  public VgITextureManager editTextureManager() { return mTextureManager; }
  public VgIDatabase editDatabase() { return mDatabase; }
  public VgPositionToolbox getPositionToolbox() { return mPositionToolbox; }
  public VgLayerManager editLayerManager() { return mLayerManager; }
  public VgLicenseManager editLicenseManager() { return mLicenseManager; }
  public VgInstanceFactory editInstanceFactory() { return mInstanceFactory; }

  /** Asks the view for a frame. */
  Runnable mFrameRequest;

  /** The new callback is run in the next frame, which is asked for at once. */
  public void addPostDrawCallback(VgIEnginePostDrawCallbackRefPtr pCallback) {
    mPostDrawCallbacks.add(pCallback);
    if (mFrameRequest != null) {
      mFrameRequest.run();
    }
  }

  public void removePostDrawCallback(VgIEnginePostDrawCallbackRefPtr pCallback) {
    mPostDrawCallbacks.remove(pCallback);
  }

  public VgErrorCode getLastError() { return mLastError; }

  void setLastError(VgErrorCode pError) { mLastError = pError; }

  public String getErrorString(VgErrorCode pError) { return String.valueOf(pError); }

  /** One frame: nothing is drawn, the post-draw callbacks run. */
  void draw() {
    VgIEngineContext lContext = new VgIEngineContext();
    for (VgIEnginePostDrawCallbackRefPtr lCallback : mPostDrawCallbacks) {
      if (lCallback.isValid()) {
        lCallback.get().postDraw(lContext);
      }
    }
  }
}
