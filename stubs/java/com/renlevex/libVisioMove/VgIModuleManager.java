// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

import java.util.HashMap;
import java.util.Map;

public class VgIModuleManager {
  private final Map<String, VgIModule> mModules = new HashMap<String, VgIModule>();

  VgIModuleManager(VgIApplication pApplication) {
    mModules.put("Map", new VgIMapModule(pApplication));
    mModules.put("Routing", new VgIRoutingModule(pApplication));
    mModules.put("Navigation", new VgINavigationModule());
  }

  public VgIModule queryModule(String pName) {
    return mModules.get(pName);
  }
}
