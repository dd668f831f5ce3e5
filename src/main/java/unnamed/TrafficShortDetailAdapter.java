/*
 * Adapts a list of app traffic records, held by reference and sorted in place, to compact rows
 * with an icon, label, formatted mobile traffic and a divider. Records are ordered by mobile Rx
 * plus Tx descending, with ties broken by the other counters descending. Sorting happens at
 * construction and again on every getView, so positions track the current values. Each bind also
 * sets the divider and background, because recycled rows keep their earlier state.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrafficShortDetailAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	private List<AppTrafficRecord> records;

	public TrafficShortDetailAdapter(List<AppTrafficRecord> records) {
		this.records = records;
		sortRecords();
	}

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

		TrafficShortDetailViewHolder holder;
		// Inflates with no parent and stores the holder in the tag, so recycled rows skip the four
		// view lookups.
		if (convertView == null) {
			holder = new TrafficShortDetailViewHolder();
			convertView = View.inflate(parent.getContext().getApplicationContext(), R.layout.item_flow_traffic_short_detail,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_monthly_detail_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_monthly_detail_app_name);
			holder.traffic = (TextView) convertView.findViewById(R.id.item_monthly_detail_mobile_traffic);
			holder.divider=convertView.findViewById(R.id.single_day_list_divider);
			convertView.setTag(holder);
		} else {
			holder = (TrafficShortDetailViewHolder) convertView.getTag();
		}

		AppTrafficRecord item = getRecord(position);

		holder.name.setText(item.label);
		String packageName = item.packageName;
		EventBus2.getInstance().loadIcon(packageName, holder.icon);
		long mobile = item.mobileRx + item.mobileTx;
		long mobileTotal = item.otherRx + mobile + item.otherTx;
		String[] result = SizeFormatter.formatSizeParts((double) mobile);
		holder.traffic.setText(result[0] + result[1]);
		// The divider shows on every row except the last; with 5 rows, position 4 hides it.
		holder.divider.setVisibility(position!=getCount()-1?View.VISIBLE:View.GONE);
		// This is set on each bind, so a recycled row always comes back with a transparent
		// background.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	private class TrafficShortDetailViewHolder {
		public TextView name;
		public TextView traffic;
		public ImageView icon;
		public View divider;
	}
}
