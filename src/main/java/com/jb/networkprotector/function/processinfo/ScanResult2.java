/*
 * Holds one scan's CPU and memory usage with its process list.
 */
package com.jb.networkprotector.function.processinfo;

import java.util.List;

class ScanResult2 {
    float cpuUsage;
    float memoryUsage;
    List<ProcessInfo> processes;
}
