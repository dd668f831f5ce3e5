/*
 * Panel for one day's traffic. It shows the date, the day's total with its unit, and up to three
 * apps ranked by traffic. A link opens FlowDailyDetailActivity for the shown date. Callers fill
 * the panel through the setters after construction. setDateShow should run before the link is
 * tapped, since the click sends the stored date. The two visibility setters let the caller switch
 * between the data block and a no-traffic tip.
 */
package com.jb.networkprotector.function.flowmanagement.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.function.flowmanagement.activity.FlowDailyDetailActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.AppTrafficRecord;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.StatsReporter2;
import unnamed.TrafficShortDetailAdapter;

/**
 * 单个天数的流量视图
 */
public class SingleDayView extends FrameLayout {
	private Context context;
	private TextView dateText;
	private ListView listView;
	private TextView totalTrafficText;
	private TextView trafficUnitText;
	private TextView noTrafficTipText;
	private LinearLayout showDataBlock;
	/**
	 * Date last passed to setDateShow; it is null until then and is sent as the intent extra by
	 * the details link.
	 */
	private Date date;

	public SingleDayView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SingleDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SingleDayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView(){
		View v = View.inflate(context, R.layout.page_single_daily_traffic, null);
		dateText = (TextView) v.findViewById(R.id.flow_daily_sample_detail_tv_date);
		totalTrafficText = (TextView) v.findViewById(R.id.flow_daily_sample_detail_tv_total_traffic);
		trafficUnitText = (TextView)v.findViewById(R.id.page_traffic_unit);
		listView = (ListView) v.findViewById(R.id.flow_index_daily_sample_detail_lv);
		TextView tv = (TextView)v.findViewById(R.id.flow_daily_sample_tv_view_details);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is reported before the activity starts, on every tap.
				StatsReporter2.reportEvent("c000_datagl_see_more");
				Intent intent = new Intent(context, FlowDailyDetailActivity.class);
				// Date is Serializable, so it travels as a serializable extra under the key
				// "date".
				intent.putExtra("date", date);
				context.startActivity(intent);
			}
		});
		noTrafficTipText = (TextView)v.findViewById(R.id.flow_single_page_no_traffic_tv_tip);
		showDataBlock = (LinearLayout)v.findViewById(R.id.flow_single_day_show_data_block);
		addView(v);
	}
	
	/**
	 * 设置显示的日期（通过Date类型）
	 * @param date
	 */
	public void setDateShow(Date date){
		this.date = date;
		String str = DateUtils.formatDate(date);
		dateText.setText(str);
	}

	/**
	 * 设置总流量，长度为2的String数组，f[0]总流量，f[1]流量的单位（MB，GB）
	 * @param f
	 */
	public void setDailyTotalTraffic(String[] f){
		totalTrafficText.setText(f[0]);
		trafficUnitText.setText(f[1]);
	}

	/**
	 * Expects a mutable list of AppTrafficRecord. It is sorted in place, so the caller sees the
	 * new order.
	 */
	public void setListViewData(List l){

		//设置listview的高度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();

		// Shows at most three rows of 63 dp each; e.g. five records give 189 dp, and an empty list
		// gives a height of 0.
		int max = Math.min(l.size(), 3);
		int py = max * 63;
		params.height = DensityUtils.dpToPx(py);
		// The cast above requires the list view to sit in a LinearLayout; setLayoutParams then
		// applies the new height.
		listView.setLayoutParams(params);

		//按流量从大到小排序
		Collections.sort(l, new Comparator(){
			@Override
			public int compare(Object o1, Object o2) {
				return compareRecords((AppTrafficRecord) o1, (AppTrafficRecord) o2);
			}

			// Daily traffic is sent plus received bytes, in descending order. E.g. daily totals of
			// 10 and 20 return 1, so the record with 20 comes first.
			public int compareRecords(AppTrafficRecord r1, AppTrafficRecord r2) {
				long t1 = r1.sentBytes + r1.receivedBytes;
				long t2 = r2.sentBytes + r2.receivedBytes;

				long total1 = r1.totalSentBytes + r1.totalReceivedBytes;
				long total2 = r2.totalSentBytes + r2.totalReceivedBytes;

				// Ties on daily traffic are broken by total traffic. Values are compared directly
				// so large gaps keep their sign.
				return t1 == t2 ? (total2 > total1 ? 1 : (total2 < total1 ? -1 : 0)) : (t2 > t1 ? 1 : -1);
			}
		});

		//设置适配器数据
		TrafficShortDetailAdapter trafficShortDetailAdapter = new TrafficShortDetailAdapter(l.subList(0, max));
		// The adapter gets a subList view over the sorted list, which holds the top max records.
		listView.setAdapter(trafficShortDetailAdapter);
	}

	public void setNoTrafficTipVisibility(boolean show){
		if(show){
			noTrafficTipText.setVisibility(VISIBLE);
		}else{
			noTrafficTipText.setVisibility(GONE);
		}
	}

	public void setShowDataVisibility(boolean show){
		if(show){
			showDataBlock.setVisibility(VISIBLE);
		}else{
			showDataBlock.setVisibility(GONE);
		}
	}
}
