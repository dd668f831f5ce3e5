package com.tortetix.http.report;

import java.util.Date;
import java.util.LinkedList;

/** The cached HTTP results and the date they were last written. */
public class HttpResultDatas {

    private Date mDate;
    private LinkedList<HttpResult> mHttpResults;

    /**
     * Holds the list and date given, not copies, so changes made through the getters show in this
     * object.
     */
    public HttpResultDatas(Date date, LinkedList<HttpResult> httpResults) {
        mDate = date;
        mHttpResults = httpResults;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public LinkedList<HttpResult> getHttpResults() {
        return mHttpResults;
    }

    public void setHttpResults(LinkedList<HttpResult> httpResults) {
        mHttpResults = httpResults;
    }
}
