/*
 * A TypeEvaluator that moves a PointF along a quadratic Bézier curve from the start value to the
 * end value, bent toward a control point fixed at construction. evaluate casts both values, so
 * they must be PointF.
 */
package com.jb.networkprotector.function.onekeyboost.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {
    private PointF controlPoint;

    public BezierEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public PointF interpolate(float f, PointF start, PointF end) {
        return BezierMath.quadraticBezier(f, start, controlPoint, end);
    }
}
