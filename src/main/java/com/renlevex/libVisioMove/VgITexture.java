/*
 * Wraps a native texture and exposes its width and height. Ownership and freeing are handled by
 * VgReferenced.
 */
package com.renlevex.libVisioMove;

public class VgITexture extends VgReferenced {
  private long swigCPtr;

  protected VgITexture(long cPtr, boolean cMemoryOwn) {
    // The base class receives the upcast address, while this class keeps the texture's own address
    // for its calls.
    super(libVisioMoveJNI.VgITexture_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VgITexture obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      // Freeing depends on the ownership flag held by VgReferenced.
      super.delete();
    }
  }

  public int getWidth() {
    return libVisioMoveJNI.VgITexture_getWidth(swigCPtr, this);
  }

  public int getHeight() {
    return libVisioMoveJNI.VgITexture_getHeight(swigCPtr, this);
  }

}
