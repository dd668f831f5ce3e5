/*
 * A background thread that reads a process stream line by line until end of stream. It appends
 * each line to an optional list and passes it to an optional listener, then closes the reader.
 * Read errors end the loop quietly.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StreamGobbler extends Thread {

  private String tag = null;

  private BufferedReader reader = null;

  private List<String> output = null;

  private LineListener listener = null;

  public interface LineListener {
    abstract void onLine(String line);
  }

  public StreamGobbler(String shell, InputStream inputStream, List<String> dst) {
    tag = shell;
    reader = new BufferedReader(new InputStreamReader(inputStream));
    output = dst;
  }

  @Override
  public void run() {
    try {
      String line = null;
      while ((line = reader.readLine()) != null) {
        // A null output or listener just skips that destination.
        if (output != null) {
          output.add(line);
        }
        if (listener != null) {
          listener.onLine(line);
        }
      }
    } catch (IOException e) {
    }
    try {
      reader.close();
    } catch (IOException e) {
    }
  }
}
