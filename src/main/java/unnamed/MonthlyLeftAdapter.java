/*
 * Lists per-app traffic records for a monthly view and sorts the caller's own list in place,
 * highest mobile traffic first. Each row shows the label, a total string (a string resource plus
 * the formatted sum of all four counters), the formatted mobile sum and an icon loaded through
 * EventBus2. The list is re-sorted on every getView, so rows follow the current counter values.
 * Positions, which also serve as item ids, can therefore shift.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MonthlyLeftAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	private final List<AppTrafficRecord> records;

	public MonthlyLeftAdapter(List<AppTrafficRecord> records) {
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

			// Sorts descending by mobileRx + mobileTx, and breaks ties by otherRx + otherTx
			// descending. With equal mobile sums, other sums of 20 and 5 put the 20 first.
			public int compareRecords(final AppTrafficRecord lhs, final AppTrafficRecord rhs) {
				long lTotal = lhs.mobileRx + lhs.mobileTx;
				long rTotal = rhs.mobileRx + rhs.mobileTx;
				long lHidden = lhs.otherRx + lhs.otherTx;
				long rHidden = rhs.otherRx + rhs.otherTx;
				return lTotal == rTotal ? Long.compare(rHidden, lHidden) : Long.compare(rTotal, lTotal);
			}
		});
	}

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
		MonthlyLeftViewHolder holder;
		Context context = parent.getContext().getApplicationContext();
		// A recycled row reuses the holder stored in its tag, which skips inflation and the view
		// lookups.
		if (convertView == null) {
			holder = new MonthlyLeftViewHolder();
			convertView = View.inflate(context,R.layout.item_fragment_flow_month_left, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.flow_left_icon);
			holder.name = (TextView) convertView.findViewById(R.id.flow_left_name);
			holder.downTraffic = (TextView) convertView.findViewById(R.id.flow_left_down_traffic);
			holder.rightTraffic = (TextView) convertView.findViewById(R.id.flow_left_right_traffic);
			convertView.setTag(holder);
		} else {
			holder = (MonthlyLeftViewHolder) convertView.getTag();
		}

		AppTrafficRecord item = getRecord(position);

		holder.name.setText(item.label);
		long mobile = item.mobileRx + item.mobileTx;
		// This sum adds every counter, so mobile 300 and other 200 give a total of 500 after the
		// prefix.
		long mobileTotal = item.otherRx + mobile + item.otherTx;
		String total=context.getString(R.string.flow_monthly_left_total)+SizeFormatter.formatSize(mobileTotal);
		holder.downTraffic.setText(total);
		holder.rightTraffic.setText(SizeFormatter.formatSize(mobile));
		EventBus2.getInstance().loadIcon(item.packageName, holder.icon);

		return convertView;
	}

	private class MonthlyLeftViewHolder {
		TextView name;
		TextView downTraffic;
		TextView rightTraffic;
		ImageView icon;
	}

}
