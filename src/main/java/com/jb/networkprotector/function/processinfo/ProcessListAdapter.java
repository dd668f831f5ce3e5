/*
 * Binds process entries to rows that show the app icon, name and a usage line, with a close
 * control for non-system apps and a system label otherwise. The list is held by reference, so the
 * caller changes it in place and then calls notifyDataSetChanged. Rows are recycled through a
 * ViewHolder kept in the view tag, so every bind must reset all per-row state.
 */
package com.jb.networkprotector.function.processinfo;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.List;

import unnamed.AppUtils2;
import unnamed.SizeFormatter;
import unnamed.Logger;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;

public class ProcessListAdapter extends BaseAdapter {

    private List<ProcessInfo> processes;

    ProcessListAdapter(List<ProcessInfo> processes) {
        this.processes = processes;
    }

    @Override
    public int getCount() {
        return processes.size();
    }

    @Override
    public Object getItem(int position) {
        return processes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the process.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is offered; otherwise the holder cached in the tag is
        // reused.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_process_info_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProcessInfo info = processes.get(position);
        PackageManager manager = parent.getContext().getPackageManager();
        try {
            holder.iconView.setImageDrawable(manager.getApplicationIcon(info.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            //不太可能的情况，理论上可以安装的app都有图标，error
            holder.iconView.setImageDrawable(manager.getDefaultActivityIcon());
        }
        holder.nameView.setText(info.appName);
        // Both branches set both visibilities, because a recycled row may last have shown the
        // other kind of app.
        if (info.systemApp) {
            holder.closeView.setVisibility(View.GONE);
            holder.systemView.setVisibility(View.VISIBLE);
        } else {
            holder.closeView.setVisibility(View.VISIBLE);
            holder.systemView.setVisibility(View.GONE);
            // The listener is set again on each bind, so a recycled row stops the package of the
            // item it now shows.
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportCloseClick();
                    AppUtils2.stopApp(parent.getContext(), info.packageName);
                }
            });
        }
        // The first format argument is the percentage with a % sign added, and the second is
        // cpuTime passed through the size formatter.
        holder.infoView.setText(String.format(AppUtils2.getString(R.string.text_app_info), info.getPercent() + "%", SizeFormatter.formatSize(info.cpuTime)));
        return convertView;
    }

    /**
     * Sends the close statistics event; the click handler calls it before stopping the app.
     */
    private void reportCloseClick() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_process_close";
        StatsUploader.upload101(bean);
        Logger.debug("statisticsVersion15", "点击叉号---" + bean.operateId);
    }

    /**
     * Caches a row's child views so the lookups run once per inflated row.
     */
    static class ViewHolder {
        ImageView closeView;
        ImageView iconView;
        TextView nameView;
        TextView infoView;
        TextView systemView;

        ViewHolder(View root) {
            iconView = (ImageView) root.findViewById(R.id.iv_process_app_icon);
            nameView = (TextView) root.findViewById(R.id.tv_app_name);
            infoView = (TextView) root.findViewById(R.id.tv_process_app_info);
            closeView = (ImageView) root.findViewById(R.id.iv_process_info_close);
            systemView = (TextView) root.findViewById(R.id.tv_process_info_system);
        }
    }
}
