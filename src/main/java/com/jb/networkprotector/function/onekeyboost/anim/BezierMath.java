/*
 * Evaluates a quadratic Bézier curve at parameter t and returns a new PointF.
 */
package com.jb.networkprotector.function.onekeyboost.anim;

import android.graphics.PointF;

public class BezierMath {

    /**
     * 贝塞尔曲线公式（二阶曲线）
     */
    public static PointF quadraticBezier(float t, PointF start, PointF controlPoint, PointF end) {
        // Worked example: t=0.5, start (0,0), control (50,100) and end (100,0) give weights 0.25,
        // 0.5 and 0.25, so the point is (50,50).
        float temp = 1 - t;
        PointF point = new PointF();
        point.x = temp * temp * start.x + 2 * t * temp * controlPoint.x + t * t * end.x;
        point.y = temp * temp * start.y + 2 * t * temp * controlPoint.y + t * t * end.y;
        return point;
    }
}
