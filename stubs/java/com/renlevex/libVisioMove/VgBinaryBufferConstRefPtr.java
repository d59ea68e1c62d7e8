// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgBinaryBufferConstRefPtr {
  private VgBinaryBuffer mBuffer;

  public void set(VgBinaryBuffer pBuffer) { mBuffer = pBuffer; }
  public boolean isValid() { return mBuffer != null && mBuffer.mData != null && mBuffer.mData.length > 0; }
  VgBinaryBuffer get() { return mBuffer; }
}
