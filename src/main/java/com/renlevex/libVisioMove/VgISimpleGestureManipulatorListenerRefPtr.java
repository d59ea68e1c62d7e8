/*
 * Wraps a native reference-counted pointer to a gesture listener: the native address sits in
 * swigCPtr, and every method forwards that address plus this object to a libVisioMoveJNI call. The
 * constructors and getNull produce wrappers that own their native object. set, __ref__, __deref__
 * and get return non-owning wrappers instead. The swigCMemOwn flag decides whether delete frees
 * the native object, and delete can run explicitly or from finalize.
 */
package com.renlevex.libVisioMove;

public class VgISimpleGestureManipulatorListenerRefPtr {
  /**
   * Native address used by every JNI call; delete resets it to zero.
   */
  private long swigCPtr;
  /**
   * True when delete must free the native object; delete clears it before freeing so the object is
   * released at most once.
   */
  protected boolean swigCMemOwn;

  protected VgISimpleGestureManipulatorListenerRefPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VgISimpleGestureManipulatorListenerRefPtr obj) {
    // A null wrapper maps to address 0, so native code receives a null pointer instead of Java
    // throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Lets the garbage collector release the native object for an owning wrapper that was never
    // deleted explicitly.
    delete();
  }

  protected synchronized void delete() {
    // Because both the flag and the address are cleared, a second call (explicit delete, then
    // finalize) finds zero and does nothing; synchronized keeps two threads from freeing the same
    // address.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        libVisioMoveJNI.delete_VgISimpleGestureManipulatorListenerRefPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VgISimpleGestureManipulatorListenerRefPtr() {
    this(libVisioMoveJNI.new_VgISimpleGestureManipulatorListenerRefPtr__SWIG_0(), true);
  }

  public VgISimpleGestureManipulatorListenerRefPtr(VgISimpleGestureManipulatorListener pPointer) {
    // The Java object travels with its address so it stays reachable while the native call runs.
    this(libVisioMoveJNI.new_VgISimpleGestureManipulatorListenerRefPtr__SWIG_1(VgISimpleGestureManipulatorListener.getCPtr(pPointer), pPointer), true);
  }

  public VgISimpleGestureManipulatorListenerRefPtr(VgISimpleGestureManipulatorListenerRefPtr pRefPtr) {
    this(libVisioMoveJNI.new_VgISimpleGestureManipulatorListenerRefPtr__SWIG_2(VgISimpleGestureManipulatorListenerRefPtr.getCPtr(pRefPtr), pRefPtr), true);
  }

  public static VgISimpleGestureManipulatorListenerRefPtr getNull() {
    return new VgISimpleGestureManipulatorListenerRefPtr(libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_getNull(), true);
  }

  public VgISimpleGestureManipulatorListenerRefPtr set(VgISimpleGestureManipulatorListener pPointer) {
    // The result is marked non-owning, so discarding it frees nothing native.
    return new VgISimpleGestureManipulatorListenerRefPtr(libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_set(swigCPtr, this, VgISimpleGestureManipulatorListener.getCPtr(pPointer), pPointer), false);
  }

  public VgISimpleGestureManipulatorListener __ref__() {
    return new VgISimpleGestureManipulatorListener(libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr___ref__(swigCPtr, this), false);
  }

  public VgISimpleGestureManipulatorListener __deref__() {
    long cPtr = libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr___deref__(swigCPtr, this);
    // An address of zero gives null rather than a wrapper around address zero.
    return (cPtr == 0) ? null : new VgISimpleGestureManipulatorListener(cPtr, false);
  }

  public VgISimpleGestureManipulatorListener get() {
    long cPtr = libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VgISimpleGestureManipulatorListener(cPtr, false);
  }

  public boolean isValid() {
    return libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_isValid(swigCPtr, this);
  }

  public void onSimplePinch(VgGestureState pState, float pSpan, float pVelocity) {
    // The enum crosses JNI as its integer swigValue.
    libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_onSimplePinch(swigCPtr, this, pState.swigValue(), pSpan, pVelocity);
  }

  public void onSimpleDrag(VgGestureState pState, long pNbTouch, float pAverageXOffset, float pAverageYOffset) {
    libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_onSimpleDrag(swigCPtr, this, pState.swigValue(), pNbTouch, pAverageXOffset, pAverageYOffset);
  }

  public void onClick(float x, float y) {
    libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_onClick(swigCPtr, this, x, y);
  }

  public void onDoubleClick(float x, float y) {
    libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_onDoubleClick(swigCPtr, this, x, y);
  }

  public void ref() {
    libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_ref(swigCPtr, this);
  }

  public int unref() {
    return libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_unref(swigCPtr, this);
  }

  public int getNbReferences() {
    return libVisioMoveJNI.VgISimpleGestureManipulatorListenerRefPtr_getNbReferences(swigCPtr, this);
  }

}
