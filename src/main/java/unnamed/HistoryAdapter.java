/*
 * List adapter that renders scan history rows from a list of ScanSlot entries. Each slot's index
 * picks the row shape: 1 shows a header with a count tip and a time string. 2 shows one
 * SpyRecordBean with its name, MAC address, icon, found time and an unread marker. Rows reuse
 * recycled views through a holder kept in the view tag, so any field a row leaves unset keeps
 * whatever a previous row put there.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getItems returns this same list.
     */
    private ArrayList<ScanSlot> items;

    public HistoryAdapter(ArrayList<ScanSlot> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the slot; use getItems().get(position) for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_protect_history_machine, null);
            viewHolder = new HistoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }

        ScanSlot slot = items.get(position);
        // Any index other than 1 or 2 binds nothing, leaving the recycled row as it was.
        switch (slot.index) {
            case 1:
                viewHolder.infoView.setVisibility(View.GONE);
                viewHolder.subtopView.setVisibility(View.VISIBLE);

                // The header expects an Integer count in first and a String time in second; a null
                // leaves the old text in place.
                if (slot.first != null) {
                    int count = (Integer)slot.first;
                    // The count fills the string resource's placeholder and the result is parsed
                    // as HTML, so markup in the resource shows as styling.
                    viewHolder.subtopTipText.setText(
                            Html.fromHtml(parent.getResources().getString(R.string.item_protect_history_subtop_left_tip, count)));
                }

                if (slot.second != null) {
                    String timeStr = (String)slot.second;
                    viewHolder.subtopTimeText.setText(timeStr);
                }
                break;
            case 2:
                viewHolder.infoView.setVisibility(View.VISIBLE);
                viewHolder.subtopView.setVisibility(View.GONE);
                if (slot.first != null) {
                    // Only SpyRecordBean payloads are drawn; anything else leaves the row
                    // unchanged.
                    if (slot.first instanceof SpyRecordBean) {
                        SpyRecordBean recordBean = (SpyRecordBean)slot.first;
                        viewHolder.findTimeText.setText(parent.getResources().getString(R.string.item_protect_history_machine_time,
                                DateUtils.formatTime(recordBean.getLastConnectTime(), DateUtils.TIME_FORMAT)));
                        // With a record name the label reads name, space, then note in
                        // parentheses, e.g. "Office ( printer )"; otherwise it is the machine name
                        // alone.
                        if (!TextUtils.isEmpty(recordBean.getRecordName())) {
                            viewHolder.nameText.setText(recordBean.getRecordName() + " ( " + recordBean.getNote() + " )");
                        } else {
                            viewHolder.nameText.setText(recordBean.getMachineName());
                        }
                        // Only UNKOWN and COMPUTER pick an icon; other types keep the recycled
                        // row's icon.
                        switch (recordBean.getMachineType()) {
                            case UNKOWN:
                                viewHolder.icon.setImageResource(R.drawable.machine_unknow);
                                break;
                            case COMPUTER:
                                viewHolder.icon.setImageResource(R.drawable.machine_pc);
                                break;
                        }
                        viewHolder.macText.setText(recordBean.getMac());
                        if (!recordBean.isRead()) {
                            viewHolder.newView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE rather than GONE keeps the marker's space in the layout.
                            viewHolder.newView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
        }
        return convertView;
    }

    public ArrayList<ScanSlot> getItems() {
        return items;
    }

    /**
     * Caches the row's child views, looked up once per inflated row via ViewFinder.
     */
    private class HistoryViewHolder {
        TextView nameText;
        TextView macText;
        ImageView icon;
        View newView;
        TextView findTimeText;
        TextView subtopTipText;
        TextView subtopTimeText;
        View subtopView;
        View infoView;

        HistoryViewHolder(View root) {
            icon = (ImageView) ViewFinder.find(root, R.id.item_protect_history_machine_img);
            nameText = (TextView) ViewFinder.find(root, R.id.item_protect_history_machine_name);
            macText = (TextView) ViewFinder.find(root, R.id.item_protect_history_machine_mac);
            findTimeText = (TextView) ViewFinder.find(root, R.id.item_protect_history_find_time);

            subtopTipText = (TextView) ViewFinder.find(root, R.id.item_protect_history_subtop_tip);
            subtopTimeText = (TextView) ViewFinder.find(root, R.id.item_protect_history_subtop_time);
            subtopView = ViewFinder.find(root, R.id.item_protect_history_machine_subtop);
            infoView = ViewFinder.find(root, R.id.item_protect_history_machine_info);
            newView = ViewFinder.find(root, R.id.item_protect_history_is_new);
        }
    }
}
