/*
 * Samples overall and per-app CPU and memory use from /proc files and ActivityManager and returns
 * them as a ScanResult2 on each getScanResult call. CPU figures are differences against a baseline
 * kept in fields between calls: the last /proc/stat totals and per-uid CPU ticks, which each call
 * replaces with its own readings. Every fifth call, starting with the first, re-enumerates
 * processes and takes a fresh baseline after a 500 ms pause; the calls in between reuse the cached
 * list. filterProcesses turns per-uid sums into at most one row per uid and appends a combined
 * system row.
 */
package com.jb.networkprotector.function.processinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.util.processes.models.AndroidProcess;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppUtils2;
import unnamed.Logger;
import unnamed.ProcessEnumerator;

public class ProcessStatsCollector implements ProcessInfoContract.ScanResultProvider {

    private Context context;

    /**
     * Process list from the last full scan, reused by the four calls after it.
     */
    private List<ProcessIdentity> processes;
    /**
     * Holds [total, idle] jiffies from the previous /proc/stat read, the baseline for both the
     * overall and the per-app CPU percentages.
     */
    private long[] lastCpuTimes;
    /**
     * Summed CPU ticks per uid at the previous sample; replaced by that call's cpuAll at the end
     * of each getScanResult.
     */
    private HashMap<Integer, Long> lastProcessCpu;

    /**
     * Counts getScanResult calls; calls 1, 6, 11 and so on do a full rescan.
     */
    private int scanCount = 0;

    ProcessStatsCollector() {
        context = TheApplication.getAppContext();
        lastProcessCpu = new HashMap<>();
    }

    /**
     * 获取CPU总时间定时查询“/proc/stat”
     */
    public long[] readCpuTimes() {
        String[] cpuInfos = null;
        long nowTime = System.currentTimeMillis();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/stat")),
                    1000);
            String load = reader.readLine();
            Logger.log("getRunningProcessInfo", load + "getTotalCpu***"
                    + (System.currentTimeMillis() - nowTime));
            // The first /proc/stat line is "cpu" followed by two spaces, so splitting on single
            // spaces leaves an empty token at index 1 and the counters start at index 2.
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        long[] result = new long[2];
        if (cpuInfos != null) {
            // 总的CPU时间
            result[0] = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3])
                    + Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[5])
                    + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[7])
                    + Long.parseLong(cpuInfos[8]);
            // 总的空闲时间
            result[1] = Long.parseLong(cpuInfos[5]);
        }
        Logger.log("getRunningProcessInfo", "getTotalCpu"
                + (System.currentTimeMillis() - nowTime));
        return result;
    }

    /**
     * 获取总内存(通过读取meminfo这个系统文件，取第1行，实际上是total_memory)
     */
    public long readTotalMemory() {
        long nowTime = System.currentTimeMillis();
        BufferedReader reader = null;
        String arg = null;
        try {
            reader = new BufferedReader(
                    new FileReader("/proc/meminfo"), 8);
            String mem = reader.readLine();
            if (mem != null) {
                arg = mem;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Takes the text between ':' and the first 'k' of a line like "MemTotal:   2048000 kB",
        // giving 2048000 kB; if nothing was read, parseInt gets null and throws
        // NumberFormatException.
        long result = Integer.parseInt(arg != null ? arg.substring(
                arg.indexOf(':') + 1, arg.indexOf('k')).trim() : arg);
        Logger.log("ProcessInfoSupport", "getTotalMemory===" + result);
        Logger.log("getRunningProcessInfoAfterLOLLIPOP", "getTotalMemory"
                + (System.currentTimeMillis() - nowTime));

        return result;
    }

    /**
     * 获取可用内存大小（注意是KB）
     */
    public long[] readMemoryInfo() {
        long[] result = new long[2];
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);

        // availMem and totalMem are in bytes, so both results are in kB; result[1] stays 0 below
        // API 16, which sends getScanResult to readTotalMemory.
        result[0] = outInfo.availMem / 1024;
        Logger.log("ProcessInfoSupport", "getUsedMemory===" + result[0]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result[1] = outInfo.totalMem / 1024;
        }
        return result;
    }

    /**
     * 获取某个进程的CPU时间
     */
    public long readProcessCpuTime(int processId) {
        String[] cpuInfos = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + processId + "/stat")), 300);
            cpuInfos = reader.readLine().split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long appCpuTime = 0;
        if (cpuInfos != null) {
            // Indices 13 to 16 are stat fields 14 to 17: the process's user and system time plus
            // its waited-for children's, in clock ticks. An unreadable file, as for an exited
            // process, gives 0.
            appCpuTime = Long.parseLong(cpuInfos[13])
                    + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);
        }

        Logger.log("ProcessInfoSupport:getAppCpu", "[pid]:" + appCpuTime);
        return appCpuTime;
    }

    @Override
    public ScanResult2 getScanResult() {
        ScanResult2 result = new ScanResult2();

        // 1.内存占用信息
        long memInfos[] = readMemoryInfo();
        // Integer percent in use: 1000000 kB free of 3000000 kB gives 100 - 100000000 / 3000000 =
        // 100 - 33 = 67.
        if (memInfos.length == 2 && memInfos[1] != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result.memoryUsage = 100 - memInfos[0] * 100 / memInfos[1];
        } else {
            result.memoryUsage = 100 - memInfos[0] * 100 / readTotalMemory();
        }

        scanCount++;
        List<ProcessInfo> processList = new ArrayList<>();
        List<ProcessIdentity> snapshotProcesses;
        final InstalledAppFinder appFinder = new InstalledAppFinder(TheApplication.getAppContext());
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Full scan: re-lists processes and takes a fresh per-uid CPU baseline, adding up all
        // processes of the same uid.
        if (scanCount % 5 == 1) {
            Logger.log("getRunningProcessInfoAfterLOLLIPOP", "扫描一次");

            // 遍历所有进程
            // 真扫描
            processes = listRunningProcesses(activityManager);
            Logger.log("getRunningProcessInfoAfterLOLLIPOP", "1---" + processes.size());
            snapshotProcesses = processes;
            lastCpuTimes = readCpuTimes();

            // 每个进程的cpu时间
            lastProcessCpu.clear();
            for (ProcessIdentity process : processes) {
                long cpu = readProcessCpuTime(process.processId);
                int uid = process.uid;
                if (lastProcessCpu.containsKey(uid)) {
                    lastProcessCpu.put(uid, cpu + lastProcessCpu.get(uid));
                } else {
                    lastProcessCpu.put(uid, cpu);
                }
            }

            // The pause gives the readings below a measurable interval after the fresh baseline;
            // other calls measure from whatever the previous call stored.
            SystemClock.sleep(500);
        } else {
            snapshotProcesses = processes;
            Logger.log("getRunningProcessInfoBeforeNougat", "假扫描一次");
        }

        // 获取CPU总时间
        long[] cpuTimes = readCpuTimes();
        if (lastCpuTimes != null) {
            // 求cpu占用比
            result.cpuUsage = (1.0f * (cpuTimes[0] - lastCpuTimes[0] - (cpuTimes[1] - lastCpuTimes[1])))
                    / (float) (cpuTimes[0] - lastCpuTimes[0]);
        } else {
            // 没有上次采样时，为了显示，假设值为0-100的随机数
            result.cpuUsage = (float) (Math.random() * 100);
        }

        // Per-uid totals for this sample, taken from every process, including processes that get
        // no row.
        HashMap<Integer, Long> memAll = new HashMap<>();
        HashMap<Integer, Long> cpuAll = new HashMap<>();
        for (ProcessIdentity process : snapshotProcesses) {
            if (process != null) {
                int processId = process.processId;

                long currentProcessCpuTime = readProcessCpuTime(processId);
                int[] pid = new int[1];
                pid[0] = processId;
                Debug.MemoryInfo[] memInfo = activityManager
                        .getProcessMemoryInfo(pid);
                int uid = process.uid;
                // dalvikPrivateDirty is in kB, so this converts to bytes.
                long allPss = memInfo[0].dalvikPrivateDirty * 1024;
                if (cpuAll.containsKey(uid)) {
                    cpuAll.put(uid, currentProcessCpuTime + cpuAll.get(uid));
                    memAll.put(uid, allPss + memAll.get(uid));
                } else {
                    cpuAll.put(uid, currentProcessCpuTime);
                    memAll.put(uid, allPss);
                }

                ApplicationInfo appInfo = appFinder.findByProcessName(process.processName);
                ProcessInfo processInfo = new ProcessInfo();
                // Only processes whose name matches an installed app, or that run as uid 0, become
                // candidates; only the ids and the process name (held in appName) are set here.
                if (appInfo != null || uid == 0) {
                    processInfo.appName = process.processName;
                    processInfo.uid = uid;
                    processInfo.processId = process.processId;
                    processList.add(processInfo);
                }
            }
        }
        Logger.log("getRunningProcessInfoAfterLOLLIPOP", "2---" + processList.size());
        // filterProcesses still reads the old baseline, so the baseline is replaced only after it
        // returns.
        result.processes = filterProcesses(processList, appFinder, cpuTimes, memAll, cpuAll);
        lastProcessCpu = cpuAll;
        lastCpuTimes = cpuTimes;
        return result;
    }

    /**
     * 获得所有的进程
     */
    private List<ProcessIdentity> listRunningProcesses(ActivityManager activityManager) {
        // On API 24+ entries come from getRunningServices, one per running service; below that
        // ProcessEnumerator lists processes, and an unreadable uid becomes 0, which counts the
        // process toward the system row.
        List<ProcessIdentity> runningProcesses = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0及以上版本的系统
            for (ActivityManager.RunningServiceInfo service : activityManager
                    .getRunningServices(1000)) {
                ProcessIdentity appProcess = new ProcessIdentity();
                appProcess.processId = service.pid;
                appProcess.uid = service.uid;
                appProcess.processName = service.process;
                runningProcesses.add(appProcess);
            }
        } else {

            for (AndroidProcess process : ProcessEnumerator.listProcesses()) {
                ProcessInfo appProcess = new ProcessInfo();
                appProcess.processId = process.pid;
                try {
                    appProcess.uid = process.status().getUid();
                } catch (IOException e) {
                    e.printStackTrace();
                    appProcess.uid = 0;
                }
                appProcess.processName = process.name;
                runningProcesses.add(appProcess);
            }
        }
        return runningProcesses;
    }

    @NonNull
    private ArrayList<ProcessInfo> filterProcesses(List<ProcessInfo> list,
                                                   InstalledAppFinder appFinder,
                                                   long[] cpuTimes,
                                                   HashMap<Integer, Long> memAll,
                                                   HashMap<Integer, Long> cpuAll) {
        // A row is kept when its uid still has a memAll entry, the uid used more than 1000 ticks
        // (any amount on API 24+), its memory exceeds 50 bytes, an installed app matches it, and
        // it is not this app's own package. The memAll entry is removed once a row is added, so
        // each uid gives at most one row.
        ArrayList<ProcessInfo> collectionsRunningAppProcessInfo = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            ProcessInfo processInfo = list.get(index);
            if (memAll.containsKey(processInfo.uid)) {
                Long cpuTime = cpuAll.get(processInfo.uid);
                if ((cpuTime > 1000) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    Long mem = memAll.get(processInfo.uid);
                    if (mem > 50L) {
                        ApplicationInfo appInfo = appFinder.findByProcessName(processInfo.appName);
                        if (appInfo != null) {
                            Logger.log("getRunningProcessInfoAfterLOLLIPOP", "显示应用");

                            // 过滤一些特定应用
                            if (processInfo.appName.contains("com.jb.networkprotector")
                                    || processInfo.appName.equalsIgnoreCase("com.jb.networkprotector")) {
                                continue;
                            }

                            // 计算各进程的CPU占用比
                            int percent = (int) (((cpuTime - lastProcessCpu.get(processInfo.uid)) * 1.0f
                                    / (float) (cpuTimes[0] - lastCpuTimes[0])) * 100 + 0.5f);
                            processInfo.percent = percent;
                            // cpuTime receives the uid's memory in bytes and memory receives its
                            // CPU ticks, so the presenter's tie-break on cpuTime orders rows by
                            // memory.
                            processInfo.cpuTime = mem;
                            processInfo.systemApp = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);

                            try {
                                // If the label lookup throws, the row is skipped but the uid's
                                // memAll entry stays, so a later process of the same uid can still
                                // produce the row.
                                processInfo.appName = appInfo.loadLabel(context.getPackageManager()).toString();
                                processInfo.packageName = appInfo.packageName;
                                processInfo.processName = appInfo.processName;
                            } catch (Exception ex) {
                                Logger.log("getRunningProcessInfoAfterLOLLIPOP", "异常" + processInfo.appName);
                                continue;
                            }

                            processInfo.memory = cpuTime;
                            processInfo.updateTime = System.currentTimeMillis();
                            memAll.remove(processInfo.uid);

                            collectionsRunningAppProcessInfo.add(processInfo);
                            Logger.log("getRunningProcessInfoAfterLOLLIPOP", "添加集合" + index);
                        } else {
                            Logger.log("getRunningProcessInfoAfterLOLLIPOP", "不需要显示");
                        }
                    }
                }
            }
        }

        // 系统进程部分
        long appInfo = cpuAll.containsKey(Integer.valueOf(0)) ? cpuAll.get(Integer.valueOf(0)) : 0L;
        long allPss = memAll.containsKey(Integer.valueOf(0)) ? memAll.get(Integer.valueOf(0)) : 0L;

        ProcessInfo ras = new ProcessInfo();

        Logger.log("getRunningProcessInfoAfterLOLLIPOP", "显示系统");
        ras.cpuTime = allPss;
        // Uses the baseline stored under ras.uid and gives 0 when there is none or the interval
        // has zero length.
        if (lastProcessCpu.containsKey(ras.uid)) {
            long totalCpuTime = cpuTimes[0] - lastCpuTimes[0];
            if (totalCpuTime != 0L) {
                ras.percent = (int) (((appInfo - lastProcessCpu.get(ras.uid)) * 1.0f
                        / (float) (cpuTimes[0] - lastCpuTimes[0])) * 100 + 0.5f);
            } else {
                ras.percent = 0;
            }
        } else {
            ras.percent = 0;
        }

        ras.cpuTime = allPss;
        ras.systemApp = true;

        ras.appName = AppUtils2.getString(R.string.system);
        ras.packageName = ras.appName;

        Logger.log("getRunningProcessInfoAfterLOLLIPOP", "3---" + collectionsRunningAppProcessInfo.size());
        // The system row is always appended, so the returned list is never empty.
        collectionsRunningAppProcessInfo.add(ras);
        return collectionsRunningAppProcessInfo;
    }
}
