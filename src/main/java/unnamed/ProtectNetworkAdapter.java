/*
 * Backs a ListView of apps with their current speeds. getItems returns the live list, and this
 * adapter never calls notifyDataSetChanged itself. getView reuses rows through a ViewHolder stored
 * in the view tag. It fills each row's icon, ignored marker, name and speeds from the bean at that
 * position.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import java.util.ArrayList;
import java.util.List;

public class ProtectNetworkAdapter extends BaseAdapter {
    /**
     * The capacity of 4 is only an initial size; the list grows as callers add items.
     */
    private List<AppNetworkBean> items = new ArrayList<>(4);
    private final String TAG = "ProtectNetworkAdapter";

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the bean; code that needs the bean reads
        // getItems().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context;
        // A null parent falls back to the application context for inflation and strings.
        if (parent != null) {
            context = parent.getContext();
        } else {
            context = TheApplication.getAppContext();
        }

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null root drops the layout root's own LayoutParams, so the ListView
            // supplies default ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_protect_network, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppNetworkBean bean = items.get(position);

        // A null entry leaves whatever the recycled row last showed.
        if (bean != null) {
            // A missing reference and a collected drawable both fall back to default_icon, so a
            // recycled row never keeps another app's icon.
            if (bean.iconRef != null) {
                Drawable d = bean.iconRef.get();
                if(d != null) {
                    holder.icon.setImageDrawable(d);
                } else {
                    holder.icon.setImageResource(R.drawable.default_icon);
                }
            } else {
                holder.icon.setImageResource(R.drawable.default_icon);
            }


            if (bean.ignored) {
                holder.ignoreState.setVisibility(View.VISIBLE);
            } else {
                holder.ignoreState.setVisibility(View.GONE);
            }

            holder.appName.setText(bean.appName);

            // Both speeds use SizeFormatter inside notification_speed_style, the same style the
            // blocked-log rows use for traffic.
            String down = context.getString(R.string.notification_speed_style, SizeFormatter.format(bean.downloadSpeed));
            String up = context.getString(R.string.notification_speed_style, SizeFormatter.format(bean.uploadSpeed));
            holder.downloadSpeed.setText(down);
            holder.uploadSpeed.setText(up);
        }

        return convertView;
    }

    public List<AppNetworkBean> getItems() {
        return items;
    }

    /**
     * Holds the five views looked up once per inflated row, so scrolling skips repeated findView
     * calls.
     */
    private class ViewHolder {
        ImageView icon;
        TextView appName;
        TextView ignoreState;
        TextView downloadSpeed;
        TextView uploadSpeed;

        public ViewHolder(View convertView) {
            icon = (ImageView) ViewFinder.findView(convertView, R.id.item_protect_network_appimg);
            appName = (TextView) ViewFinder.findView(convertView, R.id.item_protect_network_appname);
            ignoreState = (TextView) ViewFinder.findView(convertView, R.id.item_protect_network_ignore_state);
            downloadSpeed = (TextView) ViewFinder.findView(convertView, R.id.item_protect_network_downloadspeed);
            uploadSpeed = (TextView) ViewFinder.findView(convertView, R.id.item_protect_network_uploadspeed);
        }
    }
}
