/*
 * Declares the callbacks the process screen implements, and a provider that returns a ScanResult2
 * snapshot.
 */
package com.jb.networkprotector.function.processinfo;

import java.util.List;

public class ProcessInfoContract {
    interface ProcessInfoView {
        void showProcessList(List<ProcessInfo> processes);

        void showCpuProgress(int progress);

        void showMemoryProgress(int progress);

        void restoreLastScan(List<ProcessInfo> list);

        void showDetailDialog(ProcessInfo info);

    }

    interface ScanResultProvider {
        ScanResult2 getScanResult();
    }
}
