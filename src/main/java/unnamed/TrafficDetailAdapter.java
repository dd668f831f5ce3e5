/*
 * Adapts a list of app traffic records, held by reference and sorted in place, to rows showing an
 * icon, label and formatted mobile traffic. Records are ordered by mobile Rx plus Tx descending,
 * with ties broken by the other counters descending. Sorting happens at construction and again on
 * every getView, so positions and the position-based item ids track the current values.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrafficDetailAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	private List<AppTrafficRecord> records;

	public TrafficDetailAdapter(List<AppTrafficRecord> records) {
		this.records = records;
		sortRecords();
	}

	//按照每天流量倒序排序
	private void sortRecords() {
		Collections.sort(records, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareRecords((AppTrafficRecord) lhs, ((AppTrafficRecord) rhs));
			}

			// For equal mobile sums, other sums of 5 and 20 put the 20 first. Otherwise the larger
			// mobile sum leads.
			public int compareRecords(final AppTrafficRecord lhs, final AppTrafficRecord rhs) {
				long lTotal = lhs.mobileRx + lhs.mobileTx;
				long rTotal = rhs.mobileRx + rhs.mobileTx;
				long lHidden = lhs.otherRx + lhs.otherTx;
				long rHidden = rhs.otherRx + rhs.otherTx;
				return lTotal == rTotal ? Long.compare(rHidden, lHidden) : Long.compare(rTotal, lTotal);
			}
		});
	}

	/**
	 * Returns the record's packageName, not its label.
	 */
	public String getAppName(int position) {
		AppTrafficRecord record = getRecord(position);
		return record.packageName;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	public AppTrafficRecord getRecord(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		sortRecords();

		TrafficDetailViewHolder holder;
		// Inflates with the application context and no parent. The holder is kept in the tag so
		// recycled rows skip the view lookups.
		if (convertView == null) {
			holder = new TrafficDetailViewHolder();
			convertView = View.inflate(parent.getContext().getApplicationContext(), R.layout.item_flow_traffic_detail, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_monthly_detail_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_monthly_detail_app_name);
			holder.traffic = (TextView) convertView.findViewById(R.id.item_monthly_detail_mobile_traffic);
			convertView.setTag(holder);
		} else {
			holder = (TrafficDetailViewHolder) convertView.getTag();
		}

		AppTrafficRecord item = getRecord(position);

		holder.name.setText(item.label);
		String packageName = item.packageName;
		EventBus2.getInstance().loadIcon(packageName, holder.icon);
		long mobile = item.mobileRx + item.mobileTx;
		long mobileTotal = item.otherRx + mobile + item.otherTx;
		// The first two parts from formatSizeParts are joined with no separator.
		String[] result = SizeFormatter.formatSizeParts((double) mobile);
		holder.traffic.setText(result[0] + result[1]);

		return convertView;
	}

	private class TrafficDetailViewHolder {
		public TextView name;
		public TextView traffic;
		public ImageView icon;
	}
}
