/*
 * Holds a pointer to a native route request and lets a caller cancel that request through
 * libVisioMoveJNI. The native object is freed on delete() or finalize only when this wrapper owns
 * it.
 */
package com.renlevex.libVisioMove;

/**
* Represents a request to compute a route.
*/
public class VgIRouteRequest {
    protected boolean swigCMemOwn;
    private long nativePtr;

    protected VgIRouteRequest(long ptr, boolean memoryOwn) {
        this.swigCMemOwn = memoryOwn;
        this.nativePtr = ptr;
    }

    protected static long getCPtr(VgIRouteRequest obj)
    {
        return (obj == null) ? 0 : obj.nativePtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    protected synchronized void delete() {
        if (this.nativePtr != 0) {
            if (this.swigCMemOwn) {
                // Ownership is cleared before the native free, so a repeated call frees nothing
                // twice.
                this.swigCMemOwn = false;
                libVisioMoveJNI.delete_VgIRouteRequest(this.nativePtr);
            }
            this.nativePtr = 0;
        }
    }



  /**
   * Cancels this route request.
   */
    public void cancel() {
      libVisioMoveJNI.VgIRouteRequest_cancel(this.nativePtr, this);
    }
}
