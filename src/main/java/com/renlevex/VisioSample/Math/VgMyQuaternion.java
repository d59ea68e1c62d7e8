/*
 * Quaternion math used with VgMyVector3 and VgMyMatrix3. It builds a rotation from an axis with
 * the sine of half the angle, or from a rotation matrix. It can also convert to Euler angles for
 * the single order defined and interpolate between two rotations. Setters and normalize change
 * this object and return it, while slerp and copy return new objects.
 */
package com.renlevex.VisioSample.Math;

/**
 * A rotation quaternion, stored as (w, x, y, z).
 */
public class VgMyQuaternion {
    /**
     * Starts as the identity rotation: w = 1 and no axis part.
     */
    public double[] mVals = {1, 0, 0, 0};

    public static class Euler {
        public enum Order {
            /** Rotation about z, then x, then y: R = Rz Rx Ry. */
            cEO_ZXY
        }
    }

    /**
     * pAxis is a unit vector and pSinHalfTheta the sine of half the rotation angle.
     */
    public VgMyQuaternion setFromAxisSinHalfTheta(VgMyVector3 pAxis, float pSinHalfTheta) {
        // w is the cosine derived from the sine, and clamping the magnitude to 1 keeps the root's
        // argument non-negative. w is therefore never negative, and the turn's direction comes
        // from the sign of pSinHalfTheta on the axis part. For example, 0.5 gives w ≈ 0.866, which
        // is a 60 degree rotation.
        double lSin = Math.min(1.0, Math.abs(pSinHalfTheta));
        mVals[0] = Math.sqrt(1.0 - lSin * lSin);
        for (int i = 0; i < 3; i++) {
            mVals[i + 1] = pAxis.mVals[i] * pSinHalfTheta;
        }
        return this;
    }

    public VgMyQuaternion setFromMatrix3(VgMyMatrix3 pMatrix) {
        float[] m = pMatrix.mVals;
        double lTrace = m[0] + m[4] + m[8];
        // A positive trace gives a well-conditioned s. Otherwise the branch keyed on the largest
        // diagonal entry keeps s away from zero. For the identity matrix the trace is 3, so s = 4,
        // w = 1 and x = y = z = 0.
        if (lTrace > 0) {
            double s = Math.sqrt(lTrace + 1.0) * 2;
            mVals[0] = 0.25 * s;
            mVals[1] = (m[7] - m[5]) / s;
            mVals[2] = (m[2] - m[6]) / s;
            mVals[3] = (m[3] - m[1]) / s;
        } else if (m[0] > m[4] && m[0] > m[8]) {
            double s = Math.sqrt(1.0 + m[0] - m[4] - m[8]) * 2;
            mVals[0] = (m[7] - m[5]) / s;
            mVals[1] = 0.25 * s;
            mVals[2] = (m[1] + m[3]) / s;
            mVals[3] = (m[2] + m[6]) / s;
        } else if (m[4] > m[8]) {
            double s = Math.sqrt(1.0 + m[4] - m[0] - m[8]) * 2;
            mVals[0] = (m[2] - m[6]) / s;
            mVals[1] = (m[1] + m[3]) / s;
            mVals[2] = 0.25 * s;
            mVals[3] = (m[5] + m[7]) / s;
        } else {
            double s = Math.sqrt(1.0 + m[8] - m[0] - m[4]) * 2;
            mVals[0] = (m[3] - m[1]) / s;
            mVals[1] = (m[2] + m[6]) / s;
            mVals[2] = (m[5] + m[7]) / s;
            mVals[3] = 0.25 * s;
        }
        return this;
    }

    /**
     * Writes the angles (radians) about x, y and z into pResult.
     */
    public VgMyVector3 toEuler(VgMyVector3 pResult, Euler.Order pOrder) {
        double w = mVals[0], x = mVals[1], y = mVals[2], z = mVals[3];
        // Only the five rotation-matrix entries this order needs are formed.
        double m01 = 2 * (x * y - w * z);
        double m11 = 1 - 2 * (x * x + z * z);
        double m20 = 2 * (x * z - w * y);
        double m21 = 2 * (y * z + w * x);
        double m22 = 1 - 2 * (x * x + y * y);
        // m21 is the sine of the x angle; clamping keeps rounding from pushing it past ±1 before
        // asin. x lands in [-π/2, π/2], while y and z come from atan2 and lie in (-π, π].
        pResult.mVals[0] = (float) Math.asin(Math.max(-1, Math.min(1, m21)));
        pResult.mVals[1] = (float) Math.atan2(-m20, m22);
        pResult.mVals[2] = (float) Math.atan2(-m01, m11);
        return pResult;
    }

    public VgMyQuaternion normalize() {
        double lNorm = Math.sqrt(mVals[0] * mVals[0] + mVals[1] * mVals[1] + mVals[2] * mVals[2] + mVals[3] * mVals[3]);
        // A zero quaternion is left unchanged instead of being divided by zero.
        return lNorm > 0 ? mult(1.0 / lNorm) : this;
    }

    public VgMyQuaternion mult(double pValue) {
        for (int i = 0; i < 4; i++) {
            mVals[i] *= pValue;
        }
        return this;
    }

    public VgMyQuaternion copy() {
        VgMyQuaternion lCopy = new VgMyQuaternion();
        System.arraycopy(mVals, 0, lCopy.mVals, 0, 4);
        return lCopy;
    }

    /**
     * Spherical interpolation from pFrom (pT = 0) to pTo (pT = 1), along the shorter arc.
     */
    public static VgMyQuaternion slerp(VgMyQuaternion pFrom, VgMyQuaternion pTo, double pT) {
        double lDot = 0;
        for (int i = 0; i < 4; i++) {
            lDot += pFrom.mVals[i] * pTo.mVals[i];
        }
        // q and -q are the same rotation, so flipping the target's sign when the dot product is
        // negative makes the path take the shorter arc.
        double lSign = lDot < 0 ? -1 : 1;
        lDot = Math.abs(lDot);
        double lFrom = 1 - pT;
        double lTo = pT;
        // For nearly equal rotations sin(theta) is close to zero, so the plain linear weights 1 -
        // pT and pT are kept. The final normalize restores unit length. For example, identical
        // inputs at pT = 0.5 get 0.5 each and return the same rotation.
        if (lDot < 0.9995) {
            double lTheta = Math.acos(lDot);
            double lSin = Math.sin(lTheta);
            lFrom = Math.sin((1 - pT) * lTheta) / lSin;
            lTo = Math.sin(pT * lTheta) / lSin;
        }
        VgMyQuaternion lResult = new VgMyQuaternion();
        for (int i = 0; i < 4; i++) {
            lResult.mVals[i] = lFrom * pFrom.mVals[i] + lSign * lTo * pTo.mVals[i];
        }
        return lResult.normalize();
    }
}
