/*
 * Turns an input x into an eased value. solveT finds the Bezier parameter t whose x equals the
 * input, and cubicBezier evaluates a curve at that t. Subclasses set xStart, x1, x2 and xEnd
 * first. sampleX refreshes the coefficient caches that sampleDerivative reads, so it must run
 * first.
 */
package unnamed;

import android.view.animation.Interpolator;

class CubicBezierInterpolator implements Interpolator {

	protected CubicBezierInterpolator() {
	}

	protected float x1, y1, x2, y2;

	@Override public float getInterpolation(float input) {
		return cubicBezier(0, y1, y2, 1, solveT(input));
	}

	protected float solveT(float x) {
		float t = 0;
		if (Math.abs(xEnd - xStart) > 0.001f) t = (x - xStart) / (xEnd - xStart);
		// Outside (0,1) the linear guess is returned as is, so inputs past the segment extrapolate
		// linearly.
		if (t <= 0 || t >= 1) return t;
		float e = 0.001f;
		int n = 7;
		float m = t;
		n: {
			for (int i = 0; i < n; i++) {
				float u = sampleX(m) - x;
				if (Math.abs(u) < e) {
					break n;
				}
				float k = sampleDerivative(m);
				if (Math.abs(k) < e) break;
				m -= u / k;
			}
			n = 14;
			float a = 0, b = 1;
			// Bisection runs when Newton steps fail to converge or the slope is near zero, and it
			// assumes x(t) increases.
			for (int i = 0; i < n; i++) {
				m = (a + b) / 2f;
				float v = sampleX(m) - x;
				if (Math.abs(v) < e) break n;
				if (v < 0) a = m; else b = m;
			}
		}
		return m;
	}

	protected float xStart, xEnd;

	protected float xOffset, xA, xB, xC;                // caches of equation coefficients: x = a x^3 + b x^2 + c x + d

	private float sampleX(float t) {
		xOffset = xStart;
		xC = (x1 - xStart) * 3f;
		xB = (x2 - x1) * 3f - xC;
		xA = (xEnd - xStart) - xB - xC;
		return ((xA * t + xB) * t + xC) * t + xOffset; // x(t) = t(t(At + B) + C) + D
	}

	private float sampleDerivative(float t) {
		return (3 * xA * t + 2 * xB) * t + xC; // x'(t) = t(3At + 2B) + C
	}

	/**
	 * The points in curve order are d, c, b, a. For 0, 0, 1, 1 at t = 0.5 the coefficients are 0,
	 * 3 and -2, and the result is 0.5.
	 */
	public static float cubicBezier(float d, float c, float b, float a, float t) {
		float dc = (c - d) * 3;
		float cb = (b - c) * 3 - dc;
		float ba = (a - d) - cb - dc;
		return ((ba * t + cb) * t + dc) * t + d;
	}
}
