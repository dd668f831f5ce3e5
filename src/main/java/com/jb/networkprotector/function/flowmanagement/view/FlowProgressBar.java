/*
 * Draws a ring gauge: a grey 270-degree arc serves as the track, and a second arc over it sweeps
 * 270 degrees times a ratio clamped to 0..1. Both arcs use round caps and an inner blur. They
 * share one square bounds rect, which runs from a 6 dp inset to the configured width minus 5 dp.
 */
package com.jb.networkprotector.function.flowmanagement.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DensityUtils;

public class FlowProgressBar extends View {

	private Paint progressPaint;
	private Paint backPaint;
	/**
	 * Fraction of the track that is filled, kept within 0..1 by setProgressRatio.
	 */
	private float progressRatio = 0.0f;
	private RectF rect;
	/**
	 * Read in dp from the layout, then replaced by its pixel value in init.
	 */
	private float width;

	public FlowProgressBar(Context context) {
		super(context);
		init();
	}

	public FlowProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the raw layout_width string from the android namespace; the next line drops its
		// last three characters, the unit suffix, before parsing.
		String str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
		// eg.: 20.0dip
		width = Float.parseFloat(str.substring(0, str.length() - 3));
		// init must follow the parse, because it converts width into the rect's far edge.
		init();
	}

	public FlowProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setPaintColor(int Color){
		progressPaint.setColor(Color);
		invalidate();
	}
	
	/**
	 * Example: 1.3 becomes 1.0 and -0.2 becomes 0.0, so the arc never sweeps past the track.
	 */
	public void setProgressRatio(float ratio) {
		if (ratio < 0.0f) {
			ratio = 0.0f;
		}
		if (ratio > 1.0f) {
			ratio = 1.0f;
		}
		progressRatio = ratio;
		invalidate();
	}
	
	/**
	 * The width is read in dp, as in init(), and the rect is rebuilt from it.
	 */
	public void setWidth(float width){
		// Example: setWidth(100) puts the rect's right and bottom edges at the pixel value of 95
		// dp.
		this.width = DensityUtils.dpToPx(width - 5);
		int padding = DensityUtils.dpToPx(6);
		rect = new RectF(padding, padding, this.width, this.width);
		invalidate();
	}

	private void init() {
		width = DensityUtils.dpToPx(width - 5);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(DensityUtils.dpToPx(10));
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(0xFFFEFFFF);
		//设置阴影
		BlurMaskFilter maskFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.INNER);  
		progressPaint.setMaskFilter(maskFilter);
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setStyle(Paint.Style.STROKE);
		// The track stroke is 6 dp, 4 dp thinner than the 10 dp progress stroke, so the progress
		// arc covers the track's edges.
		backPaint.setStrokeWidth(DensityUtils.dpToPx(10 - 4));
		backPaint.setStrokeCap(Paint.Cap.ROUND);
		backPaint.setColor(0xFFE2E8E5);
		//设置灰色背景阴影
		BlurMaskFilter backMaskFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.INNER);
		backPaint.setMaskFilter(backMaskFilter);
		int padding = DensityUtils.dpToPx(6);
		rect = new RectF(padding, padding, width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Angles are measured clockwise from 3 o'clock, so the track runs from the lower left over
		// the top to the lower right and leaves a gap at the bottom. A ratio of 0.5 sweeps 135
		// degrees and ends at the top.
		canvas.drawArc(rect, 135, 270, false, backPaint);
		canvas.drawArc(rect, 135, 270 * progressRatio, false, progressPaint);
	}
}
