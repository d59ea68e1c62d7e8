/*
 * Wraps a native manipulator and exposes only its type as a string. Ownership is fixed by the
 * protected constructor, and delete frees the native object only when this wrapper owns it.
 */
package com.renlevex.libVisioMove;

public class VgManipulator {
  protected boolean swigCMemOwn;

  protected VgManipulator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final VgManipulator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libVisioMoveJNI.delete_VgManipulator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getType() {
    return libVisioMoveJNI.VgManipulator_getType(swigCPtr, this);
  }

  private long swigCPtr;
}
