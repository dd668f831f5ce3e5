/*
 * A singleton that turns each finished request into an HttpResult, adds it to the cache file
 * through ReportUtil and schedules one delayed upload. Reporting stops early when disabled, when
 * the request is null, before the client has a context, or for requests to an upload URL, so
 * uploads never report themselves. A volatile flag keeps at most one upload task pending; the
 * timer task clears it after uploadReportData returns.
 */
package com.tortetix.http.report;

import android.support.annotation.Nullable;

import com.tortetix.http.HttpClient;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.dns.DNSUtils;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * http 请求各个节点信息汇报
 */
public class Reporter {
    private static final String TAG = "gomo_report";
    private static final int STATUS_FAIL = 0;
    private static final int STATUS_SUCCESS = 1;
    /**
     * True from scheduling until the task's upload call returns. Reports arriving meanwhile only
     * append to the file.
     */
    private volatile boolean mIsListening = false;
    private TimerTask mListenTask = null;
    private Timer mTimer = new Timer();

    private static volatile Reporter sInstance = null;
    private static volatile boolean sIsReportEnable = true;

    private Reporter() {
    }

    public static Reporter getInstance() {
        if (sInstance == null) {
            synchronized (Reporter.class) {
                if (sInstance == null) {
                    sInstance = new Reporter();
                }
            }
        }
        return sInstance;
    }

    /**
     * 是否启用上传Http返回数据
     */
    public static void enableReport(boolean enable) {
        sIsReportEnable = enable;
    }

    /**
     * http上报
     */
    public void report(Request request, @Nullable Response response,long responseTime,@Nullable Exception e) {
        if (!sIsReportEnable) {
            return;
        }
        if (request==null) {
            return;
        }
        if (HttpClient.getApplicationContext()==null) {
            ServicesLog.d(TAG, "HttpClient未初始化，取消Http日志上报功能");
            return;
        }
        String requestUrl = request.getUrl();
        for(String url : ReportConstants.sUploadUrlLinkedList){
            // This is a substring match, so any request URL that contains an upload URL is
            // skipped.
            if(requestUrl.contains(url)){
                return;
            }
        }
        final HttpResult httpResult = buildHttpResult(request,response,responseTime,e);
        ReportUtil.appendResultToFile(httpResult);

        // The first report after an upload schedules a task that runs after UPLOAD_TIME_INTERVAL
        // milliseconds.
        if (!mIsListening) {
            mIsListening = true;
            mListenTask = new TimerTask() {
                @Override
                public void run() {
                    ServicesLog.d(TAG, "计时结束，开始上报Http日志");
                    // Takes the same lock that getInstance uses while it uploads and clears the
                    // flag.
                    synchronized (Reporter.class) {
                        ReportUtil.uploadReportData();
                        mIsListening = false;
                    }
                }
            };
            try {
                // A scheduling failure is only logged.
                mTimer.schedule(mListenTask, ReportConstants.UPLOAD_TIME_INTERVAL);
            } catch (Exception e1) {
                ServicesLog.e(e1.getMessage());
            }

        }

    }

    private HttpResult buildHttpResult(Request request, @Nullable Response response,long responseTime,@Nullable Exception e) {
        // 处理http的结果
        HttpResult result = new HttpResult();
        result.setRequestMethod(String.valueOf(request.getMethod()));
        // 过滤掉query
        String url = request.getUrl();
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        result.setResponseTime((int)responseTime);
        if (response!=null) {
            result.setStatus(STATUS_SUCCESS);
            result.setResponseStatusCode(response.getCode());
            result.setResponseBodySize(response.getContentLength());
            // A non-200 response keeps the full URL with its query, so its duplicate key in
            // HttpResult differs from the stripped form.
            if (response.getCode()!=200) {
                url = request.getUrl();
            }
            // Length is counted in characters, so the body is kept when length/1024 is within
            // MAX_BODY_SIZE.
            if (response.getBody().length()/(1024)<=ReportConstants.MAX_BODY_SIZE){
                result.setResponseBody(response.getBody());
            }
        }else{
            result.setStatus(STATUS_FAIL);
        }

        // 计算出dns使用的域名，计算出优选IP
        String domain = request.getHeaders().get("host");
        if (DNSUtils.getDomainInfo(domain) != null) {
            try {
                URL resolveUrl = new URL(url);
                String resolveIp = resolveUrl.getHost();
                url = url.replace(resolveIp, domain);
                result.setResolveIp(resolveIp);
            } catch (MalformedURLException mue) {
            }

        }
        result.setRequestUri(url);
        // An exception forces the fail status even when a response was passed.
        if (e!=null) {
            result.setStatus(STATUS_FAIL);
            result.setRequestException(e.getClass().getSimpleName());
        } 
        return result;
    }


}
