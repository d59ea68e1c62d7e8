// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgColor {
  final float mRed;
  final float mGreen;
  final float mBlue;

  public VgColor(float pRed, float pGreen, float pBlue) {
    mRed = pRed;
    mGreen = pGreen;
    mBlue = pBlue;
  }
}
