// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgBinaryBuffer {
  final byte[] mData;

  public VgBinaryBuffer(byte[] pData, boolean pCopy) {
    mData = pCopy ? pData.clone() : pData;
  }
}
