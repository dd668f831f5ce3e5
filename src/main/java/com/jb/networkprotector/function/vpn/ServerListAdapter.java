/*
 * Binds a list of VPN server entries to RecyclerView rows. Each row shows a country name, a flag
 * picked by matching that name against localized strings, and the first line's average delay
 * coloured by range. The adapter keeps a single selected index and marks that row. A tap reports
 * the tapped position to an optional listener, then moves the selection and refreshes only the old
 * and new rows.
 */
package com.jb.networkprotector.function.vpn;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.List;

import unnamed.AppUtils2;
import unnamed.VpnInfoBean;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> {

    /**
     * The list passed to the constructor is kept as is; getItemCount and onBindViewHolder read it
     * directly, so any change to it needs a matching notify call.
     */
    private List<VpnInfoBean> servers;
    /**
     * Adapter position of the row drawn as selected; onBindViewHolder compares every bound
     * position to it and setSelectedPosition replaces it.
     */
    private int selectedIndex;
    private OnItemClickListener listener = null;

    /**
     * Holds the row's child views, looked up once when the row is inflated, so rebinding a
     * recycled row does no further findViewById calls.
     */
    static class ServerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout serverLayout;
        public ImageView flagImage;
        public TextView countryText;
        public TextView delayText;
        public ImageView connectedIcon;

        public ServerViewHolder(View v) {
            super(v);
            serverLayout = (LinearLayout) v.findViewById(R.id.ll_server_);
            flagImage = (ImageView) v.findViewById(R.id.iv_flag);
            countryText = (TextView) v.findViewById(R.id.tv_country);
            delayText = (TextView) v.findViewById(R.id.tv_delay);
            connectedIcon = (ImageView) v.findViewById(R.id.iv_connected_icon);
        }
    }

    public ServerListAdapter(List<VpnInfoBean> servers, int selectedIndex) {
        this.servers = servers;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vpn_server, parent, false);
        return new ServerViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {

        final ServerViewHolder serverViewHolder = holder;

        final VpnInfoBean server = servers.get(position);

        final String selectFastServer = AppUtils2.getString(R.string.select_the_fast_server);

        // Each server must have at least one line bean; only the first one feeds the delay shown.
        final VpnInfoBean.LineBean lineBean = server.getLineBeans().get(0);
        String country = server.getCountry();

        serverViewHolder.countryText.setText(country);
        // The cast truncates the average, so 99.9 becomes 99 and falls in the lowest range.
        int delay = (int) lineBean.getAvgTime();
        serverViewHolder.delayText.setText(String.format("%s%s", delay, AppUtils2.getString(R.string.server_delay)));

        // The ranges are below 100, 100 to 999, and 1000 or more; for example, a delay of 250 gets
        // the middle colour.
        if (delay < 100) {
            serverViewHolder.delayText.setTextColor(0xff00d036);
        } else if (delay < 1000) {
            serverViewHolder.delayText.setTextColor(0xffffe400);
        } else {
            serverViewHolder.delayText.setTextColor(0xffff0000);
        }
        // Both branches set visibility and selected state because holders are recycled; without
        // the else branch, a holder that once showed the selected row would keep its marker when
        // rebound to another server.
        if (selectedIndex == position) {
            serverViewHolder.connectedIcon.setVisibility(View.VISIBLE);
            serverViewHolder.serverLayout.setSelected(true);
        } else {
            serverViewHolder.connectedIcon.setVisibility(View.GONE);
            serverViewHolder.serverLayout.setSelected(false);
        }


        // The position is read with getAdapterPosition when the tap happens, not captured at bind
        // time, so it stays correct if items have moved since this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = serverViewHolder.getAdapterPosition();
                if (listener != null){
                    listener.onItemClick(v,pos);
                }
                // The listener runs before the selection moves, so inside onItemClick
                // selectedIndex still holds the previously selected row.
                setSelectedPosition(pos);
            }
        });

        // Checks run in this order and the first match wins; the four countries match by
        // substring, the fast-server entry needs exact equality, and any other name gets the
        // default flag.
        if (country.contains(AppUtils2.getString(R.string.hong_kong))) {
            serverViewHolder.flagImage.setImageResource(R.drawable.flag_of_hong_kong);
        } else if (country.contains(AppUtils2.getString(R.string.india))) {
            serverViewHolder.flagImage.setImageResource(R.drawable.flag_of_india);
        } else if (country.contains(AppUtils2.getString(R.string.united_states))) {
            serverViewHolder.flagImage.setImageResource(R.drawable.flag_of_united_states);
        } else if (country.contains((AppUtils2.getString(R.string.china)))) {
            serverViewHolder.flagImage.setImageResource(R.drawable.flag_of_china);
        } else if (country.equals(selectFastServer)) {
            serverViewHolder.flagImage.setImageResource(R.drawable.flag_of_global);
        } else {
            serverViewHolder.flagImage.setImageResource(R.drawable.flag_of_default);
        }
    }

    /**
     * Does nothing when the position is already selected; otherwise it rebinds just two rows, e.g.
     * moving from 2 to 5 refreshes rows 2 and 5 so the marker leaves one and appears on the other.
     */
    private void setSelectedPosition(int position) {
        if (this.selectedIndex != position){
            int oldSelectedIndex = this.selectedIndex;
            this.selectedIndex = position;
            notifyItemChanged(oldSelectedIndex);
            notifyItemChanged(this.selectedIndex);
        }
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

}
