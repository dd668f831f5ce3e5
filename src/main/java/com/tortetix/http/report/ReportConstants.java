/*
 * Shared constants for HTTP result reporting: string keys naming record fields, numeric limits,
 * and a list of upload URLs filled from system properties when the class loads.
 */
package com.tortetix.http.report;

import java.util.LinkedList;

public class ReportConstants {
    public static final String FILE_NAME = "HttpData";
    public static final String DATE = "date";
    public static final String HTTP_RESULT_ARRAY = "http_result_array";
    public static final String URI = "uri";
    public static final String RESPONSE_TIME = "response_time";
    public static final String RESOLVE_IP = "resolve_ip";
    public static final String METHOD = "method";
    public static final String EXCEPTION = "exception";
    public static final String RESPONSE_BODY_SIZE = "response_body_size";
    public static final String RESPONSE_BODY = "response_body";
    public static final String STATUS = "status";
    public static final String STATUS_CODE = "status_code";

    public static final int MAX_NUM_OF_HTTPRESULT_SAVED = 10;
    public static final int MAX_RETRY_TIME = 1;
    public static final int MAX_BODY_SIZE = 2;
    /**
     * Evaluates to 300000, which is five minutes if read as milliseconds.
     */
    public static final int UPLOAD_TIME_INTERVAL = 1000 * 60 * 5;
    /**
     * Public, static and mutable, so any code can change the entries after class initialization.
     */
    public static LinkedList<String> sUploadUrlLinkedList = new LinkedList<>();

    static {
        // Each entry uses its system property when it is set and the given default otherwise; the
        // first property's URL is added first.
        sUploadUrlLinkedList.add(System.getProperty("tortetix.report.url.1", "https://203.0.113.20/http/monitor"));
        sUploadUrlLinkedList.add(System.getProperty("tortetix.report.url.2", "https://203.0.113.216/http/monitor"));
    }
}
