/*
 * Composite chart that inflates a layout holding a CurveViewBG for the labels and a CurveLineView
 * for the curve, and forwards the data and the date to them.
 */
package com.jb.networkprotector.function.flowmanagement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jb.networkprotector.R;

import java.util.Date;
import java.util.List;

public class CurveView extends FrameLayout {
	private android.content.Context context;
	private CurveLineView lineView;
	private CurveViewBG bgView;
	
	public CurveView(android.content.Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CurveView(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public CurveView(android.content.Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}
	
	private void initView(){
		View v = View.inflate(context, R.layout.flow_curve_view, null);
		addView(v);
		bgView = (CurveViewBG)v.findViewById(R.id.flow_curve_bg);
		lineView = (CurveLineView)v.findViewById(R.id.flow_curve_view);
	}
	
	public void setListData(List<Long>data){
		bgView.setDataList(data);
		// The background must receive the list first, because CurveLineView.setListData rewrites
		// the same list's entries into pixel coordinates. If the two calls were swapped, the
		// totals and the maximum would be computed from y-values.
		lineView.setListData(data);
	}
	
	public void setDate(Date date){
		bgView.setDate(date);		
	}
}
