/*
 * A three-float vector whose operations work in place. The static UNITx, UNITY and UNITz are
 * shared instances with writable mVals, so calling an operation on one changes it for every user;
 * copy it with set first.
 */
package com.renlevex.VisioSample.Math;

/**
 * A 3D vector of floats. The operations change this vector and return it, so they chain.
 */
public class VgMyVector3 {
    public static final VgMyVector3 UNITx = new VgMyVector3(1, 0, 0);
    public static final VgMyVector3 UNITY = new VgMyVector3(0, 1, 0);
    public static final VgMyVector3 UNITz = new VgMyVector3(0, 0, 1);

    public float[] mVals = new float[3];

    public VgMyVector3() {
    }

    public VgMyVector3(float pX, float pY, float pZ) {
        mVals[0] = pX;
        mVals[1] = pY;
        mVals[2] = pZ;
    }

    /**
     * Copies the first three values, so a longer array is accepted; shorter arrays make arraycopy
     * throw.
     */
    public VgMyVector3 set(float[] pVals) {
        System.arraycopy(pVals, 0, mVals, 0, 3);
        return this;
    }

    public VgMyVector3 set(VgMyVector3 pOther) {
        return set(pOther.mVals);
    }

    public float sqNorm() {
        return mVals[0] * mVals[0] + mVals[1] * mVals[1] + mVals[2] * mVals[2];
    }

    /**
     * Divides by multiplying with the reciprocal. A zero pValue gives infinities, or NaN for zero
     * components, following float rules.
     */
    public VgMyVector3 div(float pValue) {
        return mult(1.f / pValue);
    }

    public VgMyVector3 mult(float pValue) {
        for (int i = 0; i < 3; i++) {
            mVals[i] *= pValue;
        }
        return this;
    }

    /**
     * Rotates this vector by the quaternion (q v q*).
     */
    public VgMyVector3 mult(VgMyQuaternion pQuaternion) {
        // The result is a pure rotation only for a unit quaternion. For example, (w, z) = (0.7071,
        // 0.7071) sends (1, 0, 0) to (0, 1, 0).
        double[] lQ = pQuaternion.mVals;
        double lW = lQ[0], lX = lQ[1], lY = lQ[2], lZ = lQ[3];
        double lVx = mVals[0], lVy = mVals[1], lVz = mVals[2];
        // t = 2 (q.xyz x v); v' = v + w t + q.xyz x t
        double lTx = 2 * (lY * lVz - lZ * lVy);
        double lTy = 2 * (lZ * lVx - lX * lVz);
        double lTz = 2 * (lX * lVy - lY * lVx);
        mVals[0] = (float) (lVx + lW * lTx + (lY * lTz - lZ * lTy));
        mVals[1] = (float) (lVy + lW * lTy + (lZ * lTx - lX * lTz));
        mVals[2] = (float) (lVz + lW * lTz + (lX * lTy - lY * lTx));
        return this;
    }

    public VgMyVector3 add(VgMyVector3 pOther) {
        for (int i = 0; i < 3; i++) {
            mVals[i] += pOther.mVals[i];
        }
        return this;
    }

    /**
     * A zero vector stays zero.
     */
    public VgMyVector3 normalize() {
        // The root is taken in double, then narrowed to float.
        float lNorm = (float) Math.sqrt(sqNorm());
        return lNorm > 0 ? div(lNorm) : this;
    }

    public VgMyVector3 radiansToDegrees() {
        for (int i = 0; i < 3; i++) {
            mVals[i] = (float) Math.toDegrees(mVals[i]);
        }
        return this;
    }

    /**
     * pResult = pA x pB; pResult may be one of the operands.
     */
    public static VgMyVector3 cross(VgMyVector3 pA, VgMyVector3 pB, VgMyVector3 pResult) {
        float[] lA = pA.mVals;
        float[] lB = pB.mVals;
        // All three components are computed into locals before anything is written, which is what
        // lets pResult alias an operand. For example, UNITx × UNITY gives (0, 0, 1).
        float lX = lA[1] * lB[2] - lA[2] * lB[1];
        float lY = lA[2] * lB[0] - lA[0] * lB[2];
        float lZ = lA[0] * lB[1] - lA[1] * lB[0];
        pResult.mVals[0] = lX;
        pResult.mVals[1] = lY;
        pResult.mVals[2] = lZ;
        return pResult;
    }
}
