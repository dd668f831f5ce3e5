/*
 * Runs a program such as sh or su, writes a list of command lines to its stdin followed by exit,
 * and collects its output lines. execCommands starts two StreamGobbler threads that read stdout
 * and stderr at the same time into one list, then waits for the process and both threads before
 * returning. ShellRunner wraps it for a single sh command. SuChecker tells whether the program is
 * su, so that a 255 exit can be reported as null.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShellExecutor {

  protected static String[] testCommands      = new String[] { "echo -BOC-",
      "id" };

  public static class ShellRunner {

    public static List<String> runShell(String command) {
      return ShellExecutor.execCommands("sh",
          new String[] { command },
          null,
          false);
    }
  }

  public static class SuChecker {

    private static String[]  suNames       = new String[] { null, null };

    private static Boolean   cachedSu      = null;

    /**
     * Strips arguments and path before comparing: "/system/xbin/su -c id" becomes "su" and
     * matches.
     */
    public static boolean isSuCommand(String command) {

      int pos = command.indexOf(' ');
      if (pos >= 0) {
        command = command.substring(0, pos);
      }

      pos = command.lastIndexOf('/');
      if (pos >= 0) {
        command = command.substring(pos + 1);
      }

      return command.equals("su");
    }
  }

  public static List<String> execCommands(String command,
                                          String[] commands,
                                          String[] env,
                                          boolean needWaitFor) {

    String key = command.toUpperCase(Locale.ENGLISH);

    // The list is synchronized because the stdout and stderr reader threads may add to it at once.
    List<String> out = Collections.synchronizedList(new ArrayList<String>());

    try {
      if (env != null) {
        // build a map of the current env so it can be overriden by new entries from the env parameter
        Map<String, String> newEnv = new HashMap<String, String>();
        newEnv.putAll(System.getenv());

        // apply the new entries, overriding existing ones
        for (String kv : env) {
          // Entries without '=' are skipped; a later entry with the same name wins.
          int pos = kv.indexOf("=");
          if (pos >= 0) {
            newEnv.put(kv.substring(0, pos), kv.substring(pos + 1));
          }
        }

        // copy to array
        int i = 0;
        env = new String[newEnv.size()];
        for (Map.Entry<String, String> entry : newEnv.entrySet()) {
          env[i++] = entry.getKey() + "=" + entry.getValue();
        }
      }

      Process shellProcess = Runtime.getRuntime().exec(command, env);
      DataOutputStream STDIN = new DataOutputStream(shellProcess.getOutputStream());
      StreamGobbler STDOUT = new StreamGobbler(key + "-",
          shellProcess.getInputStream(),
          out);
      // Stderr lines join the output only when needWaitFor is true; otherwise they are read and
      // dropped, which keeps the stderr pipe drained.
      StreamGobbler STDERR = new StreamGobbler(key + "*",
          shellProcess.getErrorStream(),
          needWaitFor ? out : null);

      STDOUT.start();
      STDERR.start();

      try {

        for (String write : commands) {
          STDIN.write((write + "\n").getBytes("UTF-8"));
          STDIN.flush();
        }

        STDIN.write("exit\n".getBytes("UTF-8"));
        STDIN.flush();

      } catch (IOException e) {
        // A broken pipe means the shell exited before all input was written; it is ignored so the
        // output is still collected, while other write errors abort the call and it returns null.
        if (!e.getMessage().contains("EPIPE")) {
          throw e;
        }
      }

      // wait for the shell to exit
      try {
        shellProcess.waitFor();
        STDIN.close();
      } catch (IOException e) {
      }

      // Joining after waitFor ensures both readers have reached end of stream, so the list holds
      // every line before it is returned.
      STDOUT.join();
      STDERR.join();
      shellProcess.destroy();

      // a su shell exiting with 255 yields null
      if (SuChecker.isSuCommand(command) && shellProcess.exitValue() == 255) {
        return null;
      }

      return out;
    } catch (IOException ex) {
    } catch (InterruptedException ex) {

    }
    // Reached when starting or writing to the process fails, or when the wait is interrupted.
    return null;
  }
}
