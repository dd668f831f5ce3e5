package unnamed;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * 贝塞尔插值器.
 */
public class BezierInterpolator implements Interpolator {

    private final PointF controlPoint1 = new PointF();
    private final PointF controlPoint2 = new PointF();

    private int cursor = 0;

    /**
     * @param controlPoint1X     控制点1的X轴坐标
     * @param controlPoint1Y     控制点1的Y轴坐标
     * @param controlPoint2X     控制点2的X轴坐标
     * @param controlPoint2Y     控制点2的Y轴坐标
     */
    public BezierInterpolator(float controlPoint1X, float controlPoint1Y, float controlPoint2X,
                              float controlPoint2Y) {
        controlPoint1.x = controlPoint1X;
        controlPoint1.y = controlPoint1Y;
        controlPoint2.x = controlPoint2X;
        controlPoint2.y = controlPoint2Y;
    }

    @Override
    public float getInterpolation(float t) {
        float x = t;
        // Scans x from the last matched step upward, restarting from zero when t is at or below
        // that step.
        if (CubicBezierInterpolator.cubicBezier(0f, controlPoint1.x, controlPoint2.x, 1f,
                (float) cursor / 4096.0f) >= t) {
            cursor = 0;
        }
        for (int i = cursor; i < 4096; ++i) {
            // Each step is 1/4096; for example step 2048 gives x = 0.5.
            x = (float) i / 4096.0f;
            double y = CubicBezierInterpolator.cubicBezier(0f, controlPoint1.x, controlPoint2.x, 1f, x);
            if (y >= t) {
                cursor = i;
                break;
            }
        }

        double y = CubicBezierInterpolator.cubicBezier(0f, controlPoint1.y, controlPoint2.y, 1f, x);

        // Values above 0.999 snap to 1 and reset the cursor so the next run scans from zero.
        if (y > 0.999) {
            cursor = 0;
            return 1;
        }

        return (float) y;
    }
}
