/*
 * Keeps recent HttpResults as one JSON file in the app's files directory and uploads that file.
 * appendResultToFile reads the file, parses it into an HttpResultDatas, replaces a duplicate or
 * appends with a size cap, stamps the current date and rewrites the whole file. uploadReportData
 * reads the same file and posts only its result array, with base64 device info as a parameter.
 * Failed posts retry across the upload URL list, and the file is deleted after a 200 response.
 * readFile and writeFile act only when external storage is mounted read-write; deleteFile has no
 * such check.
 */
package com.tortetix.http.report;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.report.commom.DeviceBase64;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtil {
    private static final String TAG = "gomo_http_report";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns quietly when readFile gives an empty string. Any parse failure deletes the file.
     * That includes a file whose list was empty, because the writer then omits the array key and
     * getJSONArray throws.
     */
    public static void uploadReportData() {
        String jsonContent = readFile();
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject root = new JSONObject(jsonContent);
                // Only the array is uploaded; the stored date is dropped.
                String contentJson = root.getJSONArray(ReportConstants.HTTP_RESULT_ARRAY).toString();
                Context context = HttpClient.getApplicationContext();
                if (context != null) {
                    String appInfo = DeviceBase64.base64(context);
                    sendUploadRequest(contentJson, appInfo,0);
                } else {
                    ServicesLog.d(TAG, "HttpClient.getApplicationContext()==null ， 取消上传");
                }
            } catch (Exception e) {
                ServicesLog.d(TAG, "Http日志缓存文件损坏，JSON解析错误，删除文件");
                deleteFile();
            }
        }
    }

    private static void sendUploadRequest(final String content, final String appInfo, final int retry) {
        // Rotates URLs by attempt number: with two URLs, retries 0, 1, 2, 3 use indices 0, 1, 0,
        // 1. The list must be non-empty, since size 0 makes the modulo throw ArithmeticException.
        String uploadUrl = ReportConstants.sUploadUrlLinkedList.get(retry % (ReportConstants.sUploadUrlLinkedList.size()));
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(uploadUrl)
                .addParams("device", appInfo)
                .content(content)
                .method(HttpMethod.POST)
                .build();
        AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // Only exactly 200 counts as success and removes the cache. Any other code, for
                // example 204, takes the retry path.
                if (response.getCode() == 200) {
                    deleteFile();
                    ServicesLog.d(TAG, "Http日志上传成功，删除文件");
                } else {
                    ServicesLog.d(TAG, "Http日志未上传成功,状态码：" + response.getCode() + ",当前失败重传次数:" + retry);
                    // Retries while retry is below MAX_RETRY_TIME, so there are up to
                    // MAX_RETRY_TIME + 1 attempts in all. With a limit of 2, attempts run at retry
                    // 0, 1 and 2.
                    if (retry < ReportConstants.MAX_RETRY_TIME) {
                        sendUploadRequest(content, appInfo, retry + 1);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                ServicesLog.d(TAG, "Http日志未上传成功,当前失败重传次数:" + retry + "," + e.getMessage());
                if (retry < ReportConstants.MAX_RETRY_TIME) {
                    sendUploadRequest(content, appInfo, retry + 1);
                }
                e.printStackTrace();
            }
        });
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }

    public static void appendResultToFile(HttpResult httpResult) {
        ServicesLog.d(TAG, "往Http日志缓存文件中添加新的HttpResult");
        String fileContent = readFile();
        // An empty string covers a missing file, an empty file, no context, or storage not
        // writable. A fresh list holding just this result is written.
        if (TextUtils.isEmpty(fileContent)) {
            LinkedList<HttpResult> httpResultLinkedList = new LinkedList<>();
            httpResultLinkedList.add(httpResult);
            HttpResultDatas httpResultDatas = new HttpResultDatas(new Date(), httpResultLinkedList);
            String newContent = "";
            try {
                newContent = parseHttpResultDatasToJson(httpResultDatas).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(newContent)) {
                writeFile(newContent);
            }
        } else {
            HttpResultDatas httpResultDatas = null;
            try {
                // On a parse failure httpResultDatas stays null, and the new result is dropped
                // without touching the file.
                httpResultDatas = parseHttpResultDatasFromJson(fileContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (httpResultDatas != null) {
                LinkedList<HttpResult> httpResultLinkedList = httpResultDatas.getHttpResults();
                ServicesLog.d(TAG, "当前Http日志缓存HttpResult数量:" + httpResultLinkedList.size());
                boolean isDuplications = false;
                int duplicationsIndex = -1;
                // The loop does not break, so if several entries match, the last matching index is
                // the one replaced.
                for (int i = 0; i < httpResultLinkedList.size(); i++) {
                    if (httpResultLinkedList.get(i).equals(httpResult)) {
                        isDuplications = true;
                        duplicationsIndex = i;
                        ServicesLog.d(TAG, "与Http日志缓存文件中的HttpResult重复,替换序号:" + i);
                    }
                }
                if (!isDuplications) {
                    // When the list is full, the oldest entry at the front is removed before
                    // appending, so the size never grows past MAX_NUM_OF_HTTPRESULT_SAVED.
                    if (httpResultLinkedList.size() >= ReportConstants.MAX_NUM_OF_HTTPRESULT_SAVED) {
                        httpResultLinkedList.removeFirst();
                    }
                    httpResultLinkedList.add(httpResult);
                } else {
                    // A duplicate keeps its old position instead of moving to the end.
                    httpResultLinkedList.set(duplicationsIndex, httpResult);
                }
                // The date is refreshed on every append, not only when the file is created.
                httpResultDatas.setDate(new Date());
                httpResultDatas.setHttpResults(httpResultLinkedList);
                String newContent = "";
                try {
                    newContent = parseHttpResultDatasToJson(httpResultDatas).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(newContent)) {
                    writeFile(newContent);
                }
            }
        }
    }

    /**
     * Returns "" when storage is not ready, there is no context, or the file does not exist,
     * because FileNotFoundException is swallowed. Lines are joined without separators, which JSON
     * text tolerates.
     */
    private static String readFile() {
        ServicesLog.d(TAG, "开始读取Http日志缓文件");
        String jsonStr = "";
        if (canReadWrite()) {
            File file = openFile();
            if (file == null) {
                return jsonStr;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader br;
            String line;
            try {
                if (file != null) {
                    br = new BufferedReader(new FileReader(file));
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    ServicesLog.d(TAG, "读取Http日志缓存文件成功,文件内容：" + sb);
                }
            } catch (java.io.FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
            jsonStr = sb.toString();
        }
        return jsonStr;
    }

    /**
     * PrintWriter(File) creates or truncates the file, so each call replaces the whole cache.
     * Returns true once content is printed.
     */
    private static boolean writeFile(String content) {
        ServicesLog.d(TAG, "开始写入Http日志缓存文件");
        boolean isWriteSuccess = false;
        if (canReadWrite()) {
            try {
                File file = openFile();
                if (file == null) {
                    return isWriteSuccess;
                }
                PrintWriter pw = new PrintWriter(file);
                pw.print(content);
                isWriteSuccess = true;
                pw.close();
                ServicesLog.d(TAG, "写入Http日志缓存文件成功，文件内容：" + content);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isWriteSuccess;
    }

    private static void deleteFile() {
        ServicesLog.d(TAG, "开始删除Http日志缓存文件");
        File file = openFile();
        if (file == null) {
            return;
        }
        file.delete();
        ServicesLog.d(TAG, "删除Http日志缓存文件成功");
    }

    /**
     * Returns null only when there is no application context. The File is built without touching
     * disk, so it may not exist yet.
     */
    private static File openFile() {
        File file = null;
        try {
            Context context = HttpClient.getApplicationContext();
            if (context != null) {
                file = new File(context.getFilesDir(), ReportConstants.FILE_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * True only for MEDIA_MOUNTED. MEDIA_MOUNTED_READ_ONLY and every other state give false.
     */
    private static boolean canReadWrite() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
            return false;
        }
        return true;
    }

    /**
     * The date and the result array are required, and a missing one throws JSONException. An
     * unparseable date falls back to the current time rather than failing.
     */
    private static HttpResultDatas parseHttpResultDatasFromJson(String jsonString) throws JSONException {
        JSONObject datasJson = new JSONObject(jsonString);
        String dateString = datasJson.getString(ReportConstants.DATE);
        // A new formatter is made per call, since SimpleDateFormat instances are not thread-safe
        // to share.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            date = new Date();
            e.printStackTrace();
        }
        LinkedList<HttpResult> httpResultLinkedList = new LinkedList<>();
        JSONArray httpResultJsonArray = datasJson.getJSONArray(ReportConstants.HTTP_RESULT_ARRAY);
        for (int i = 0; i < httpResultJsonArray.length(); i++) {
            HttpResult httpResult = parseHttpResultFromJson(httpResultJsonArray.getJSONObject(i));
            if (httpResult != null) {
                httpResultLinkedList.add(httpResult);
            }
        }
        return new HttpResultDatas(date, httpResultLinkedList);
    }

    /**
     * The result array key is written only when the list is non-null and non-empty.
     */
    private static JSONObject parseHttpResultDatasToJson(HttpResultDatas httpResultDatas) throws JSONException {
        JSONObject datasJson = new JSONObject();
        Date date = httpResultDatas.getDate();
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        datasJson.put(ReportConstants.DATE, formatter.format(date));
        if (httpResultDatas.getHttpResults() != null && httpResultDatas.getHttpResults().size() > 0) {
            JSONArray resultsJsonArray = new JSONArray();
            for (HttpResult httpResult : httpResultDatas.getHttpResults()) {
                resultsJsonArray.put(parseHttpResultToJson(httpResult));
            }
            datasJson.put(ReportConstants.HTTP_RESULT_ARRAY, resultsJsonArray);
        }
        return datasJson;
    }

    /**
     * Status, method, uri and response time are required: getInt and getString throw, failing the
     * whole file parse. The other fields default through optInt to 0 and through optString to "".
     */
    private static HttpResult parseHttpResultFromJson(JSONObject jsonObject) throws JSONException {
        HttpResult httpResult = null;
        if (jsonObject != null) {
            httpResult = new HttpResult();
            httpResult.setStatus(jsonObject.getInt(ReportConstants.STATUS));
            httpResult.setRequestMethod(jsonObject.getString(ReportConstants.METHOD));
            httpResult.setRequestUri(jsonObject.getString(ReportConstants.URI));
            httpResult.setResponseTime(jsonObject.getInt(ReportConstants.RESPONSE_TIME));
            httpResult.setResponseStatusCode(jsonObject.optInt(ReportConstants.STATUS_CODE));
            httpResult.setRequestException(jsonObject.optString(ReportConstants.EXCEPTION));
            // Stored in kilobytes, so it is scaled back: a stored 2 becomes 2048 bytes.
            httpResult.setResponseBodySize(jsonObject.optInt(ReportConstants.RESPONSE_BODY_SIZE) * 1024);
            httpResult.setResponseBody(jsonObject.optString(ReportConstants.RESPONSE_BODY));
            httpResult.setResolveIp(jsonObject.optString(ReportConstants.RESOLVE_IP));
        }
        return httpResult;
    }

    /**
     * Optional fields are written only when non-empty or non-zero, which matches the optInt and
     * optString defaults used on reading.
     */
    private static JSONObject parseHttpResultToJson(HttpResult httpResult) throws JSONException {
        JSONObject httpResultJson = new JSONObject();
        httpResultJson.put(ReportConstants.STATUS, httpResult.getStatus());
        httpResultJson.put(ReportConstants.METHOD, httpResult.getRequestMethod());
        httpResultJson.put(ReportConstants.URI, httpResult.getRequestUri());
        httpResultJson.put(ReportConstants.RESPONSE_TIME, httpResult.getResponseTime());
        String resolveIp = httpResult.getResolveIp();
        if (!TextUtils.isEmpty(resolveIp)) {
            httpResultJson.put(ReportConstants.RESOLVE_IP, resolveIp);
        }
        String exception = httpResult.getRequestException();
        if (!TextUtils.isEmpty(exception)) {
            httpResultJson.put(ReportConstants.EXCEPTION, exception);
        }
        int statusCode = httpResult.getResponseStatusCode();
        if (statusCode != 0) {
            httpResultJson.put(ReportConstants.STATUS_CODE, statusCode);
        }
        int bodySize = httpResult.getResponseBodySize();
        if (bodySize != 0) {
            // Integer division, so 3000 bytes is stored as 2 and a body under 1024 bytes as 0.
            httpResultJson.put(ReportConstants.RESPONSE_BODY_SIZE, bodySize / 1024);
            // The body is kept only for non-negative sizes whose whole-kilobyte count is within
            // MAX_BODY_SIZE. A size of -1 still writes 0 for the size field (-1/1024 is 0 in Java)
            // but writes no body.
            if (bodySize >= 0 && bodySize / 1024 <= ReportConstants.MAX_BODY_SIZE &&
                    !TextUtils.isEmpty(httpResult.getResponseBody())) {
                httpResultJson.put(ReportConstants.RESPONSE_BODY, httpResult.getResponseBody());
            }
        }
        return httpResultJson;
    }
}
