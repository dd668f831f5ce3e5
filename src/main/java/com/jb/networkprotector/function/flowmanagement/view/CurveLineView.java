/*
 * Draws a smoothed line chart of a list of long values. Each value is scaled against the list's
 * maximum into a pixel y-coordinate. Consecutive points are joined with quadratic segments into a
 * stroke path, and the same segments are closed against a baseline into a translucent fill path.
 * init builds the paints and both paths, and setListData runs it again before invalidate, so draw
 * only replays the prepared paths. The list is rewritten in place, so after setListData its
 * entries hold screen y-values instead of the input values.
 */
package com.jb.networkprotector.function.flowmanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CurveLineView extends View {

	/**
	 * Maximum rise of the curve above the baseline, in dp; the largest value reaches baseY minus
	 * 90 dp.
	 */
	private static final int lineHeight = 90;//y方向的高度
	/**
	 * Point i sits at startX + i * 10 dp.
	 */
	private static final int perWidth = 10;//x方向每个点的间距

	private int startX;	
	/**
	 * Baseline in pixels, 144 dp from the top; a value of zero maps here and larger values map
	 * upward.
	 */
	private int baseY;
	private float density;
	private Paint linePaint;
	private Paint dotPaint;
	private Paint fillPaint;
	private Path linePath;
	private Path fillPath;
	/**
	 * Holds the caller's list itself, not a copy, and init overwrites its entries with pixel
	 * y-values.
	 */
	private List<Long> data = new ArrayList<Long>();
	
	public CurveLineView(Context context) {
		super(context);
		init();
	}
	
	public CurveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CurveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * Runs init again so the paths are rebuilt from the new values, then invalidate schedules a
	 * redraw.
	 */
	public void setListData(List<Long> data1){
		data = data1;
		init();
		invalidate();
	}
	
	private void init(){
		 density = getResources().getDisplayMetrics().density;
		startX = (int)(40 * density);
		baseY = (int) (144 * density);
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.parseColor("#c9f71f"));
		linePaint.setStrokeWidth(2 * density);
		linePaint.setStyle(Paint.Style.STROKE);
		
		float maxHeight = 0;
		// If the list is empty or its maximum is zero, linePath stays null and draw shows only the
		// flat baseline.
		for(Long height:data){
			if(height > maxHeight){
				maxHeight = height;
			}
		}
		
		linePath = null;
		if(maxHeight > 0){
			linePath = new Path();
			fillPath = new Path();
			fillPath.moveTo(startX, baseY);
			for(int i = 0; i < data.size(); i++){
				Long height = data.get(i);
				// Example at density 1 with values [0, 50, 100]: maxHeight is 100, so y becomes
				// 144, 99 and 54 pixels; the float division keeps fractions until the cast.
				long y = (long) (baseY - (height/maxHeight * lineHeight * density));
				data.set(i, y);
			}
			for(int i=0; i < data.size(); i++){
				if(i == 0){
					linePath.moveTo(startX, data.get(0));
					
					fillPath.lineTo(startX, data.get(0));
				}else{
					float lastPointX = startX + (i - 1) * perWidth * density;
					float lastPointY = data.get(i - 1);
					float thisPointX = startX + i *perWidth * density;
					float thisPointY = data.get(i);
					// The control point is the midpoint between the previous point and this one,
					// e.g. between (40,144) and (50,99) it is (45,121.5).
					linePath.quadTo( lastPointX + (thisPointX - lastPointX)/2, lastPointY + (thisPointY - lastPointY)/2,  thisPointX, thisPointY);
					fillPath.quadTo( lastPointX + (thisPointX - lastPointX)/2, lastPointY + (thisPointY - lastPointY)/2,  thisPointX, thisPointY);
				}
			}
			// Drops to the baseline under the last point and returns to the start, closing the
			// area under the curve for filling.
			fillPath.lineTo(startX + (data.size() - 1) * density * perWidth, baseY);
			fillPath.lineTo(startX, baseY);
			fillPath.setFillType(Path.FillType.EVEN_ODD);
			
		}
		
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(Color.parseColor("#c9f71f"));
		dotPaint.setStrokeWidth(2 * density);
		dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(Color.parseColor("#33ffffff"));
		fillPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		// Empty data draws nothing; all-zero data draws a baseline segment as wide as the series.
		if(data.size() > 0){
			if(linePath !=null){
				//绘制曲线
				canvas.drawPath(linePath, linePaint);
				
				// Dot of radius 3 dp on the last point, whose y is read back from the rewritten
				// list.
				canvas.drawCircle((40 + perWidth * (data.size() - 1))* density, data.get(data.size() - 1), 3 * density, dotPaint);
				canvas.drawPath(fillPath, fillPaint);
			}else{
				canvas.drawLine(startX, baseY, startX + perWidth * (data.size() - 1) * density , baseY, linePaint);
			}
			//在基线末端绘制小圆点
			canvas.drawCircle((40 + perWidth * (data.size() - 1)) * density, 144 * density, 1 * density, linePaint);
		}
	}
}
