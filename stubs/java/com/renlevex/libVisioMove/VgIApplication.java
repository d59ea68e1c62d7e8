// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** One engine instance, as a map view holds it. */
public class VgIApplication {
  private final VgIEngine mEngine = new VgIEngine(this);
  private final VgIModuleManager mModuleManager = new VgIModuleManager(this);
  private final VgManipulatorManager mManipulatorManager = new VgManipulatorManager(this);

  public VgIEngine editEngine() { return mEngine; }
  public VgIModuleManager editModuleManager() { return mModuleManager; }
  public VgManipulatorManager editManipulatorManager() { return mManipulatorManager; }

  VgIMapModule mapModule() {
    return (VgIMapModule) mModuleManager.queryModule("Map");
  }
}
