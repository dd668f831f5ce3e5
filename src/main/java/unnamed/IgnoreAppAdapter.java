/*
 * Backs a list of apps, each with an add or delete button, and in delete mode (the default) adds
 * one more row showing ignoredCount. getView inflates and caches one of two holder types chosen by
 * position. It fills in the text right away and looks up the icon on a single background thread,
 * then posts the result to the main thread through IconLoader. Button taps pass through a
 * ClickDebouncer before the position callback gets them. shutdown stops the icon thread and drops
 * pending posts, and the header comment requires it when the activity is destroyed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.function.networkoptimization.IgnoredAppsActivity;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class IgnoreAppAdapter extends BaseAdapter {

    private final String TAG = "IgnoreAppAdapter";

    private final int TYPE_APP = 0;
    private final int TYPE_ADD_LAST = 1;
    private final int TYPE_EXTRA = 2;

    /**
     * Shown only in the last row; it is fixed when the adapter is built and does not follow
     * changes to apps.
     */
    private int ignoredCount;

    /**
     * 上下文
     */
    private Context appContext;

    /**
     * 数据显示元素
     */
    private List<AppInfo2> apps;

    /**
     * 添加／删除应用元素
     */
    private Drawable addIcon;
    private Drawable deleteIcon;

    private String sysTypeLabel;
    private String userTypeLabel;

    /**
     * 是否为添加状态:true 添加，false 删除
     */
    private boolean addMode;

    /**
     * 监听事件
     */
    private IgnoredAppsActivity.PositionCallback listener;

    /**
     * 点击事件处理者
     */
    private ClickDebouncer clickGuard;

    private Handler mainHandler;

    /**
     * A single worker loads icons one at a time, so lookups for many rows are serialized.
     */
    private ThreadPoolExecutor iconExecutor;

    public IgnoreAppAdapter(Context context, List<AppInfo2> apps,
                            IgnoredAppsActivity.PositionCallback listener, int ignoredCnt) {
        this.ignoredCount = ignoredCnt;

        this.apps = apps;

        // The application context is used for PackageManager lookups on the background thread.
        appContext = context.getApplicationContext();

        // Bound to the main looper so IconLoader changes views on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

        Resources res = context.getResources();
        // 初始化图标
        addIcon = res.getDrawable(R.drawable.ic_list_add);
        deleteIcon = res.getDrawable(R.drawable.ic_list_delete);

        // APP 类型
        sysTypeLabel = res.getString(R.string.app_type_sys);
        userTypeLabel = res.getString(R.string.app_type_user);

        //默认为删除模式
        addMode = false;

        this.listener = listener;

        // Shared by all rows, so one debouncer decides for every button in the list.
        clickGuard = new ClickDebouncer();

        // 处理图标加载事件
        iconExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    /* 线程池里如果有更新的图标加载任务且任务达到了最大线程数，旧的任务被抛弃 */
        iconExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Does not refresh the list; the caller must notify the list for the row count and button
     * icons to change.
     */
    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public boolean getAddMode() {
        return this.addMode;
    }

    @Override
    public int getCount() {
        // Add mode lists only apps; delete mode adds the counter row. For example, 5 apps give 5
        // rows in add mode and 6 in delete mode, with row 5 as the counter.
        if (addMode) {
            return apps.size();
        } else {
            return 1 + apps.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions must be below apps.size(); the counter row has no AppInfo2 behind it.
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to apps.size() is the counter row, and in add mode getCount
        // never reaches it.
        return position == apps.size() ? TYPE_ADD_LAST : TYPE_APP;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, so ListView keeps a separate recycle
        // pool for each row layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        LastItemHolder last = null;
        int type = this.getItemViewType(position);

        // ListView hands back a recycled view only of the same type, so the tag cast in the else
        // branch matches the holder made here.
        if (convertView == null) {
            switch (type) {
                case TYPE_APP:
                    holder = new ItemHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_ignore_apps, parent, false);
                    holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                    holder.addButton = (ImageView) convertView.findViewById(R.id.iv_add);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_app_name);
                    holder.typeText = (TextView) convertView.findViewById(R.id.tv_app_type);
                    convertView.setTag(holder);
                    break;
                case TYPE_EXTRA:
                    break;
                case TYPE_ADD_LAST:
                    last = new LastItemHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_ignore_apps_last_item, parent, false);
                    last.rootLayout = (RelativeLayout) convertView.findViewById(R.id.item_lv_ignore_apps_last_item);
                    last.countText = (TextView) convertView.findViewById(R.id.tv_app_count);
                    last.sysTaskText = (TextView) convertView.findViewById(R.id.tv_sys_task);
                    convertView.setTag(last);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_APP:
                    holder = (ItemHolder) convertView.getTag();
                    break;
                case TYPE_EXTRA:
                    break;
                case TYPE_ADD_LAST:
                    last = (LastItemHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_APP:
                final AppInfo2 app = apps.get(position);

                // Reset to the placeholder first, so a recycled row does not show the previous
                // app's icon while the new one loads.
                holder.iconImage.setImageResource(R.drawable.default_icon);
                final ItemHolder h = holder;
                // If the package is not found, the exception is printed, nothing is posted and the
                // placeholder stays.
                iconExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PackageManager pm = appContext.getPackageManager();
                        Drawable d = null;
                        try {
                            d = pm.getApplicationIcon(app.packageName);
                            mainHandler.post(new IconLoader(h.iconImage, d));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.nameText.setText(app.label);

                // System apps get no button, so only user apps can be added to or removed from the
                // list.
                if (app.isSystemApp) {
                    holder.typeText.setText(sysTypeLabel);
                    holder.addButton.setVisibility(View.GONE);
                } else {
                    holder.typeText.setText(userTypeLabel);
                    holder.addButton.setVisibility(View.VISIBLE);
                    if (addMode) {
                        holder.addButton.setImageDrawable(this.addIcon);
                    } else {
                        holder.addButton.setImageDrawable(deleteIcon);
                    }
                    // The listener gets the adapter position, which for app rows is also the index
                    // into apps.
                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps that ClickDebouncer judges too close together for this view id
                            // are dropped before the callback.
                            if (!clickGuard.isFastClick(v.getId())) {
                                listener.onPosition(position);
                            }
                        }
                    });
                }
                break;
            case TYPE_EXTRA:
                break;
            case TYPE_ADD_LAST:
                // The count is written on every bind, so a recycled counter row always shows the
                // current field.
                last.countText.setText(String.valueOf(ignoredCount));
                break;
        }

        return convertView;
    }

    /**
     * 停止管理线程
     * 该方法必须在Activity销毁时执行
     */
    public void shutdown() {
        // shutdownNow interrupts the worker and discards queued lookups; clearing the handler
        // removes IconLoader posts already waiting, so none of them touches views afterwards.
        iconExecutor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Carries one icon from the worker to the main thread; run does nothing if either reference is
     * null.
     */
    private static class IconLoader implements Runnable {
        ImageView iconView;
        Drawable icon;

        public IconLoader(ImageView iconView, Drawable icon) {
            this.iconView = iconView;
            this.icon = icon;
        }

        @Override
        public void run() {
            if (iconView != null && icon != null) {
                iconView.setImageDrawable(icon);
            }
        }
    }

    /**
     * ListView的Items
     * 里边包含一个Icon，一个添加/删除按钮，一个应用名称和一个应用类型（系统应用／安装应用）
     */
    class ItemHolder {
        /*
         * ICON
         */
        ImageView iconImage;
        /*
         * ADD／DELETE
         */
        ImageView addButton;
        /*
         * NAME
         */
        TextView nameText;
        /*
         * TYPE
         */
        TextView typeText;
    }

    /**
     * ListView的最后一个Items
     * 里边包含一个显示被忽略的应用数量的TextView，和一个介绍信息文字
     */
    class LastItemHolder {
        /*
         * Root layout
         */
        RelativeLayout rootLayout;

        /*
         * 应用数量显示
         */
        TextView countText;

        /*
         * 系统任务介绍显示
         */
        TextView sysTaskText;
    }


}
