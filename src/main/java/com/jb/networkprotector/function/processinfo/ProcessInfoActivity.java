/*
 * Screen that shows running processes with CPU and memory gauges, driven by a ProcessListPresenter
 * through the ProcessInfoView callbacks. On create it starts a looping loading animation and asks
 * the presenter to restore the last snapshot. The callbacks refill the shared list, stop the
 * loading animation and animate each gauge from its last value. Tapping a non-system item asks the
 * presenter to measure that app; tapping a system item only shows a toast and shakes the row. On
 * destroy it saves the gauge values and the list for a later restore, and it finishes itself after
 * 20 seconds in the background.
 */
package com.jb.networkprotector.function.processinfo;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.AppUtils2;
import unnamed.Logger;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;

public class ProcessInfoActivity extends BaseActivity implements ProcessInfoContract.ProcessInfoView {
    private View topBlankView;
    private View bottomBlankView;
    private ImageButton backButton;
    private ProcessInfoListView listView;

    private LinearLayout emptyLayout;
    private ImageView emptyPhoneImage;
    private TextView emptyTextView;
    private ValueAnimator loadingAnimator;

    /**
     * Backing list shared by reference with the adapter. After onCreate it is only cleared and
     * refilled, never reassigned, so the adapter sees every update.
     */
    private List<ProcessInfo> processes;
    private ProcessListAdapter adapter;

    private ProcessListPresenter presenter;

    private ProcessDetailDialog detailDialog;
    /**
     * Last integer pushed to each gauge during the running animation, used to skip frames that did
     * not change it.
     */
    private float cpuAnimatedValue, memoryAnimatedValue;
    /**
     * Target of the last gauge animation. It is the start value of the next animation and is saved
     * on destroy.
     */
    private int cpuProgress, memoryProgress;
    /**
     * Carries the delayed finish posted in onStop; its callbacks are removed in onRestart and
     * onDestroy.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_info);
        bindViews();
        handler = new Handler();
        initList();//初始化
        initDetailDialog();
        bindListeners();
        initLoadingAnimator();
        loadingAnimator.start();
        //开始
        presenter = new ProcessListPresenter(this, new ProcessStatsCollector());
        // Runs only after views, list, dialog and animator exist, because the restore can reach
        // the ProcessInfoView callbacks that use them.
        presenter.restoreLastSnapshot();
        reportPageView();
    }

    private void bindViews() {
        topBlankView = findViewById(R.id.v_blank_1);
        bottomBlankView = findViewById(R.id.v_blank_2);
        backButton = (ImageButton) findViewById(R.id.iv_back);
        listView = (ProcessInfoListView) findViewById(R.id.lv_process_info);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_process_info_empty);
        emptyPhoneImage = (ImageView) findViewById(R.id.iv_empty_phone);
        emptyTextView = (TextView) findViewById(R.id.tv_empty_text_2);
    }

    public void initList() {
        processes = new ArrayList<>();

    }

    private void initDetailDialog() {
        detailDialog = new ProcessDetailDialog(ProcessInfoActivity.this);
        detailDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void showDetailDialog(ProcessInfo process) {
        if (process != null && detailDialog != null) {
            // The dialog is filled even if the activity is finishing; only the statistics report
            // and the show are skipped then.
            detailDialog.showProcess(process);
            if (!isFinishing() && !isDestroyed()) {
                reportDialogShow();
                detailDialog.show();//两者当一个检测到不可用状态，不再弹
            }
        }
    }


    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!helper.isFastClick(v.getId())) {
                    if (presenter != null) {
                        presenter.release();
                    }
                    reportPageQuit(1);
                    finish();
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!helper.isFastClick(view.getId())) {
                    Logger.debug("onItemDeleteClick", "position" + position);
                    // Header rows come first, so the list index is position minus header count.
                    // With the one gauge header, position 3 maps to processes.get(2), and tapping
                    // the header itself does nothing.
                    if (position >= listView.getHeaderViewsCount()) {
                        ProcessInfo process = processes.get(position - listView.getHeaderViewsCount());
                        if (!process.systemApp) {
                            presenter.measureAppSize(process);
                        } else {
                            AppUtils2.showToast(TheApplication.getAppContext(), AppUtils2.getString(R.string.system_program_alert));
                            shakeView(view);
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves the row 4 dp to the right and back. CycleInterpolator(2) gives two swings within 200
     * ms, and fillAfter false leaves the row at rest afterwards. Does nothing if the list has no
     * children or the view is null.
     */
    private void shakeView(View view) {
        if (listView != null && listView.getChildCount() >= 1) {
            if (view != null) {
                final TranslateAnimation animation = new TranslateAnimation(0, DensityUtils.dpToPx(4), 0, 0);
                animation.setDuration(200);
                animation.setFillAfter(false);
                animation.setInterpolator(new CycleInterpolator(2));
                view.startAnimation(animation);
            }
        }
    }

    @Override
    public void showProcessList(final List<ProcessInfo> list) {
        // Callbacks may arrive off the UI thread, so all view work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoadingAnimator();
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                topBlankView.setVisibility(View.VISIBLE);
                bottomBlankView.setVisibility(View.VISIBLE);
                // Refills in place instead of swapping the list, because the adapter holds this
                // same list object.
                processes.clear();
                processes.addAll(list);
                // Keeps the scroll position across the refresh by restoring the first visible row.
                int selection = listView.getFirstVisiblePosition();
                if (adapter == null) {
                    adapter = new ProcessListAdapter(processes);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                listView.setSelection(selection);
            }
        });
    }


    @Override
    public void showCpuProgress(final int progress) {
        // Reset on the calling thread before the animation is posted, so any first frame that is
        // at least 1 away from 0 gets pushed.
        cpuAnimatedValue = 0;
        Logger.debug("onAnimationUpdate", "cpuProgress" + progress);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Animates from the previous target to the new one, for example 30 to 70 over 1500
                // ms with deceleration. cpuProgress is updated right after start, so the next call
                // begins at 70.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(cpuProgress, progress);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        Logger.debug("onAnimationUpdate", "notifyCpuProgressChange---" + val);
                        // Pushes to the list view only when the integer value has moved by at
                        // least 1 since the last push, so repeated frames cause no redraw.
                        if (Math.abs(val - cpuAnimatedValue) >= 1f) {
                            Logger.debug("onAnimationUpdate", "notifyCpuProgressChange====" + val);
                            listView.setCpuProgress(val);
                            cpuAnimatedValue = val;
                        }
                    }
                });
                valueAnimator.setDuration(1500);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.start();
                cpuProgress = progress;
            }
        });
    }

    @Override
    public void showMemoryProgress(final int progress) {
        memoryAnimatedValue = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same scheme as the CPU gauge, starting from the last memory target.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(memoryProgress, progress);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        Logger.debug("onAnimationUpdate", "notifyMemoryProgressChange---" + val);
                        if (Math.abs(val - memoryAnimatedValue) >= 1f) {
                            listView.setMemoryProgress(val);
                            memoryAnimatedValue = val;
                        }
                    }
                });
                valueAnimator.setDuration(1500);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.start();
                memoryProgress = progress;
                ProcessInfoActivity.this.setResult(cpuProgress);
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onHomePressed() {
        super.onHomePressed();
        reportPageQuit(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (handler != null) {
            // Coming back to the foreground removes the pending delayed finish posted in onStop.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The delayed finish is cancelled by onRestart if the user returns within 20 000 ms.
        if (handler != null) {
            // 如果当前页面处于后台20秒，则关闭页面
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 20 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Saves before teardown, while the presenter and list are still set, because the presenter
        // is released and nulled below.
        saveLastData();
        super.onDestroy();
        stopLoadingAnimator();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (detailDialog != null) {
            detailDialog.cancel();
            detailDialog = null;
        }
        // Dropping callbacks and nulling the handler turns later null-checked posts and removals
        // into no-ops.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reportPageQuit(2);
    }

    private void saveLastData() {
        // restoreLastScan reads these two keys back to seed the gauges.
        ConfigStore.getInstance(getApplicationContext()).putInt("key_last_memory_scan_result", memoryProgress);
        Logger.debug("saveLastData", "----" + cpuProgress);
        ConfigStore.getInstance(getApplicationContext()).putInt("key_last_cpu_scan_result", cpuProgress);
        // The list is handed to the presenter only when it is non-empty and the presenter still
        // exists.
        if (processes != null && processes.size() > 0 && presenter != null) {
            presenter.saveList(processes);
        }
    }

    /**
     * Loops an int from 0 to 3 and back, 600 ms each way, with no end. At 0 the phone image is
     * tilted -90 degrees; at 1 it is upright and the text is shown; at 2 and 3 it is tilted 90
     * degrees. The text is hidden whenever the image is tilted.
     */
    public void initLoadingAnimator() {
        int maxValue = 3;
        loadingAnimator = ValueAnimator.ofInt(0, maxValue);
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                Logger.debug("onAnimationUpdate", "value" + value);
                if (value < 1) {
                    emptyPhoneImage.setRotation(-90);
                    emptyTextView.setVisibility(View.INVISIBLE);
                } else if (value < 2) {
                    emptyPhoneImage.setRotation(0);
                    emptyTextView.setVisibility(View.VISIBLE);
                } else {
                    emptyPhoneImage.setRotation(90);
                    emptyTextView.setVisibility(View.INVISIBLE);
                }

            }
        });
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setDuration(600);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    public void restoreLastScan(List<ProcessInfo> list) {
        //恢复上次扫描结果
        if (list != null && list.size() > 0) {
            // An entry updated 90 s ago gives 90 000 ms > 60 000 ms, so nothing is shown and the
            // loading animation keeps running.
            boolean isStale = false;
            for (ProcessInfo process : list) {
                // A null entry or any entry older than 60 s discards the whole cached snapshot.
                if (process == null || (System.currentTimeMillis() - process.updateTime) > 1 * 60 * 1000L) {
                    isStale = true;
                    break;
                }
            }
            if (!isStale) {
                showProcessList(list);
                // Gauges restart from the values stored by saveLastData, defaulting to 0.
                showCpuProgress(ConfigStore.getInstance(TheApplication.getAppContext()).getInt("key_last_cpu_scan_result", 0));
                showMemoryProgress(ConfigStore.getInstance(TheApplication.getAppContext()).getInt("key_last_memory_scan_result", 0));
            }
        }
    }

    /**
     * Nulling the field makes later calls no-ops, since both showProcessList and onDestroy call
     * this.
     */
    public void stopLoadingAnimator() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator.removeAllUpdateListeners();
            loadingAnimator.removeAllListeners();
            loadingAnimator = null;
        }
    }

    /**
     * Each report method uploads a statistics event with one fixed operate id and logs it.
     */
    private void reportPageView() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_process_pro";
        StatsUploader.upload101(bean);
        Logger.debug("statisticsVersion15", "进程信息页面展示---" + bean.operateId);
    }

    private void reportPageQuit(int source) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_process_quit";
        StatsUploader.upload101(bean);
        Logger.debug("statisticsVersion15", "进程信息页面退出---" + bean.operateId + "---" + bean.entrance);
    }

    private void reportDialogShow() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_process_page";
        StatsUploader.upload101(bean);
        Logger.debug("statisticsVersion15", "进程信息对话框显示---" + bean.operateId);
    }
}
