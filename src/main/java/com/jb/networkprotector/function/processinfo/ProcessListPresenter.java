/*
 * Drives the process screen by polling a ScanResultProvider on one background thread, sorting the
 * result and pushing the list and the CPU and memory percentages to a ProcessInfoView. Each poll,
 * once its work is done, posts a delayed message to a handler, and the handler submits the next
 * poll, so the polls are spaced about 3 seconds apart. The same handler carries app size results
 * back for the detail dialog. After release, refresh does nothing and size results no longer reach
 * the view.
 */
package com.jb.networkprotector.function.processinfo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jb.networkprotector.TheApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.AppSizeLoader;
import unnamed.Logger;
import unnamed.Preferences;

public class ProcessListPresenter {
    private ExecutorService executor;
    private ProcessInfoContract.ScanResultProvider snapshotSource;
    private ProcessInfoContract.ProcessInfoView listener;

    private WeakHandler handler;
    private Future<?> refreshTask;
    /**
     * Last percentages sent to the view, so an unchanged value is not sent again; both start at 0.
     */
    private int cpuPercent, memPercent;

    private ProcessInfo currentProcess;

    /**
     * Holds the presenter weakly so queued delayed messages don't keep it alive; messages are
     * handled on the looper of the thread that built the presenter. Message 1 starts the next
     * poll, and message 2 opens the detail dialog for the ProcessInfo in obj.
     */
    private static class WeakHandler extends Handler {
        WeakReference<ProcessListPresenter> owner;

        WeakHandler(ProcessListPresenter presenter) {
            this.owner = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (owner == null || owner.get() == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    owner.get().scheduleRefresh();
                    break;

                case 2:
                    ProcessInfo processInfo = (ProcessInfo) msg.obj;
                    owner.get().listener.showDetailDialog(processInfo);
                    break;
            }
        }
    }

    public ProcessListPresenter(ProcessInfoContract.ProcessInfoView listener,
                                ProcessInfoContract.ScanResultProvider snapshotSource) {
        this.listener = listener;
        this.snapshotSource = snapshotSource;
        handler = new WeakHandler(this);
    }

    /**
     * Shows the stored list at once, which is null when nothing was saved or it can't be read,
     * then starts polling; returns false and does neither when the provider or the view is null,
     * as after release.
     */
    public boolean restoreLastSnapshot() {
        if (snapshotSource != null && listener != null) {
            List<ProcessInfo> infoList = loadList();
            listener.restoreLastScan(infoList);
            refresh();
            return true;
        }
        return false;
    }

    public void refresh() {
        scheduleRefresh();
    }

    /**
     * Creates the one-thread executor on first use. Each run reposts itself through message 1
     * after 3000 ms, so calling refresh while a loop is active starts a second chain of polls.
     */
    private void scheduleRefresh() {
        if (executor != null && executor.isShutdown()) {
            // Released: polling has stopped for good.
            return;
        }
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        }
        refreshTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                doRefresh();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            }
        });
    }

    /**
     * Runs on the executor thread, so the view callbacks it triggers are also called from that
     * thread.
     */
    private void doRefresh() {
        ScanResult2 info = snapshotSource.getScanResult();
        // One retry when the scan comes back empty; if the second result is still missing, this
        // run is skipped and the next one is still posted.
        if (info == null || info.processes == null || info.processes.size() == 0) {
            info = snapshotSource.getScanResult();
        }
        if (info == null || info.processes == null) {
            return;
        }

        // cpuUsage is a fraction, so 0.37 becomes 37; memoryUsage is already a percentage and is
        // only truncated.
        setCpuPercent((int) (100 * info.cpuUsage));
        setMemPercent((int) (info.memoryUsage));

        List<ProcessInfo> infoList = info.processes;
        infoList = sortProcesses(infoList);
        notifyListChanged(infoList);
    }

    /**
     * Cancels with interruption and removes any queued poll message; a message posted after this
     * finds the executor shut down and submits nothing.
     */
    public void stopRefresh() {
        if (refreshTask != null && !refreshTask.isCancelled() && !refreshTask.isDone()) {
            refreshTask.cancel(true);
        }

        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Sorts in place and returns the same list: non-system apps first, then higher getPercent,
     * then larger cpuTime, then processName in reverse order. For percents 20 (left) and 35
     * (right) the comparator returns 35 - 20 = 15, so the 35 row comes first.
     */
    private List<ProcessInfo> sortProcesses(List<ProcessInfo> info) {
        // 排序
        Collections.sort(info, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareProcesses((ProcessInfo) obj1,
                        (ProcessInfo) obj2);
            }

            public int compareProcesses(ProcessInfo leftInfo,
                                        ProcessInfo rightInfo) {
                if (rightInfo.systemApp && !leftInfo.systemApp) {
                    return -1;
                }
                if (!rightInfo.systemApp && leftInfo.systemApp) {
                    return 1;
                }
                int result = rightInfo.getPercent() - leftInfo.getPercent();
                if (result == 0) {
                    result = (int) (rightInfo.cpuTime - leftInfo.cpuTime);
                    if (result == 0) {
                        result = rightInfo.processName
                                .compareTo(leftInfo.processName);
                    }
                }
                return result;
            }
        });
        return info;
    }

    /**
     * 回调给页面，通知数据变化
     */
    public void notifyListChanged(List<ProcessInfo> info) {
        if (info != null) {
            if (listener != null) {
                listener.showProcessList(info);
            }
        } else {
            Logger.log("notifyListDataChange", "空集合");
        }
    }

    /**
     * 设置CPU占用百分比
     */
    public void setCpuPercent(int percent) {
        // Only values from 1 to 100 that differ from the last one shown reach the view; the stored
        // value changes only when a view is attached.
        if (this.cpuPercent != percent && percent <= 100 && percent > 0) {
            if (listener != null) {
                listener.showCpuProgress(percent);
                this.cpuPercent = percent;
            }
        }
    }

    /**
     * 设置内存占用百分比
     */
    public void setMemPercent(int percent) {
        if (this.memPercent != percent && percent <= 100 && percent > 0) {
            if (listener != null) {
                listener.showMemoryProgress(percent);
                this.memPercent = percent;
            }
        }
    }

    /**
     * 保存列表清单
     */
    public void saveList(List<ProcessInfo> data) {
        // ISO-8859-1 maps each byte to one char, so loadList can recover the exact serialized
        // bytes; the string is URL-encoded before it is stored.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out;
            out = new ObjectOutputStream(bos);
            out.writeObject(data);
            String content = bos.toString("ISO-8859-1");
            content = URLEncoder.encode(content, "UTF-8");
            out.close();
            bos.close();
            Preferences.getInstance().putString("key_last_process_info", content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取列表
     */
    public List<ProcessInfo> loadList() {
        // Reverses saveList step by step; returns null when nothing is stored or when decoding or
        // deserializing throws.
        String data = Preferences.getInstance().getString("key_last_process_info", null);
        if (!TextUtils.isEmpty(data)) {
            try {
                data = URLDecoder.decode(data, "UTF-8");
                ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes("ISO-8859-1"));
                ObjectInputStream in;
                in = new ObjectInputStream(bis);
                List<ProcessInfo> list = (List<ProcessInfo>) in.readObject();
                in.close();
                bis.close();
                return list;
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The size callback writes into currentProcess, not into the argument, and then posts message
     * 2 with that object.
     */
    public void measureAppSize(ProcessInfo processInfo) {
        currentProcess = processInfo;

        AppSizeLoader appSizeCalculator = new AppSizeLoader(new AppSizeLoader.SizeCallback() {
            @Override
            public void onSizeLoaded(long size) {
                currentProcess.trafficBytes = size;
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = currentProcess;
                // Posted through the handler so the dialog opens on the handler's thread; dropped
                // if release already ran.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
        appSizeCalculator.loadSize(TheApplication.getAppContext(), processInfo.packageName);
    }

    /**
     * Ends polling for good, discards queued messages including pending dialog requests, and makes
     * later size callbacks drop their result because the handler is null.
     */
    public void release() {
        stopRefresh();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (snapshotSource != null) {
            snapshotSource = null;
        }

        if (listener != null) {
            listener = null;
        }
    }
}
