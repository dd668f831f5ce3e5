/*
 * Holds the result of resolving one host: its name, record type, an absolute expiry time and the
 * IP addresses found. It is built from the first matching answer record and extended as further
 * records are appended.
 */
package com.tortetix.http.dns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * DomainInfo
 * <p/>
 */
public class DomainInfo {

    /**
     * 需要进行映射的域名
     */
    private String host;

    /**
     * A类型为1、 aaaa类型为28
     */
    private int type;

    /**
     * 过期时间
     */
    private long mExpiresin;

    /**
     * 服务器ip
     */
    private List<String> ips;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Epoch milliseconds; DNSUtils treats the entry as stale once the current time exceeds this
     * value.
     */
    public long getExpiresin() {
        return mExpiresin;
    }

    public void setExpiresin(long expiresin) {
        mExpiresin = expiresin;
    }

    /**
     * Returns the live list, so additions through setIp are seen by every holder of it.
     */
    public List<String> getIps() {
        return ips;
    }

    /**
     * Creates the list lazily when the constructor was given null, then appends; repeated
     * addresses are kept.
     */
    public void setIp(String ip) {
        if (ips == null) {
            ips = new ArrayList<>();
        }
        ips.add(ip);
    }

    public DomainInfo(String host, int type, long expiresin, List<String> ips) {
        this.host = host;
        this.type = type;
        mExpiresin = expiresin;
        this.ips = ips;
    }

    @Override
    public String toString() {
        return "DomainInfo{" +
                "host='" + host + '\'' +
                ", type=" + type +
                ", mExpiresin=" + mExpiresin +
                ", ips='" + ips + '\'' +
                '}';
    }

    public static DomainInfo parser(JSONObject obj) {
        String host = obj.optString("name");
        int type = obj.optInt("type");
        long mExpiresin = obj.optLong("TTL");
        String ip = obj.optString("data");
        List<String> ips = new ArrayList<>();
        ips.add(ip);
        // Expiry is set to one hour (3,600,000 ms) after parsing, so DNSUtils reuses the entry for
        // an hour after the lookup unless it is evicted.
        return new DomainInfo(host, type, System.currentTimeMillis() + 1000 * 60 * 60, ips);
    }
}
