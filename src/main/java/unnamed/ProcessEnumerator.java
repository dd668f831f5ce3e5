package unnamed;

import android.os.Process;

import com.jb.networkprotector.util.processes.models.AndroidAppProcess;
import com.jb.networkprotector.util.processes.models.AndroidProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the processes visible under /proc.
 */
public class ProcessEnumerator {

    public static List<AndroidProcess> listProcesses() {
        List<AndroidProcess> processes = new ArrayList<>();
        for (int pid : pids()) {
            try {
                // A process that ends or cannot be read between listing and reading is skipped.
                processes.add(new AndroidProcess(pid));
            } catch (Exception e) {
                // the process ended or is not readable
            }
        }
        return processes;
    }

    /** Processes with an app uid whose name looks like a package name. */
    public static List<AndroidAppProcess> listAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        for (int pid : pids()) {
            try {
                AndroidAppProcess process = new AndroidAppProcess(pid);
                // App uids only. The name needs at least one dot: "com.example.app:remote"
                // matches, "system_server" does not.
                if (process.uid >= Process.FIRST_APPLICATION_UID && process.uid <= Process.LAST_APPLICATION_UID
                        && process.name.matches("^([\\p{L}_$][\\p{L}\\p{N}_$]*\\.)+[\\p{L}_$][\\p{L}\\p{N}_$]*(:.+)?$")) {
                    processes.add(process);
                }
            } catch (Exception e) {
                // the process ended or is not readable
            }
        }
        return processes;
    }

    private static List<Integer> pids() {
        List<Integer> pids = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files != null) {
            for (File file : files) {
                // Only directories named by digits alone are process ids; entries such as "self"
                // or "net" are skipped.
                if (file.isDirectory() && file.getName().matches("\\d+")) {
                    pids.add(Integer.parseInt(file.getName()));
                }
            }
        }
        return pids;
    }
}
