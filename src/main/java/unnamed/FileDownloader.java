/*
 * Downloads a URL in the background with OkHttp and writes the response body to a file under the
 * external storage directory. downloadFile enqueues the request, and onResponse reads the body in
 * 2048-byte chunks on OkHttp's callback thread. Every progress, success and failure report is
 * handed to TheApplication.postToMain instead of being called directly. The file goes in the
 * directory built by getDownloadDirectory from filePath and is named by getFileName(url). If
 * reading or writing throws, the file at that path is deleted before failure is reported.
 */
package unnamed;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.jb.networkprotector.TheApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private static FileDownloader instance;
    private final OkHttpClient httpClient;

    /**
     * Each method runs through TheApplication.postToMain. Progress can be reported many times,
     * once per chunk read, before the final success or failure.
     */
    public interface DownloadCallback {
        void onDownloadSuccess();

        /**
         * percent is the bytes read so far divided by the reported content length, times 100,
         * truncated to an int.
         */
        void onDownloadProgress(int percent);

        void onDownloadFailed();
    }

    /**
     * Creates the instance on the first call and reuses it after that, so every download shares
     * one OkHttpClient.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    private FileDownloader() {
        this.httpClient = new OkHttpClient();
    }

    public void downloadFile(final String url, final String filePath, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TheApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream input = null;
                FileOutputStream output = null;
                byte[] data = new byte[2048];
                // The file name is the last URL path segment.
                String directory = getDownloadDirectory(filePath);
                try {
                    // A non-2xx response becomes an IOException, so it takes the same
                    // delete-and-fail path as a stream error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = 0;
                    input = response.body().byteStream();
                    // OkHttp returns -1 here when the server sent no length. The percent at the
                    // progress step then comes out negative.
                    long max = response.body().contentLength();
                    // Opening the stream creates or truncates the target, so a file of the same
                    // name from an earlier download is overwritten.
                    output = new FileOutputStream(new File(directory, getFileName(url)));
                    while (true) {
                        int position = input.read(data);
                        if (position == -1) {
                            break;
                        }
                        output.write(data, 0, position);
                        total += position;
                        // Example: after 1024 of 4096 bytes, 1024/4096*100 gives 25. With max at
                        // -1, the same 1024 bytes give -102400.
                        final int percent = (int) ((total * 1f / max) * 100f);
                        TheApplication.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadProgress(percent);
                            }
                        });
                    }
                    // The buffered bytes are pushed out before success is reported.
                    output.flush();
                    TheApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadSuccess();
                        }
                    });
                } catch (Exception e) {
                    // The path is rebuilt from directory and url. Any file there is removed,
                    // including one that existed before this call.
                    File file = new File(directory, getFileName(url));
                    if (file.exists()) {
                        file.delete();
                    }
                    TheApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadFailed();
                        }
                    });
                } finally {
                    // Both streams are closed whether the download succeeded or not, and close
                    // errors are swallowed.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e2) {
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e3) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds externalStorage/com.jb.networkprotector/filePath. mkdirs returns false both when the
     * directory already exists and when it cannot be made, and in either case createNewFile is
     * tried on the same path. This is called before the try in onResponse, so an IOException here
     * leaves onResponse without calling onDownloadFailed.
     */
    private String getDownloadDirectory(String filePath) throws IOException {
        File directory = new File(Environment.getExternalStorageDirectory() + "/com.jb.networkprotector", filePath);
        if (!directory.mkdirs()) {
            directory.createNewFile();
        }
        return directory.getAbsolutePath();
    }

    @NonNull
    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
