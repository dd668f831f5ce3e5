/*
 * Shows a list of user apps whose package names are stored as one semicolon-joined config string.
 * The user can take apps off that list, or switch to an add mode that lists other apps to pick
 * from. loadApps reads the saved names into ignoredPackages, which is edited in memory while the
 * page is open. saveIgnoredApps writes the list back from onStop. The adapter's add-mode flag
 * decides what shownApps holds, what a row tap does in toggleApp, and whether exitPage returns to
 * the ignored view or finishes the activity.
 */
package com.jb.networkprotector.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ContentFrameLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.IgnoreAppAdapter;
import unnamed.AppInfo2;
import unnamed.Logger;
import unnamed.PhoneAppsManager;
import unnamed.ViewFinder;

public class IgnoredAppsActivity extends AppCompatActivity implements View.OnClickListener  {

    private final String TAG = "IgnoredAppsActivity";

    // 标题
    private TextView titleView;

    // 按钮
    private ImageButton rightButton;
    // 操作区域
    private View operateLayout;
    //标题的容器
    private View titleLayout;
    // 提示语的view
    private TextView ignoreHintView;
    // 展示的列表
    private ListView appListView;
    // 是否第一次记录
    private boolean addLogged;
    /**
     * Together with addLogged, this lets only the first delete on a visit be logged and reported.
     * The right button's click resets it to false; exitPage in add mode resets addLogged.
     */
    private boolean deleteLogged;

    // 用于监听HOME键
    private BroadcastReceiver closeDialogReceiver;

    // 忽略的app的包名
    private List<String> ignoredPackages;
    // 第一次展示的列表有一定的要求,所以要做过滤
    private List<AppInfo2> shownApps;
    // 用户app
    private List<AppInfo2> userApps;
    // 系统appList
    private List<AppInfo2> systemApps;

    /**
     * Created only after loadApps has filled the lists. Its add-mode flag (false = ignored view,
     * true = picking view) is read by the home, back, click and tap handlers to choose their
     * branch.
     */
    private IgnoreAppAdapter appAdapter;
    // 进入的入口
    private String entrance;

    // 运行时的动画
    private List<AnimatorSet> runningAnimations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignored_apps);

        Logger.log("devtag","--------");


        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when, for example, Home
        // is pressed. It only logs which mode the page was left in; saving happens separately in
        // onStop.
        closeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //  用户点击Home键的
                if (!appAdapter.getAddMode()) {
                    Logger.log("devtag", "白名单页Home键退出：");
                } else
                    Logger.log("devtag", "未忽略名单页退出：");
            }
        };

        // The entrance extra may be absent, leaving entrance null; it is only used in the log line
        // below.
        Intent i = getIntent();
        if (i != null) {
            entrance = i.getStringExtra("entrance");
        }

        Logger.log("devtag", "白名单页展示：入口：" + entrance);
        //展示的包名
        ignoredPackages = new ArrayList<>();
        //用户展示的app
        shownApps = new ArrayList<>();
        userApps = new ArrayList<>();
        systemApps = new ArrayList<>();
        runningAnimations = new ArrayList<>();

        initViews();
        //获取列表
        loadApps();
        // The callback passes the tapped position together with the shownApps size at tap time.
        // This lets the animation end handler in toggleApp shift the position if rows were removed
        // in between.
        appAdapter = new IgnoreAppAdapter(this.getApplicationContext(), shownApps, new PositionCallback() {
            @Override
            public void onPosition(int position) {
                toggleApp(position,shownApps.size());
            }
        }, systemApps.size());
        // The page always opens in the ignored view.
        appAdapter.setAddMode(false);

        appListView.setAdapter(appAdapter);

        Logger.log("devtag", "--------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // page is in front. The two calls must stay paired, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        registerReceiver(closeDialogReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    public void onBackPressed() {
        if (!appAdapter.getAddMode())
            Logger.log("devtag", "白名单页系统键退出：");
        else
            Logger.log("devtag", "未忽略名单页退出：");
        // exitPage either leaves add mode or finishes the activity, so back in add mode stays on
        // this page.
        exitPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving whenever the page stops also covers the finish() path in exitPage, so the exit
        // code needs no save of its own.
        saveIgnoredApps();
    }

    /**
     * Appends ';' after each name and then cuts at the last ';'. For example, [a, b] builds "a;b;"
     * and stores "a;b". A null or empty list stores an empty string instead.
     */
    private void saveIgnoredApps(){
        StringBuilder ignoreApps = new StringBuilder();

        if (ignoredPackages == null || ignoredPackages.size() <= 0) {
            ConfigStore.getInstance(this.getApplicationContext()).putString("key_boost_ignore_app_packages", "");
            return;
        }
        for (final String p : ignoredPackages) {
            ignoreApps.append(p + ";");
        }
        ConfigStore.getInstance(this.getApplicationContext()).putString("key_boost_ignore_app_packages"
                , ignoreApps.substring(0, ignoreApps.lastIndexOf(";")));
    }

    private void initViews(){
        // app的提示
        ignoreHintView = findViewById(R.id.tv_ignore_apps);
        // app的展示
        appListView = findViewById(R.id.lv_app_container);
        // Only a tap whose position equals shownApps.size(), one past the last app, is handled
        // here. It replaces the list with the system apps, enters add mode and hides the operate
        // area and the right button.
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == shownApps.size()) {
                    // 只包括系统app
                    shownApps.clear();
                    shownApps.addAll(systemApps);
                    // 设置添加模式
                    appAdapter.setAddMode(true);
                    //刷新页面
                    appAdapter.notifyDataSetChanged();
                    titleView.setText(R.string.app_type_sys);
                    //隐藏上层的view
                    operateLayout.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                }
            }
        });
        //标题
        titleView = findViewById(R.id.tv_title);
        // 返回按钮
        ImageButton backButton = findViewById(R.id.iv_back);
        // 是增加的按钮
        rightButton = findViewById(R.id.iv_right);
        //背景
        titleLayout = findViewById(R.id.ll_title);
        titleLayout.setBackgroundColor(0xFF4E86EA);
        operateLayout = findViewById(R.id.ll_app_operate);
        // 设置增加按钮
        rightButton.setVisibility(View.VISIBLE);
        // 添加监听
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // 设置标题
        titleView.setText(getResources().getString(R.string.ignore_app_title));
        // 设置提示语
        ignoreHintView.setText(getResources().getString(R.string.ignore_app_text));
        // 设置右边的button
        rightButton.setImageResource(R.drawable.add_ignore_icon2);
    }

    /**
     * Splits the phone's app list into system and user apps. If a saved string exists, it fills
     * ignoredPackages from it and moves the matching user apps into shownApps. With no saved
     * value, shownApps stays empty. A saved empty string splits into one empty name, which matches
     * no package.
     */
    private void loadApps() {
        List<AppInfo2> appList = PhoneAppsManager.getInstance().getAppList(true);
        String ignorePackages = ConfigStore.getInstance(this.getApplicationContext()).getString("key_boost_ignore_app_packages", null);
        //先区分系统和app
        for (AppInfo2 appInfo2 : appList) {
            if (appInfo2.isSystemApp)
                systemApps.add(appInfo2);
            else
                userApps.add(appInfo2);
        }
        if (ignorePackages != null) {
            String[] packs = ignorePackages.split(";");
            Collections.addAll(ignoredPackages, packs);
            //取白名单
            applyIgnoreList();
        }
    }

    /**
     * For each ignored name in order, finds the first user app with that package, marks it
     * selected and inserts it at the front. The result is the reverse of ignoredPackages' order:
     * [a, b] gives shownApps [b, a]. Names with no user app, such as system packages, add nothing.
     * The method only adds, so callers that rebuild must clear shownApps first.
     */
    private void applyIgnoreList() {
        int ignoreCount = ignoredPackages.size();
        if (ignoredPackages == null || ignoreCount <= 0)
            return;
        for (int i = 0; i < ignoreCount; i++)
            for (AppInfo2 app : userApps) {
                if (app.packageName.equals(ignoredPackages.get(i))) {
                    app.selected = true;
                    shownApps.add(0, app);
                    break;
                }
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (!appAdapter.getAddMode())
                    Logger.log("devtag", "白名单页返回按钮退出：");
                else
                    Logger.log("devtag", "未忽略名单页退出：");
                exitPage();
                break;
            case R.id.iv_right:
                Logger.log("devtag", "点击白名单页右上角加号：");
                // Resetting here means the first delete after returning from the picking view is
                // logged again.
                deleteLogged = false;
                BoostReporter.report("c000_power_add");
                showUnignoredList();
                break;
        }
    }

    // 退出该页面,添加模式下则返回忽略列表
    private void exitPage() {
        if (!appAdapter.getAddMode()) {
            //取消动画
            if (runningAnimations != null) {
                for (final AnimatorSet animatorSet : runningAnimations) {
                    if (animatorSet != null) {
                        animatorSet.cancel();
                    }
                }
                // A null list makes toggleApp stop recording new sets, and cancelAnimations skips
                // its loop.
                runningAnimations = null;
            }
            //进行结束
            if (appAdapter != null)
                appAdapter.shutdown();
            BoostReporter.report("f000_power_baituichu");
            finish();
        } else {
            //点击返回按钮
            addLogged = false;
            //重新恢复
            shownApps.clear();
            ignoreHintView.setText(getResources().getString(R.string.ignore_app_text));
            titleView.setText(R.string.ignore_app_title);
            operateLayout.setVisibility(View.VISIBLE);
            //再次加载忽略列表
            applyIgnoreList();
            appAdapter.setAddMode(false);
            appAdapter.notifyDataSetChanged();
            rightButton.setVisibility(View.VISIBLE);
            BoostReporter.report("f000_power_close");
        }
    }

    // 展示未忽略app
    private void showUnignoredList() {
        // Lists the user apps not in ignoredPackages. Each is inserted at the front, so the order
        // is the reverse of userApps.
        Logger.log("devtag", "未忽略名单显示：");
        BoostReporter.report("f000_power_chuxian");
        rightButton.setVisibility(View.INVISIBLE);
        ignoreHintView.setText(getResources().getString(R.string.unignore_app_text));
        titleView.setText(R.string.unignore_app);
        appAdapter.setAddMode(true);
        shownApps.clear();
        // With no ignored names, every user app is shown and the selected flags are left as they
        // were.
        if (ignoredPackages == null || ignoredPackages.size() == 0) {
            shownApps.addAll(userApps);
            appAdapter.notifyDataSetChanged();
            return;
        }
        // The inner loop sets selected to false on each non-matching name and to true on a match,
        // then stops. An app therefore ends unselected only if no name matches it. For example,
        // with names [x, y] and app y, the first pass sets false and the second sets true.
        for (AppInfo2 app : userApps) {
            for (String p : ignoredPackages) {
                if (app.packageName.equals(p)) {
                    app.selected = true;
                    break;
                }
                app.selected = false;
            }
            if (!app.selected) {
                shownApps.add(0, app);
            }
        }
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a tap on a row. It flies a copy of the row's icon toward the right button and fades
     * the name and tag, and the row is removed from shownApps when the fade ends. The
     * ignoredPackages change at the bottom runs at once, before that removal, so
     * shownApps.get(position) still gives the tapped app.
     */
    private void toggleApp(final int position, final int listSize) {
        Logger.d(TAG,"position >> " + position);
        final ContentFrameLayout contentView = findViewById(android.R.id.content);
        final int first = appListView.getFirstVisiblePosition();
        // The list holds views only for visible rows, so the child index is the position minus the
        // first visible position.
        View touchedView = appListView.getChildAt(position - first);
        final ImageView icon = (ImageView) ViewFinder.findViewById(touchedView, R.id.iv_app_icon);
        final TextView appName = (TextView) ViewFinder.findViewById(touchedView, R.id.tv_app_name);
        final TextView appTag = (TextView) ViewFinder.findViewById(touchedView, R.id.tv_app_type);
        final ImageView addOrDel = (ImageView) ViewFinder.findViewById(touchedView, R.id.iv_add);

        addOrDel.setVisibility(View.GONE);
        int iconY = icon.getTop();
        int titleY = titleLayout.getHeight();
        int unignoreAppsY = operateLayout.getHeight();

        RelativeLayout.LayoutParams relaLayoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        int iconWidth = relaLayoutParams.width;
        int iconLeftPdg = relaLayoutParams.leftMargin;
        // Adds up the offsets to place the copy at the icon's height in the content frame,
        // counting the list as starting below the title and operate areas. For example, icon top
        // 10, title 56, operate 40 and row top 120 give 226.
        int fromY = iconY + titleY + unignoreAppsY + touchedView.getTop();
        Drawable iconDraw = icon.getDrawable();
        //生成动画的imageView
        if (iconDraw != null) {
            final ImageView flyingIcon = new ImageView(getApplicationContext());
            flyingIcon.setImageDrawable(iconDraw);
            flyingIcon.setTranslationY(fromY);
            flyingIcon.setTranslationX(iconLeftPdg);
            contentView.addView(flyingIcon);
            // The original icon is blanked so that only the flying copy is seen moving.
            icon.setImageDrawable(null);
            //将flyingIcon和原图标大小一样
            FrameLayout.LayoutParams flInconPam = (FrameLayout.LayoutParams)flyingIcon.getLayoutParams();
            flInconPam.width = iconWidth;
            flInconPam.height = iconWidth;
            flyingIcon.setLayoutParams(flInconPam);
            //获取最终的x,y坐标
            int itemRight = rightButton.getWidth();
            int itemBottom = rightButton.getHeight();
            int itemLeft = rightButton.getLeft();
            int itemTop = rightButton.getTop();
            //右边按钮的中心点
            int toX = itemRight / 2 + itemLeft;
            int toY = itemBottom / 2 + itemTop  + titleY;
            //减去图标的一半,得到图标左上角的位置
            toX = toX - iconWidth/2;
            toY = toY - iconWidth/2;

            final ObjectAnimator transX = ObjectAnimator.ofFloat(flyingIcon, "translationX", new float[]{flyingIcon.getTranslationX(), toX});
            final ObjectAnimator transY = ObjectAnimator.ofFloat(flyingIcon, "translationY", new float[]{flyingIcon.getTranslationY(), toY});
            final ObjectAnimator appNameDisX = ObjectAnimator.ofFloat(appName, "alpha", new float[]{0.0F});
            final ObjectAnimator appTagDisX = ObjectAnimator.ofFloat(appTag, "alpha", new float[]{0.0F});
            //+ - 动画
            final ObjectAnimator labelAddScaleXDown = ObjectAnimator.ofFloat(rightButton, "ScaleX", new float[]{rightButton.getScaleX(), 1.5F, 1.0F});
            final ObjectAnimator labelAddScaleYDown = ObjectAnimator.ofFloat(rightButton, "ScaleY", new float[]{rightButton.getScaleY(), 1.5F, 1.0F});

            AnimatorSet as = new AnimatorSet();
            appNameDisX.setDuration(150);
            appTagDisX.setDuration(150);
            // Fires when the name fade ends. Because setDuration(300) on the set applies to every
            // child, that is at 300 ms, not 150. If other removals shrank shownApps since the tap,
            // the position shifts by the size difference: tapped at 3 with size 10 and now size 9
            // removes index 2. The bounds check skips removal when the shifted index is out of
            // range. Alpha and the add/delete image are restored because this row view will show
            // another app after the refresh.
            appNameDisX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //这里要算一下相对的position
                    int tempPosition = position;
                    if (shownApps.size() != listSize) {
                        tempPosition += (shownApps.size() - listSize);
                    }
                    if (tempPosition > -1 && shownApps.size() > tempPosition) {
                        shownApps.remove(tempPosition);
                    }
                    Logger.d(TAG,"tempPosition >> " + tempPosition + "beanSize >> " + listSize);
                    appAdapter.notifyDataSetChanged();
                    // 然后把该页面归位
                    appName.setAlpha(1F);
                    appTag.setAlpha(1F);
                    addOrDel.setVisibility(View.VISIBLE);
                }
            });

            as.play(transX).with(transY).with(appNameDisX).with(appTagDisX);
            as.setDuration(300);
            // Recorded only while the list exists, so that exitPage and cancelAnimations can
            // cancel the set.
            if (runningAnimations != null)
                runningAnimations.add(as);
            as.start();
            // Removes the flying copy once the set ends, including when it ends through cancel.
            as.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    contentView.removeView(flyingIcon);
                }
            });
        }
        // In the ignored view, the tapped app's first matching name is removed. In add mode, its
        // package name is appended. The next onStop persists either change.
        if (!appAdapter.getAddMode()) {
            for (int i = 0; i < ignoredPackages.size(); i++) {
                if (shownApps.get(position).packageName.equals(ignoredPackages.get(i))) {
                    ignoredPackages.remove(i);
                    //只记录一次
                    if (!deleteLogged) {
                        Logger.log("devtag", "点击白名单页删除");
                        deleteLogged = true;
                        BoostReporter.report("c000_power_delete");
                    }
                    break;
                }
            }
        } else {
            //只记录一次
            if (!addLogged) {
                Logger.log("devtag", "未忽略名单页点击添加");
                addLogged = true;
                BoostReporter.report("c000_power_jia");
            }
            ignoredPackages.add(shownApps.get(position).packageName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the activity is destroyed, so no pending end handler edits the list or views
        // afterward.
        cancelAnimations();
    }

    private void cancelAnimations() {
        // Listeners are removed before cancel so that the end handlers, which remove list rows and
        // the flying copy, do not run during teardown.
        if (runningAnimations != null && runningAnimations.size() > 0) {
            for (int i = 0; i < runningAnimations.size(); i++) {
                if (runningAnimations.get(i) != null) {
                    runningAnimations.get(i).removeAllListeners();
                    runningAnimations.get(i).cancel();
                }
            }
            runningAnimations = null;
        }
    }

    //对应的回调函数
    public interface PositionCallback {
        /**
         * The adapter receives one of these in onCreate and reports a tapped row's position
         * through it, which leads to toggleApp.
         */
        void onPosition(int position);
    }
}
