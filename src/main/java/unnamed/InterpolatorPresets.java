/*
 * Holds six shared keyframe curves. Each is a flat list of (frame, value) pairs that starts at (0,
 * 0) and ends at value 1. KeyframeInterpolator scales its input by the last frame, so only frame
 * ratios matter. Values above 1 overshoot and values below 0 dip.
 */
package unnamed;

public class InterpolatorPresets {

	public static final KeyframeInterpolator easeOutOvershoot = new KeyframeInterpolator(0, 0, 3,
			0.35f, 5, 0.76f, 8, 1.02f, 10, 1.03f, 12, 1, 14, 0.99f, 16, 0.993f, 18, 1, 19, 1.008f,
			21, 1.006f, 23, 1.003f, 26, 1);

	public static final KeyframeInterpolator easeOutSettle = new KeyframeInterpolator(0, 0, 2,
			-0.0019f, 5, -0.0086f, 7, -0.0009f, 9, 0.4708f, 11, 1);

	public static final KeyframeInterpolator easeInOutSoft = new KeyframeInterpolator(0, 0, 3,
			0.482f, 5, 0.984f, 7, 1.222f, 10, 1.006f, 12, 0.89f, 14, 0.921f, 16, 0.97f, 19, 1);

	public static final KeyframeInterpolator easeInDip = new KeyframeInterpolator(0, 0, 2,
			-0.021f, 5, -0.09f, 7, -0.132f, 9, -0.154f, 12, 0.423f, 15, 1);

	public static final KeyframeInterpolator easeOutWave = new KeyframeInterpolator(0, 0, 3,
			0.218f, 5, 0.516f, 7, 0.837f, 10, 1.163f, 12, 1.192f, 14, 1.122f, 16, 1.035f, 18,
			0.942f, 26, 1.095f, 35, 0.971f, 46, 1);

	/**
	 * Input 0.5 maps to frame 7, which lies inside the segment from frame 0 to frame 8.
	 */
	public static final KeyframeInterpolator easeOutSlight = new KeyframeInterpolator(0, 0, 8,
			-0.076f, 14, 1);

}
