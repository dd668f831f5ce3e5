/*
 * Rewrites the URLs of registered hosts to point at an IP address resolved through a
 * DNS-over-HTTPS JSON endpoint. Hosts are registered with cache() and can be resolved ahead of
 * time on DnsExecutor. changerURL() reads the in-memory cache and, on a miss or expiry, resolves
 * synchronously on the calling thread. Lookups per host are throttled to one every five minutes
 * through a shared timestamp map, and entries can be evicted per host after network failures.
 */
package com.tortetix.http.dns;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.tortetix.http.Http;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.request.Request;
import com.tortetix.http.request.RequestCall;
import com.tortetix.http.response.Response;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS解析工具类
 * <p/>
 */
public class DNSUtils {

    private static final String TAG = "gomo_dns";

    public static final String HTTP_PROTOCOL = "http";
    public static final String HTTPS_PROTOCOL = "https";

    private static final String HOST = "https://dns.google.com";
    private static final String PATH = "/resolve";

    /**
     * 需要进行DNS解析的host
     */
    private static List<String> sHosts = new CopyOnWriteArrayList<>();

    /**
     * domain缓存
     */
    private static Map<String, DomainInfo> sDomainInfos = Collections.synchronizedMap(new HashMap<String, DomainInfo>());
    /**
     * Per host, the earliest epoch-millisecond time at which hostParserSyn may query again. It is
     * set before each query, so a failed lookup also blocks retries for the full five minutes.
     */
    private static Map<String, Long> sHostsQuest = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * cache opt host
     *
     * @param hosts cache specific host
     */
    public static void cache(boolean preload, String... hosts) {
        // Hosts already registered are not added again; the list is copy-on-write, so preLoad can
        // iterate it while more hosts are added.
        for (String host : hosts) {
            if (!sHosts.contains(host)) {
                sHosts.add(host);
            }
        }
        // Preloading is queued on DnsExecutor, so this method returns without waiting for any
        // lookup.
        if(preload){
            preLoad();
        }
    }

    /**
     * 进行host解析
     *
     * @param host     需要进行解析的host
     * @param callback 请求的回调
     */
    public static void hostParser(String host, final HostParserCallback callback) {
        // A substring test against the resolver URL: the resolver's own host, or any other text
        // found in that URL, is skipped without calling back, so the resolver is never resolved
        // through itself.
        if (HOST.contains(host)) {
            return;
        }
        Request request = Http.get().url(HOST)
                .path(PATH)
                .retrynum(0)
                .connecttime(5 * 1000)
                .readtime(5 * 1000)
                .addParams("name", host)
                .build();
        RequestCall call = new RequestCall(request);
        // Results from this path go only to the callback; they are not stored in sDomainInfos.
        call.execute(new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // A response with an unsuccessful status invokes neither onSuccess nor onFail.
                if (response.isSuccessful()) {
                    String json = response.getBody();
                    DomainInfo domainInfo = parserJson(json);
                    if (callback != null) {
                        if (domainInfo != null) {
                            callback.onSuccess(domainInfo);
                        } else {
                            callback.onFail(new JSONException("parser error"));
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    @WorkerThread
    private static DomainInfo hostParserSyn(String host) {
        DomainInfo domainInfo = null;
        if (HOST.contains(host)) {
            return null;
        }
        // The check and the update share one lock, so two threads cannot both pass the throttle
        // for the same host. Example: a query at time T stores T + 300000, and every call before
        // that time returns null.
        synchronized (sHostsQuest) {
            Long questTime = sHostsQuest.get(host);
            if (questTime != null && questTime > System.currentTimeMillis()) {
                return null;
            }
            sHostsQuest.put(host, System.currentTimeMillis() + 1000 * 60 * 5);
        }
        Request request = Http.get().url(HOST)
                .path(PATH)
                .retrynum(0)
                .connecttime(5 * 1000)
                .readtime(5 * 1000)
                .addParams("name", host)
                .build();
        try {
            // Runs on the calling thread; an IOException is swallowed and yields null, leaving the
            // cache unchanged.
            Response response = request.execute();
            if (response.isSuccessful()) {
                String json = response.getBody();
                domainInfo = parserJson(json);
                if (domainInfo != null) {
                    sDomainInfos.put(host, domainInfo);
                }
            }
        } catch (IOException e) {
        }
        return domainInfo;
    }

    @WorkerThread
    public static String changerURL(URL url) {
        String host = url.getHost();
        String protocol = url.getProtocol();
        // Only hosts added through cache() are rewritten; all others come back as the original URL
        // string.
        if (!sHosts.contains(host)) {
            return url.toString();
        }
        ServicesLog.d(TAG, "host = " + host);
        DomainInfo domainInfo = sDomainInfos.get(host);
        // Expiry is an absolute epoch-millisecond time, so an entry is reused until the clock
        // passes it.
        if (domainInfo == null || domainInfo.getExpiresin() < System.currentTimeMillis()) {
            domainInfo = hostParserSyn(host);
        }
        // Also reached while the per-host throttle is active, for example right after a failed
        // lookup or an eviction, in which case the original host name is kept.
        if (domainInfo == null) {
            return url.toString();
        }
        String path = url.getPath();
        String query = url.getQuery();
        StringBuffer sb = new StringBuffer();
        List<String> ips = domainInfo.getIps();
        Random random = new Random();
        // Each call picks uniformly among the resolved addresses; the list is never empty here
        // because DomainInfo.parser seeds it with one.
        int index = random.nextInt(ips.size());
        sb.append(protocol).append("://")
                .append(ips.get(index)).append(path);
        if (!TextUtils.isEmpty(query)) {
            sb.append("?").append(query);
        }
        return sb.toString();
    }

    /**
     * 预加载
     */
    private static void preLoad() {
        DnsExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Hosts are resolved one after another within this single task, each subject to
                // the five-minute throttle.
                for (String host:sHosts) {
                    hostParserSyn(host);
                }
            }
        });
    }

    /**
     * 解析json
     *
     * @param json json串
     * @return domainInfo
     */
    private static DomainInfo parserJson(String json) {
        DomainInfo domainInfo = null;
        try {
            JSONArray answer = new JSONObject(json).optJSONArray("Answer");
            // responses without an answer section (e.g. unknown domain) yield no info
            int count = answer != null ? answer.length() : 0;
            for (int i = 0; i < count; i++) {
                JSONObject answerIndexObj = answer.getJSONObject(i);
                int type = answerIndexObj.optInt("type");
                // Only type 1 (A, IPv4) records are kept. Example: an Answer holding a CNAME (type
                // 5) and then two A records yields one DomainInfo built from the first A record,
                // with the second A record's address appended, giving two IPs.
                if (type == 1) {
                    if (domainInfo == null) {
                        domainInfo = DomainInfo.parser(answerIndexObj);
                    } else {
                        domainInfo.setIp(answerIndexObj.optString("data"));
                    }
                }
            }
        } catch (JSONException e) {
            ServicesLog.d(TAG, "16842792解析失败：" + e);
        }

        if (domainInfo != null) {
            ServicesLog.d(TAG, domainInfo.toString());
        }
        // Null when the JSON is malformed or holds no A records; both callers treat that as a
        // failed lookup.
        return domainInfo;
    }

    /**
     * 获取解析后的DomainInfo
     *
     * @param host 需要获取ip的域名
     * @return DomainInfo
     */
    public static DomainInfo getDomainInfo(String host) {
        // Returns the entry as stored, possibly already expired, and never triggers a lookup.
        return sDomainInfos.get(host);
    }

    public static void clearCache(String host) {
        // Removes only the cached entry, not the throttle timestamp, so within five minutes of the
        // last query changerURL falls back to the original URL.
        sDomainInfos.remove(host);
    }

    public static void clearCache() {
        sDomainInfos.clear();
    }
}
