package com.jb.networkprotector.util.processes.models;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A process read from /proc: its pid and the name in /proc/[pid]/cmdline (or comm).
 */
public class AndroidProcess {
    public final int pid;
    public final String name;

    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        // cmdline separates arguments with NUL. Turning them into spaces and cutting at the first
        // space leaves the program name.
        String cmdline = read("cmdline").replace('\0', ' ').trim();
        int space = cmdline.indexOf(' ');
        // Kernel threads have an empty cmdline, so the short name in comm is used for them.
        this.name = cmdline.isEmpty() ? read("comm").trim() : (space > 0 ? cmdline.substring(0, space) : cmdline);
    }

    /** Parses /proc/[pid]/status. */
    public Status status() throws IOException {
        return new Status(read("status"));
    }

    protected String read(String file) throws IOException {
        StringBuilder text = new StringBuilder();
        // Throws FileNotFoundException once the process is gone, since /proc/[pid] then no longer
        // exists.
        BufferedReader reader = new BufferedReader(new FileReader(new File("/proc/" + pid, file)));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with \n and no trailing newline.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    /** The fields of /proc/[pid]/status that callers read. */
    public static class Status {
        private final String content;

        Status(String content) {
            this.content = content;
        }

        /** The real uid from the "Uid:" line, or -1 when the line is missing. */
        public int getUid() {
            for (String line : content.split("\n")) {
                if (line.startsWith("Uid:")) {
                    // The Uid line lists the real, effective, saved and filesystem uids; the first
                    // is the real one. A non-numeric value throws NumberFormatException.
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
            return -1;
        }
    }
}
