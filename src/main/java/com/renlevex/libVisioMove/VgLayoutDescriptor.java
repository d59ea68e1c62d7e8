/*
 * Holds the address of a native layout descriptor, with only lifetime handling. The ownership flag
 * decides whether delete, also reached from finalize, frees it.
 */
package com.renlevex.libVisioMove;

public class VgLayoutDescriptor {
  protected boolean swigCMemOwn;
  private long nativeHandle;

  protected VgLayoutDescriptor(long ptr, boolean memOwn) {
    swigCMemOwn = memOwn;
    nativeHandle = ptr;
  }

  protected static long getCPtr(VgLayoutDescriptor obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The handle is zeroed after freeing, so later calls do nothing.
   */
  protected synchronized void delete() {
    if (nativeHandle != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libVisioMoveJNI.delete_VgLayoutDescriptor(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

}
