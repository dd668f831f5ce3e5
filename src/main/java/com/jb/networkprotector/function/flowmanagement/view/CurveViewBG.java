/*
 * Fills the chart's text labels. setDataList sums the values and finds the largest, and writes
 * both through SizeFormatter. setDate fills the date label, plus a start date and an end date
 * taken from DateUtils.getDateRange. The text views are looked up once, in initView, which every
 * constructor calls.
 */
package com.jb.networkprotector.function.flowmanagement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.Date;
import java.util.List;

import unnamed.DateUtils;
import unnamed.SizeFormatter;

public class CurveViewBG extends FrameLayout {
	
	private android.content.Context context;
	private TextView totalText;
	private TextView dateText;
	private TextView maxText;
	private TextView startDateText;
	private TextView endDateText;

	public CurveViewBG(android.content.Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CurveViewBG(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public CurveViewBG(android.content.Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}
	
	public void setDataList(List<Long> dataList){
		// Starts at zero, so an empty list shows zero for both labels, and a negative value never
		// becomes the maximum.
		long max = 0;
		long total = 0;
		for(Long data:dataList){
			if(data > max){
				max = data;
			}
			total += data;
		}
		
		// The total label is the string resource text followed directly by the formatted sum.
		totalText.setText(context.getString(R.string.flow_curve_total) + SizeFormatter.formatSize(total));
		maxText.setText(SizeFormatter.formatSize(max));
	}
	
	public void setDate(Date date){
		dateText.setText(DateUtils.formatCurveDate(date));		
		// Expects at least two entries: index 0 is shown as the start date and index 1 as the end
		// date.
		String[] dates = DateUtils.getDateRange(date);
		startDateText.setText(dates[0]);
		endDateText.setText(dates[1]);
	}
	
	private void initView(){
		View v = View.inflate(context, R.layout.curve_view_bg, null);
		addView(v);
		totalText = (TextView) v.findViewById(R.id.curve_bg_total_traffic);
		dateText = (TextView) v.findViewById(R.id.curve_bg_date);
		maxText = (TextView) v.findViewById(R.id.curve_bg_max_traffic);
		startDateText = (TextView) v.findViewById(R.id.curve_date_start);
		endDateText = (TextView) v.findViewById(R.id.curve_date_end);
	}

}
