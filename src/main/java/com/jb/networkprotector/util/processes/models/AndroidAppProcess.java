package com.jb.networkprotector.util.processes.models;

import java.io.IOException;

/**
 * A /proc process that belongs to an installed app (an app uid and a package-style name).
 */
public class AndroidAppProcess extends AndroidProcess {
    public final int uid;

    public AndroidAppProcess(int pid) throws IOException {
        super(pid);
        // Reads /proc/[pid]/status once here. If the process exits first, the read throws
        // IOException.
        uid = status().getUid();
    }

    public String getName() {
        return name;
    }

    /** The process name without its ":suffix", which is the package name. */
    public String getPackageName() {
        int colon = name.indexOf(':');
        // A name that starts with ':' or has no colon is returned whole. For example,
        // com.app:remote gives com.app.
        return colon > 0 ? name.substring(0, colon) : name;
    }
}
