/*
 * Serializable row of the process list, adding labels and usage figures to ProcessIdentity;
 * getPercent clamps the stored percent into 0 to 100 and writes it back.
 */
package com.jb.networkprotector.function.processinfo;

import java.io.Serializable;

/**
 * 正在运行的进程信息模型
 */
class ProcessInfo extends ProcessIdentity implements Serializable {
    int percent; // 资源占比 0-100
    boolean systemApp;
    long cpuTime, memory, updateTime;
    public String appName;
    public String packageName;
    long trafficBytes;

    int getPercent() {
        percent = percent > 0 ? percent : 0;
        percent = percent < 100 ? percent : 100;
        return percent;
    }
}
