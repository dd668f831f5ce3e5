package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of one layout; subclasses fill a row in bind.
 */
public abstract class ItemBinder<T> extends BaseAdapter {

    private final int layoutId;
    private final List<T> items = new ArrayList<T>();

    public ItemBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * The live list. After changing it, call notifyDataSetChanged so the list redraws.
     */
    public List<T> getItems() {
        return items;
    }

    public abstract void bind(ItemHolder holder, T item, Context ctx);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Every row comes from the one layout, so a recycled view always carries the
            // ItemHolder tag set above.
            holder = (ItemHolder) convertView.getTag();
        }
        bind(holder, items.get(position), parent.getContext());
        return convertView;
    }
}
