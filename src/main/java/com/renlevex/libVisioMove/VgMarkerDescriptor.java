/*
 * Wraps a native marker descriptor as a VgReferenced subclass. The base class gets the upcast
 * address and this class keeps its own address. Freeing is left to the base delete, and getType
 * maps the native value to VgMarkerType.
 */
package com.renlevex.libVisioMove;

public class VgMarkerDescriptor extends VgReferenced {
  protected VgMarkerDescriptor(long cPtr, boolean cMemoryOwn) {
    super(libVisioMoveJNI.VgMarkerDescriptor_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final VgMarkerDescriptor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      super.delete();
    }
  }

  public VgMarkerType getType() {
    return VgMarkerType.swigToEnum(libVisioMoveJNI.VgMarkerDescriptor_getType(swigCPtr, this));
  }

  private long swigCPtr;
}
