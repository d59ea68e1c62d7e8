// Stand-in for the VisioMove 3D engine (native, not served): plain Java state, no rendering.
package com.renlevex.libVisioMove;

public class VgITextureRefPtr {
  private final VgITexture mTexture;

  VgITextureRefPtr(VgITexture pTexture) { mTexture = pTexture; }
  public boolean isValid() { return mTexture != null; }
  public VgITexture get() { return mTexture; }
}
