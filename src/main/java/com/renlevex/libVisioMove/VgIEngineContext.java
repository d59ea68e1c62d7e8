/*
 * Holds a native engine context pointer with an ownership flag, and frees it through
 * libVisioMoveJNI only when owned.
 */
package com.renlevex.libVisioMove;

public class VgIEngineContext {
  protected boolean swigCMemOwn;
  private long cPtr;

  protected VgIEngineContext(long cPtr, boolean memoryOwn) {
    this.swigCMemOwn = memoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(VgIEngineContext obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native delete, so repeated calls release once.
   */
  protected synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libVisioMoveJNI.delete_VgIEngineContext(cPtr);
      }
      cPtr = 0;
    }
  }

  public VgIEngineContext() {
    this(libVisioMoveJNI.new_VgIEngineContext(), true);
  }

}
