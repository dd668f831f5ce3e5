/*
 * Shows the firewall detail screen: a header whose background and open button or icon reflect
 * whether the firewall is on, and a list of apps with their background data use. The list has a
 * restricted group and, when non-empty, an unrestricted group. The activity is a passive view for
 * FirewallContract. Clicks, row taps, back presses, activity results, resume, pause and the system
 * close-dialogs broadcast go to a FirewallDetailPresenter. The presenter calls the view methods
 * back to set texts, colors, switch state and list data. It is created at the end of onCreate and
 * released and nulled in onDestroy; each forward checks it for null first.
 */
package com.jb.networkprotector.function.firewall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

import java.util.ArrayList;

import unnamed.AppTraffic;
import unnamed.AppUtils2;
import unnamed.SizeFormatter;
import unnamed.ViewUtils;

/**
 * 详情页
 */
public class FirewallDetailActivity extends BaseActivity implements View.OnClickListener, FirewallContract.FirewallMainView {
    private TextView titleView;
    private TextView descView;
    private TextView openButton;
    private ImageView openIcon;
    private RelativeLayout topLayout;
    private ExpandableListView blackListView;
    private FrameLayout flContainer;
    private TextView protectLogView;
    // 黑名单适配器
    private FirewallDetailAdapter adapter;
    // 系统对话框关闭广播的接收器
    private BroadcastReceiver closeDialogsReceiver;
    // Presenter
    private FirewallContract.AppListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_detail);

        flContainer = (FrameLayout) findViewById(R.id.fl_firewall_detail);
        if (flContainer != null) {
            // finishPage is queued on the container, so it runs on the main thread after onCreate
            // returns and the container is attached.
            flContainer.post(new Runnable() {
                @Override
                public void run() {
                    finishPage();
                }
            });
        }

        LinearLayout titleBar = (LinearLayout) findViewById(R.id.ll_title);
        // The title bar gets a transparent background; its back button goes through onClick like
        // the other controls.
        titleBar.setBackgroundColor(ViewUtils.getColor(this, R.color.transparent));
        ImageButton back = (ImageButton) titleBar.findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        TextView title = (TextView) titleBar.findViewById(R.id.tv_title);
        title.setText(R.string.firewall_detail_title);

        titleView = (TextView) findViewById(R.id.tv_firewall_detail_title);
        if (titleView != null) {
            titleView.getPaint().setAntiAlias(true);
        }
        descView = (TextView) findViewById(R.id.tv_firewall_detail_desc);
        if (descView != null) {
            descView.getPaint().setAntiAlias(true);
        }

        topLayout = (RelativeLayout) findViewById(R.id.rl_firewall_top);
        openButton = (TextView) findViewById(R.id.tv_firewall_detail_open);
        if (openButton != null) {
            openButton.getPaint().setAntiAlias(true);
            openButton.setOnClickListener(this);
            // The button shrinks to 90% on press and returns to full size on release; returning
            // false leaves the event unconsumed, so the click listener still fires.
            openButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            openButton.setScaleX(0.9f);
                            openButton.setScaleY(0.9f);
                            break;
                        case MotionEvent.ACTION_UP:
                            openButton.setScaleX(1f);
                            openButton.setScaleY(1f);
                            break;
                    }
                    return false;
                }
            });
        }
        openIcon = (ImageView) findViewById(R.id.iv_firewall_open_icon);
        // The icon shown while the firewall is on turns it off through onClick, and the log text
        // opens the protection record.
        openIcon.setOnClickListener(this);
        protectLogView = (TextView) findViewById(R.id.tv_protect_log);
        protectLogView.setOnClickListener(this);

        // 屏蔽数据的显示
        blackListView = (ExpandableListView) findViewById(R.id.el_firewall_detail_black_list);
        // The adapter gets the list view so it can expand every group after each data change.
        adapter = new FirewallDetailAdapter(FirewallDetailActivity.this, blackListView);//创建适配器
        blackListView.setAdapter(adapter);
        // Returning true consumes group clicks, so a group cannot be collapsed; with the adapter's
        // expand-on-change, the groups stay open.
        blackListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 不可收缩展开
                return true;
            }
        });
        blackListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Tapped rows go to the presenter with their view and positions; returning true
                // marks the tap as handled.
                if (presenter != null) {
                    presenter.onChildClick(parent, v, groupPosition, childPosition);
                }
                return true;
            }
        });

        // ACTION_CLOSE_SYSTEM_DIALOGS also fires on the home key and recent apps, so an exit event
        // is reported whenever the user leaves this way.
        closeDialogsReceiver = new BroadcastReceiver() {
            //接收广播后执行的回调函数
            public void onReceive(Context context, Intent intent) {
                // 获取关闭广播
                if (presenter != null) {
                    // A broadcast arriving before the presenter is created is dropped by this
                    // check.
                    presenter.onCloseSystemDialogs();
                }
            }
        };
        //注册广播
        registerReceiver(closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Created only after the views, the adapter and the receiver are set up, then handed the
        // launching intent.
        presenter = new FirewallDetailPresenter(this, new FirewallDetailDataSourceImpl());
        presenter.onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Runs on every resume, including the first one after onCreate; whether anything loads
            // is decided by the presenter.
            presenter.loadIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            // The presenter's saveSelectionIfLoaded is called from onPause and its release from
            // onDestroy; keep these pairings when changing the presenter.
            presenter.saveSelectionIfLoaded();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the presenter released before super.onDestroy; both
        // fields are nulled, so later callbacks find nothing to call.
        if (closeDialogsReceiver != null) {
            unregisterReceiver(closeDialogsReceiver);
            closeDialogsReceiver = null;
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {//按返回键执行回调函数
        // When the presenter is null, pressing back does nothing.
        if (presenter != null) {
            // Back does not finish directly; the presenter decides, and finishes through
            // exitPage.
            presenter.closePage(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests started through startActivityForResult2 come back here and go to the
        // presenter.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The text and list setters skip their work when their view was not found in the layout.
     */
    @Override
    public void setDetailTitle(int stringId) {//设置主标题
        if (titleView != null) {
            titleView.setText(stringId);
        }
    }

    @Override
    public void showMessage(int stringId) {//设置副标题
        if (descView != null) {
            descView.setText(stringId);
        }
    }

    @Override
    public void setListBackground(int backgroundColorId) {//设置页面背景
        if (flContainer != null) {
            flContainer.setBackgroundResource(backgroundColorId);
        }
    }

    /**
     * Checked shows the blue header and the open icon and hides the open button; unchecked shows
     * the yellow header and the button. Unlike the other setters, it uses topLayout, openButton
     * and openIcon without null checks, so it needs onCreate to have found them.
     */
    @Override
    public void setSwitchChecked(boolean checked) {//是否选中
        if (checked) {
            topLayout.setBackgroundResource(R.drawable.fire_wall_bg_blue);
            openButton.setVisibility(View.GONE);
            openIcon.setVisibility(View.VISIBLE);
        } else {
            topLayout.setBackgroundResource(R.drawable.fire_wall_bg_yellow);
            openButton.setVisibility(View.VISIBLE);
            openIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListBottomPadding(int paddingValue) {//设置列表与底部的padding
        if (blackListView != null) {
            blackListView.setPadding(0, 0, 0, paddingValue);
        }
    }

    @Override
    public void setListOverScrollMode(int mode) {//设置列表的越界滚动模式
        if (blackListView != null) {
            blackListView.setOverScrollMode(mode);
        }
    }

    @Override
    public void finishPage() {
    }

    /**
     * Flips only the row's check image; the AppTraffic.selected flag that getChildView binds from
     * is not changed here, so a rebind resets the image to that flag. Views whose tag is not an
     * ItemViewHolder, such as group headers, are ignored.
     */
    @Override
    public void changeItemSelectedState(View v) {//设置选择状态
        if (v != null && v.getTag() instanceof ItemViewHolder) {
            ItemViewHolder tag = (ItemViewHolder) v.getTag();
            tag.checkBox.setSelected(!tag.checkBox.isSelected());
        }
    }

    @Override
    public void showKeepOneToast() {//提示至少保留一个
        AppUtils2.showToast(this, R.string.firewall_detail_at_least_one);
    }

    /**
     * Data is dropped when the list view or adapter is missing; otherwise setData refreshes the
     * rows and re-expands the groups.
     */
    @Override
    public void showAppGroups(ArrayList<AppTraffic> restrictedList, ArrayList<AppTraffic> unrestrictedList) {
        if (blackListView != null) {
            if (adapter != null) {
                adapter.setData(restrictedList, unrestrictedList);
            }
        }
    }

    /**
     * Calls the superclass back handling, not this class's onBackPressed, so the page closes
     * without going back to the presenter.
     */
    @Override
    public void exitPage() {//执行默认的返回操作
        super.onBackPressed();
    }

    /**
     * These wrappers let the presenter start and stop components through the view;
     * stopServiceByClass returns what stopService returns, true only when a running service was
     * stopped.
     */
    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity2(Class<?> clazz) {//将Activity变成Intent执行
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    @Override
    public boolean stopServiceByClass(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        return stopService(intent);
    }

    @Override
    public void onClick(View view) {

        // helper comes from BaseActivity; a click that its isFastClick reports for the view id is
        // dropped before reaching the presenter.
        if (helper != null && helper.isFastClick(view.getId())) {
// 防止快速点击
            return;
        }
        if (presenter == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                // The title-bar back passes false and the hardware back key passes true, so the
                // presenter can tell the two apart.
                presenter.closePage(false);
                break;
            case R.id.tv_firewall_detail_open:
                presenter.turnOnFirewall();
                break;
            case R.id.iv_firewall_open_icon:
            // Both the open icon and the close id turn the firewall off.
            case R.id.tv_firewall_detail_close:
                presenter.turnOffFirewall();
                break;
            case R.id.tv_protect_log:
                openProtectLog();
                break;
            default:
                break;
        }
    }

    /**
     * 打开防护记录
     */
    private void openProtectLog() {
        Intent intent = new Intent(this, FirewallRecordActivity.class);
        this.startActivity(intent);
    }

    /**
     * 黑名单适配器
     */
    public static class FirewallDetailAdapter extends BaseExpandableListAdapter {

        /**
         * Group 0 lists restricted apps and group 1 unrestricted ones.
         */
        private BaseActivity activity;
        private ExpandableListView listView;
        private ArrayList<AppTraffic> restrictedList;
        private ArrayList<AppTraffic> unrestrictedList;
        private DisplayMetrics displayMetrics;

        FirewallDetailAdapter(BaseActivity activity, ExpandableListView listView) {
            this.activity = activity;
            this.listView = listView;
            displayMetrics = this.activity.getResources().getDisplayMetrics();
        }

        /**
         * 设置屏蔽的应用数据
         */
        void setData(ArrayList<AppTraffic> appList, ArrayList<AppTraffic> newList) {
            // The lists are stored as given, not copied; notifyDataSetChanged then refreshes the
            // rows and expands the groups.
            restrictedList = appList;
            unrestrictedList = newList;
            notifyDataSetChanged();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder t;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_firewall_detail_list_group, parent, false);
                t = new GroupViewHolder();
                t.titleView = (TextView) convertView.findViewById(R.id.tv_firewall_detail_list_group);
                t.blankView = convertView.findViewById(R.id.v_firewall_detail_group_blank);
                t.titleView.getPaint().setAntiAlias(true);
                convertView.setTag(t);
            } else {
                t = (GroupViewHolder) convertView.getTag();
            }
            // Group 0 hides the blank spacer view and group 1 shows it.
            switch (groupPosition) {
                case 0://拦截的数据
                    t.titleView.setText(R.string.firewall_detail_list_restricted_group_name);
                    t.blankView.setVisibility(View.GONE);
                    break;
                case 1://未拦截的数据
                    t.titleView.setText(R.string.firewall_detail_list_unrestricted_group_name);
                    t.blankView.setVisibility(View.VISIBLE);
                    break;
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The row is bound only when an app exists at the position; otherwise convertView is
            // returned as passed in.
            AppTraffic appInfo = null;
            if (groupPosition == 0) {//获取已拦截数据的应用
                if (restrictedList != null && restrictedList.size() > childPosition) {
                    appInfo = restrictedList.get(childPosition);
                }
            } else if (groupPosition == 1) {//获取不拦截数据的应用
                if (unrestrictedList != null && unrestrictedList.size() > childPosition) {
                    appInfo = unrestrictedList.get(childPosition);
                }
            }
            if (appInfo != null) {
                ItemViewHolder t;
                if (convertView == null) {
                    t = new ItemViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_firewall_detail_list_item, parent, false);
                    t.icon = (ImageView) convertView.findViewById(R.id.iv_firewall_detail_list_item_icon);
                    t.nameView = (TextView) convertView.findViewById(R.id.tv_firewall_detail_list_item_name);
                    t.nameView.getPaint().setAntiAlias(true);
                    t.dataView = (TextView) convertView.findViewById(R.id.tv_firewall_detail_list_item_data);
                    t.dataView.getPaint().setAntiAlias(true);
                    t.checkBox = (ImageView) convertView.findViewById(R.id.cb_firewall_detail_list_item_checked);
                    convertView.setTag(t);
                } else {
                    t = (ItemViewHolder) convertView.getTag();
                }
                // 显示应用名
                t.nameView.setText(appInfo.appName);
                // 设置数据的显示名称
                String num = SizeFormatter.format(appInfo.bytes);
                // The formatted byte size is inserted into the background-data string.
                String count = activity.getResources().getString(R.string.firewall_detail_list_item_background_data, num);
                t.dataView.setText(count);
                // The check image is set from the stored selected flag, so recycled rows do not
                // keep a previous row's state.
                t.checkBox.setSelected(appInfo.selected);
                PackageManager pm = activity.getPackageManager();
                try {
                    // The icon is looked up by package name; when the package is not installed,
                    // NameNotFoundException is caught and the default icon is shown.
                    Drawable icon = pm.getApplicationIcon(appInfo.packageName);
                    t.icon.setImageDrawable(icon);// 显示图标
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    t.icon.setImageResource(R.drawable.common_default_app_icon);// 显示默认图标
                }
            }
            return convertView;
        }

        @Override
        public int getGroupType(int groupPosition) {
            return super.getGroupType(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return super.getGroupTypeCount();
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return super.getChildType(groupPosition, childPosition);
        }

        @Override
        public int getGroupCount() {
            // Group 0 is always present, even when the restricted list is empty; group 1 appears
            // only when the unrestricted list has entries. Example: 3 restricted and 0
            // unrestricted apps give 1 group, while 0 and 2 give 2 groups with group 0 empty.
            return unrestrictedList != null && unrestrictedList.size() > 0 ? 2 : 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null list, or a position other than 0 or 1, yields 0 children.
            int count = 0;
            if (groupPosition == 0) {//获取拦截的数据
                count = restrictedList != null && restrictedList.size() > 0 ? restrictedList.size() : 0;
            } else if (groupPosition == 1) {
                count = unrestrictedList != null && unrestrictedList.size() > 0 ? unrestrictedList.size() : 0;
            }
            return count;
        }

        /**
         * Returns the list behind a group, or null for a position other than 0 or 1; getGroup
         * delegates here.
         */
        public ArrayList<AppTraffic> getGroupItems(int groupPosition) {//获取应用的数据
            ArrayList<AppTraffic> list = null;
            if (groupPosition == 0) {
                list = restrictedList;
            } else if (groupPosition == 1) {
                list = unrestrictedList;
            }
            return list;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItems(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the position is past the end of its list, using the same lookup as
            // getChildView.
            AppTraffic appInfo = null;
            if (groupPosition == 0) {
                if (restrictedList != null && restrictedList.size() > childPosition) {
                    appInfo = restrictedList.get(childPosition);
                }
            } else if (groupPosition == 1) {
                if (unrestrictedList != null && unrestrictedList.size() > childPosition) {
                    appInfo = unrestrictedList.get(childPosition);
                }
            }
            return appInfo;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so ids shift as the lists change.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * After the refresh, every current group is expanded, so group 1 is opened as soon as it
         * appears.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            int size = getGroupCount();
            for (int i = 0; i < size; i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Holder set as the tag of each app row; changeItemSelectedState reads it to reach the check
     * image.
     */
    private static class ItemViewHolder {//应用列表项的视图
        ImageView icon;
        TextView nameView;
        TextView dataView;
        ImageView checkBox;
    }

    /**
     * Holder for group header rows, reused through the view tag.
     */
    private static class GroupViewHolder {
        TextView titleView;
        private View blankView;
    }

}
