/*
 * Samples a keyframe table, given as a flat float array of tuples that each hold a key followed by
 * values. It clamps the input, scales it to the last key and interpolates between the neighbouring
 * frames. Curved segments reuse the parent's x-curve fields and solver. Results pass through a
 * static scratch array, so all instances share that buffer.
 */
package unnamed;

import android.graphics.PointF;

public class KeyframeInterpolator extends CubicBezierInterpolator {

	private static final PointF tmpPoint = new PointF();

	private float[] frames;
	private int dimensions;

	public KeyframeInterpolator(float... refPoints) {
		setFrames(refPoints, 2);
	}

	public void setFrames(float[] refPoints, int dimension) {
		frames = refPoints;
		dimensions = dimension;
	}

	@Override public float getInterpolation(float input) {
		float value = 0;
		if (frames != null && dimensions >= 2) {
			input = Math.max(0, Math.min(input, 1));
			// This is the index of the last tuple, and its key sets the input scale: a table
			// ending at frame 14 turns input 0.5 into 7.
			int length = frames.length / dimensions - 1;
			input *= frames[length * dimensions];
			value = sampleValue(frames, input);
		}
		return value;
	}

	private static final float[] scratch = new float[2];

	public float sampleValue(float[] refPoints, float dx) {
		interpolateFrames(refPoints, 2, scratch, dx);
		return scratch[0];
	}

	private float tension;

	public void interpolateFrames(float[] refPoints, int dimension, float[] outPoints, float dx) {
		if (refPoints == null) {
			refPoints = frames;
			dimension = dimensions;
			if (frames == null) throw new IllegalArgumentException(
					"Argument frames is null, and method setFrames is not called.");
		}
		int step = Math.max(dimension, 1);
		int length = refPoints.length / step;
		int idx = 1;
		// Stops at the first key greater than dx. The clamping below keeps the four neighbours,
		// idx-2 to idx+1, in range.
		for (; idx < length && !(refPoints[idx * step] > dx); idx++) {
		}
		idx = Math.min(idx, length - 1);
		int idx0 = Math.max(idx - 2, 0);
		int idx1 = Math.max(idx - 1, 0);
		int idx2 = idx;
		int idx3 = Math.min(idx + 1, length - 1);
		idx0 *= step;
		idx1 *= step;
		idx2 *= step;
		idx3 *= step;
		// tension is never assigned here, so it stays 0 and the curved branch runs with c = 1/6.
		if (tension >= 1) {
			float a = Math.max((refPoints[idx2] > refPoints[idx1]) ? (dx - refPoints[idx1])
					/ (refPoints[idx2] - refPoints[idx1]) : 0, 0);
			int b = 1;
			while (b < step) {
				float x = refPoints[idx1 + b];
				float y = refPoints[idx2 + b];
				outPoints[b - 1] = x + (y - x) * a;
				b++;
			}
		} else {
			float c = (1 - tension) / 6;
			// For frames (0,0), (8,-0.076), (14,1) and dx 7, this gives xStart 0, x1 about 1.33,
			// x2 about 5.67 and xEnd 8.
			xStart = refPoints[idx1];
			x1 = refPoints[idx1] + (refPoints[idx2] - refPoints[idx0]) * c;
			x2 = refPoints[idx2] - (refPoints[idx3] - refPoints[idx1]) * c;
			xEnd = refPoints[idx2];
			dx = solveT(dx);
			int d = 1;
			while (d < step) {
				float a0 = refPoints[idx1 + d], a1 = (a0
						+ ((refPoints[idx2 + d] - refPoints[idx0 + d]) * c));
				float b0 = (refPoints[idx2 + d]
						- ((refPoints[idx3 + d] - refPoints[idx1 + d]) * c)), b1 = refPoints[idx2 + d];
				outPoints[d - 1] = cubicBezier(a0, a1, b0, b1, dx);
				d++;
			}
		}
	}
}
