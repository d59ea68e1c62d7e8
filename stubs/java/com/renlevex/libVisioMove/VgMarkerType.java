// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public enum VgMarkerType {
  eMarkerTypeIcon,
  eMarkerTypeText;

  public int swigValue() {
    return ordinal();
  }

  public static VgMarkerType swigToEnum(int pValue) {
    return values()[pValue];
  }
}
