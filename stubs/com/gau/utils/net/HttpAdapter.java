// Stand-in for the maker's HTTP kit: runs queued requests over HttpURLConnection on a small pool (higher priority first) and calls each listener back.
package com.gau.utils.net;

import android.content.Context;

import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpAdapter {

    public static final int REASON_TIMEOUT = 1;
    public static final int REASON_IO = 2;
    public static final int REASON_OPERATE = 3;

    private final ThreadPoolExecutor mExecutor;

    public HttpAdapter(Context context) {
        mExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new Comparator<Runnable>() {
                    @Override
                    public int compare(Runnable a, Runnable b) {
                        return ((Task) b).request.getRequestPriority() - ((Task) a).request.getRequestPriority();
                    }
                }));
    }

    public void setMaxConnectThreadNum(int num) {
        if (num > mExecutor.getMaximumPoolSize()) {
            mExecutor.setMaximumPoolSize(num);
            mExecutor.setCorePoolSize(num);
        } else {
            mExecutor.setCorePoolSize(num);
            mExecutor.setMaximumPoolSize(num);
        }
    }

    public void addTask(THttpRequest request) {
        mExecutor.execute(new Task(request));
    }

    private static final class Task implements Runnable {
        final THttpRequest request;

        Task(THttpRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            IConnectListener listener = request.getListener();
            if (listener != null) {
                listener.onStart(request);
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) request.getUrl().toURL().openConnection();
                connection.setConnectTimeout(request.getTimeoutValue());
                connection.setReadTimeout(request.getTimeoutValue());
                for (Header header : request.getHeader()) {
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
                byte[] postData = request.getPostData();
                if (request.getProtocol() == THttpRequest.PROTOCOL_POST || postData != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(postData != null ? postData : new byte[0]);
                    out.close();
                }
                int code = connection.getResponseCode();
                boolean ok = code >= 200 && code < 300;
                byte[] body = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
                if (listener == null) {
                    return;
                }
                if (!ok) {
                    BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
                            connection.getResponseMessage());
                    response.setEntity(new ByteArrayEntity(body));
                    listener.onException(request, response, code);
                    return;
                }
                final Object result;
                try {
                    result = request.getOperator() != null ? request.getOperator().operate(body) : body;
                } catch (Exception e) {
                    listener.onException(request, REASON_OPERATE);
                    return;
                }
                listener.onFinish(request, new IResponse() {
                    @Override
                    public Object getResponse() {
                        return result;
                    }
                });
            } catch (SocketTimeoutException e) {
                if (listener != null) {
                    listener.onException(request, REASON_TIMEOUT);
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onException(request, REASON_IO);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in == null) {
                return out.toByteArray();
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return out.toByteArray();
        }
    }
}
