package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the days of the month (position + 1), the day whose flag is true highlighted.
 */
public class BooleanGridAdapter extends BaseAdapter {
    /**
     * This is a private list, so later changes to the caller's list do not reach the grid until
     * replaceAll.
     */
    private final List<Boolean> items = new ArrayList<>();

    public BooleanGridAdapter(List<Boolean> items) {
        this.items.addAll(items);
    }

    /**
     * Clears first, so a null list leaves the grid empty before addAll throws.
     */
    public void replaceAll(List<Boolean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Boolean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always the TextViews built below, so the cast holds.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            // Rows are a fixed 36dp high, and their width follows the grid column.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(36)));
        }
        // Position 0 shows day 1.
        view.setText(String.valueOf(position + 1));
        // A null flag throws here when it is unboxed.
        boolean selected = items.get(position);
        view.setTextColor(selected ? Color.WHITE : 0xFF666666);
        view.setBackgroundColor(selected ? parent.getResources().getColor(R.color.flow_blue_1c72b4) : Color.TRANSPARENT);
        return view;
    }
}
