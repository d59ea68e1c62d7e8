// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

/** Makes a texture of an image buffer; a PNG's size is read from its header. */
public class VgITextureManager {
  public VgITextureRefPtr createTexture(VgBinaryBufferConstRefPtr pBuffer) {
    if (pBuffer == null || !pBuffer.isValid()) {
      return new VgITextureRefPtr(null);
    }
    byte[] lData = pBuffer.get().mData;
    int[] lSize = new int[2];
    if (lData.length >= 24 && lData[1] == 'P' && lData[2] == 'N' && lData[3] == 'G') {
      lSize[0] = readInt(lData, 16);
      lSize[1] = readInt(lData, 20);
    }
    return new VgITextureRefPtr(new VgITexture(libVisioMoveJNI.handle(lSize), true));
  }

  private static int readInt(byte[] pData, int pOffset) {
    return ((pData[pOffset] & 0xff) << 24) | ((pData[pOffset + 1] & 0xff) << 16) | ((pData[pOffset + 2] & 0xff) << 8) | (pData[pOffset + 3] & 0xff);
  }
}
