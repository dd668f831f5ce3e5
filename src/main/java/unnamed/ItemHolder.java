package unnamed;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row and finds its child views by id once.
 */
public class ItemHolder {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<View>();

    public ItemHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int id) {
        // Lookups are cached per row, so findViewById runs at most once per found id.
        View view = views.get(id);
        if (view == null) {
            // An id missing from the row gives null, and the setters then throw
            // NullPointerException.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: a view of another type throws ClassCastException where the caller
        // assigns it.
        return (V) view;
    }

    public ItemHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ItemHolder setImage(int id, Drawable drawable) {
        ImageView view = getView(id);
        view.setImageDrawable(drawable);
        return this;
    }

    public ItemHolder setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }
}
