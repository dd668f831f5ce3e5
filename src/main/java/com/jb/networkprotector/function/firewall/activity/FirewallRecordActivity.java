/*
 * Shows the firewall's interception records as a list and sends every user action to a
 * FirewallListPresenterImpl, which calls back through the ListView2 methods to fill the adapter,
 * switch the empty view and the list, show an app detail dialog or close the page. The presenter
 * is built and started in onCreate, asked to load data on each onResume, and told about item
 * clicks, the back key, the toolbar back button and system-dialog closes. Closing always goes
 * through the presenter first; only finishPage performs the real back navigation.
 */
package com.jb.networkprotector.function.firewall.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppInfo;
import unnamed.DateUtils;
import unnamed.ItemInfo;
import unnamed.ViewUtils;

/**
 * Firewall interception record screen
 */
public class FirewallRecordActivity extends BaseActivity implements View.OnClickListener,
        FirewallListContract.ListView2 {
    /**
     * Assigned in onCreate; the null checks in the callbacks cover events that arrive before it is
     * set, such as a broadcast received between receiver registration and presenter creation.
     */
    private FirewallListContract.ListPresenter presenter;// Presenter of the record list
    private LinearLayout emptyView;// List empty view
    private ListView recordList;// Record list
    private RecordAdapter adapter;// Interception record list adapter
    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy, where
     * it is nulled so it is unregistered at most once.
     */
    private BroadcastReceiver closeDialogReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_record);

        // back button
        ImageButton btnBack = (ImageButton) findViewById(R.id.iv_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

        // title
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.getPaint().setAntiAlias(true);
            tvTitle.setText(R.string.firewall_record_action_bar_title);
        }

        emptyView = (LinearLayout) findViewById(R.id.ll_firewall_record_empty);
        recordList = (ListView) findViewById(R.id.lv_firewall_record);
        // The adapter starts with no items, so its count is 0 until the presenter passes a list to
        // showAppList.
        adapter = new RecordAdapter();
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (presenter != null) {
                    // Only the position is forwarded; the presenter resolves which record was
                    // tapped.
                    presenter.onItemClick(parent, position);
                }
            }
        });

        // Fires when the system closes its dialogs, for example on the home or recent-apps key,
        // and reports it to the presenter through onCloseClicked.
        closeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (presenter != null) {
                    presenter.onCloseClicked();
                }
            }
        };
        registerReceiver(closeDialogReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        FirewallListDataSourceImpl dataSource = new FirewallListDataSourceImpl();
        // Block interception record list presenter
        presenter = new FirewallListPresenterImpl(this, dataSource);
        // Started once per creation; data loading is left to onResume so the list is refreshed
        // each time the page comes back to the foreground.
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onLoadData();
        }
    }

    @Override
    protected void onDestroy() {
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The back key does not close the page itself: it calls onSwitchChanged(true), while the
     * toolbar back button passes false, and the presenter decides whether to call finishPage.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onSwitchChanged(true);
        }
    }

    @Override
    public void finishPage() {
        // Calls the base back handling directly, because this class's own onBackPressed would hand
        // control back to the presenter again.
        super.onBackPressed();// Back to previous page
    }

    @Override
    public void showListContent() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyState() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only the record list; the empty view is switched separately by showEmptyState and
     * showListContent, so the presenter combines the calls to pick a state.
     */
    @Override
    public void showEmptyHint() {
        if (recordList != null) {
            recordList.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHeader() {
        if (recordList != null) {
            recordList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAppDetail(final AppInfo appInfo) {
        View dialogView = View.inflate(this, R.layout.fireall_record_detail_dialog,
                null);
        ImageView iconImage = (ImageView) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_icon);
        TextView nameText = (TextView) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_name);
        TextView versionText = (TextView) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_version);
        TextView sizeText = (TextView) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_size);
        TextView dateText = (TextView) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_install_date);

        TextView totalTrafficText = (TextView) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_traffic);

        TextView stopText = (TextView) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_stop);

        TextView uninstallText = (TextView) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_uninstall);

        Button cancelButton = (Button) dialogView
                .findViewById(R.id.flow_daily_detail_dialog_btn_cancel);
        totalTrafficText.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        nameText.setText(appInfo.label);
        sizeText.setText(Formatter.formatFileSize(this, appInfo.bytes));
        if (appInfo.icon != null) {
            iconImage.setImageDrawable(appInfo.icon);
        } else {
            iconImage.setImageResource(R.drawable.common_default_app_icon);
        }
        if (!TextUtils.isEmpty(appInfo.summary)) {
            versionText.setText(appInfo.summary);
        }

        Date installDate = new Date(appInfo.time);
        dateText.setText(DateUtils.formatDate(installDate));

        // The stop action is clickable and blue only when appInfo.isSystem is true; otherwise it
        // is disabled and grey, so its click listener below does not fire.
        if (appInfo.isSystem) {
            stopText.setEnabled(true);
            stopText.setTextColor(Color.parseColor("#539fd3"));
        } else {
            stopText.setEnabled(false);
            stopText.setTextColor(Color.GRAY);
        }

        // Each action passes only the package name to the presenter and then dismisses the dialog,
        // which is final so these listeners can reach it.
        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onAddToWhiteList(appInfo.packageName);
                }
                dialog.dismiss();
            }
        });

        uninstallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onRemoveFromWhiteList(appInfo.packageName);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void showAppList(ArrayList<ItemInfo> list) {
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated taps that helper.isFastClick reports for this view id are ignored.
        if (helper != null && helper.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                if (presenter != null) {
                    presenter.onSwitchChanged(false);
                }
                break;
        }
    }

    /**
     * Interception record list adapter
     */
    private static class RecordAdapter extends BaseAdapter {
        /**
         * Replaced as a whole by setItems; null is allowed and shows an empty list.
         */
        private List<ItemInfo> items;

        /**
         * Set list data
         * 
         * @param items
         * List data set
         */
        public void setItems(List<ItemInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A null list or an out-of-range position yields the boxed Integer 0 rather than an
            // ItemInfo.
            return items != null && items.size() > position ? items.get(position)
                    : 0;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the row position, not the id, is what identifies a record
            // in click handling.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            RecordViewHolder viewHolder;

            // Rows are recycled: a new row inflates the layout once and caches its views in a
            // RecordViewHolder tag, and a reused row reads that holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_firewall_record, parent, false);
                viewHolder = new RecordViewHolder();
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_firewall_record_app_icon);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.tv_firewall_record_app_name);
                viewHolder.name.getPaint().setAntiAlias(true);
                viewHolder.blockedTimes = (TextView) convertView
                        .findViewById(R.id.tv_firewall_record_blocked_times);
                viewHolder.blockedTimes.getPaint().setAntiAlias(true);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecordViewHolder) convertView.getTag();
            }

            // ItemInfo fields are used as follows: title is the package name for the icon lookup,
            // detail is the shown name, and iconResId is the blocked count.
            if (items != null && items.size() > position) {
                ItemInfo item = items.get(position);
                // Load application icon
                PackageManager pm = context.getPackageManager();
                try {
                    Drawable pkgIcon = pm.getApplicationIcon(item.title);
                    viewHolder.icon.setImageDrawable(pkgIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    viewHolder.icon.setImageResource(R.drawable.common_default_app_icon);
                }
                viewHolder.name.setText(item.detail);
                String blockedTimes = String.valueOf(item.iconResId);
                String allText = context.getString(
                        R.string.firewall_record_item_blocked_times, blockedTimes);
                // The formatted text must hold a space directly before the count. The part before
                // the first space gets textColor, the count gets numberColor, and from one
                // character after the count to the end gets textColor. For example, with "Blocked
                // 12 times", firstBlankPos is 7: 0–7 text colour, 8–10 number colour, 11–16 text
                // colour, leaving the spaces at 7 and 10 unstyled.
                int firstBlankPos = allText.indexOf(" ");
                int textColor = ViewUtils.getColor(context,
                        R.color.firewall_record_item_block_times_text_color);
                int numberColor = ViewUtils
                        .getColor(context,
                                R.color.firewall_record_item_block_times_number_color);
                SpannableString sp = new SpannableString(allText);
                sp.setSpan(new ForegroundColorSpan(textColor), 0,
                        firstBlankPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(numberColor),
                        firstBlankPos + 1,
                        firstBlankPos + 1 + blockedTimes.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(textColor),
                        firstBlankPos + 2 + blockedTimes.length(),
                        allText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.blockedTimes.setText(sp);
            }
            return convertView;
        }
    }

    /**
     * View holder
     */
    private static class RecordViewHolder {
        ImageView icon;
        TextView name;
        TextView blockedTimes;
    }
}
