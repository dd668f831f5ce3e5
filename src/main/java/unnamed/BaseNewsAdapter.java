/*
 * Generic RecyclerView adapter base that maps a list of beans onto rows and can add either an
 * empty-state view or a trailing loading row. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which forward to createHolder and bindHolder. These two handle the special
 * view types and pass every other row to the subclass hooks createItemHolder and bindItemView.
 * getItemCount and getItemViewType both read the items list and footer state, so list edits and
 * showFooter/hideFooter need a notify from the caller; only addItemsWithAnimation and prependItems
 * send one themselves.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.go.news.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNewsAdapter<T> extends RecyclerView.Adapter {

    protected Context context;
    public List<T> items;
    protected OnItemClickListener<T> clickListener;
    /**
     * Used only as the empty-state row (type 101); when it is null, an empty list shows no rows at
     * all.
     */
    protected View footerView;
    /**
     * Adds the loading row (type 102) after the last item, but only while items is non-empty.
     */
    private boolean footerShown = false;

    public BaseNewsAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast to ItemViewHolder holds.
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder;
        // 101 and 102 are the same ids getItemViewType returns; any other type (0 in the base
        // class) goes to the subclass.
        switch (viewType) {
            // 数据为空时显示的视图
            case 101:
                holder = new ItemViewHolder(footerView);
                break;
            // 尾部加载更多
            case 102:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer_loading, parent, false);
                holder = new ItemViewHolder(view);
                break;
            default:
                holder = createItemHolder(parent, viewType);
        }
        return holder;
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        // Uses the holder's adapter position, not the passed one; the click listener below
        // captures this value, so clicks report the index from bind time.
        final int position1 = holder.getAdapterPosition();
        int viewType = getItemViewType(position1);
        // The empty-state and loading rows have no bean, so getItem must not be called for them.
        if (viewType == 101 || viewType == 102) {
            return;
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position1, getItem(position1), items);
                }
            }
        });
        bindItemView(holder, getItem(position1), position1);
    }

    abstract ItemViewHolder createItemHolder(ViewGroup parent, int viewType);

    abstract void bindItemView(ItemViewHolder holder, T bean, int position);

    @Override
    public int getItemCount() {
        // With 5 items and the footer shown, the count is 6 and position 5 becomes the loading
        // row; with no items, the count is 1 only when footerView is set.
        if (items.size() > 0) {
            return footerShown ? items.size() + 1 : items.size();
        } else {
            //End Screen
            return footerView == null ? 0 : 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list means the single row is the empty-state view; a position equal to size can
        // only be the footer row counted by getItemCount.
        if (items.size() == 0) {
            return 101;
        } else {
            if (items.size() == position) {
                return 102;
            } else {
                return 0;
            }
        }
    }

    /**
     * 设置或更新数据
     *
     * @param items 最新数据
     */
    public void setItems(List<T> items) {
        // Clears the old list before replacing it, unless the same list is passed back, so a caller
        // still holding that list sees it emptied; passing null leaves the adapter empty. No notify is sent.
        if (this.items != null && this.items != items) {
            this.items.clear();
        }
        if (items != null) {
            this.items = items;
        }
    }

    /**
     * 追加数据
     *
     * @param items 数据
     */
    public void appendItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            this.items.addAll(items);
        }
    }

    // 追加数据并带动画
    public void addItemsWithAnimation(List<T> items) {
        // Record the insert start before appending: 10 existing items plus 5 new ones notify range
        // (10, 5). Both lists must be non-null, since size() is called on each.
        int positionStart = this.items.size();
        appendItems(items);
        notifyItemRangeInserted(positionStart, items.size());
    }

    /**
     * 头插数据
     *
     * @param items 数据
     */
    public void prependItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            // Rebuilds the same list object in place, with new items first and then the old ones,
            // so any outside reference to items stays valid.
            List<T> tempItems = new ArrayList<>();
            tempItems.addAll(this.items);
            this.items.clear();
            this.items.addAll(items);
            this.items.addAll(tempItems);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }


    public void clear() {
        if (items != null)
            items.clear();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.clickListener = listener;
    }


    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list, not a copy; the cast throws ClassCastException unless items is an
     * ArrayList.
     */
    public ArrayList<T> getItems() {
        return (ArrayList<T>) items;
    }

    /**
     * 隐藏尾部
     */
    public void hideFooter() {
        // No notify here; the row count only changes on the next notify.
        this.footerShown = false;
    }

    /**
     * 显示尾部
     */
    public void showFooter() {
        this.footerShown = true;
    }

    /**
     * Inner class, so each holder is tied to an adapter instance; rootView is the view passed to
     * super and receives the row click listener in bindHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> viewCache;
        private View rootView;

        public ItemViewHolder(View view) {
            super(view);
            rootView = view;
            viewCache = new SparseArray<>();
        }

        /**
         * Each id is looked up once per holder and cached in viewCache, so rebinding a recycled
         * holder skips findViewById; the generic cast is unchecked and fails at the caller's
         * assignment if the type is wrong.
         */
        public <T extends View> T findView(int viewId) {
            View view = viewCache.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                viewCache.put(viewId, view);
            }
            return (T) view;
        }

        /**
         * Returns this so calls can be chained.
         */
        public ItemViewHolder setText2(int viewId, CharSequence text) {
            TextView textView = findView(viewId);
            textView.setText(text);
            return this;
        }

        public ItemViewHolder setTextSize2(int viewId, int size) {
            TextView textView = findView(viewId);
            textView.setTextSize(size);
            return this;
        }

        public View getItemView() {
            return rootView;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data, List<T> dataSource);
    }


}
