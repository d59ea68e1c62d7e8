// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgAnimationChannels {
  public static String getMscLocalScaleChannel() { return "localScale"; }
  public static String getMscPositionChannel() { return "position"; }
}
