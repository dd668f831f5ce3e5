/*
 * Groups a process name with its user id and process id.
 */
package com.jb.networkprotector.function.processinfo;

public class ProcessIdentity {
    String processName;
    int uid;
    int processId;
}
