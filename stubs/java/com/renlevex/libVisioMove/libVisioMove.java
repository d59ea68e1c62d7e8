// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** The engine's casts between module and descriptor types. */
public class libVisioMove {
  public static VgIMapModule castToIMapModule(VgIModule pModule) {
    return pModule instanceof VgIMapModule ? (VgIMapModule) pModule : null;
  }

  public static VgIRoutingModule castToIRoutingModule(VgIModule pModule) {
    return pModule instanceof VgIRoutingModule ? (VgIRoutingModule) pModule : null;
  }

  public static VgINavigationModule castToINavigationModule(VgIModule pModule) {
    return pModule instanceof VgINavigationModule ? (VgINavigationModule) pModule : null;
  }

  public static VgIconMarkerDescriptor castToIconMarkerDescriptor(VgMarkerDescriptor pDescriptor) {
    return pDescriptor instanceof VgIconMarkerDescriptor ? (VgIconMarkerDescriptor) pDescriptor : null;
  }

  public static Vg2DManipulator castToVg2DManipulator(VgManipulator pManipulator) {
    return pManipulator instanceof Vg2DManipulator ? (Vg2DManipulator) pManipulator : null;
  }
}
