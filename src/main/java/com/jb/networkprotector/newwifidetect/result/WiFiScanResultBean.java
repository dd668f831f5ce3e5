/*
 * A Parcelable record of one Wi-Fi scan result: scanned and warned flags, visible and enabled
 * flags that default to true, a timestamp and a summary. writeToParcel and the Parcel constructor
 * must keep the same order (four bytes, a long, then a string), because the reader takes values
 * strictly in sequence.
 */
package com.jb.networkprotector.newwifidetect.result;

import android.os.Parcel;
import android.os.Parcelable;

public class WiFiScanResultBean implements Parcelable {
    private boolean scanned;
    private boolean warned;
    private boolean visible = true;
    private boolean enabled = true;
    private long timestamp;
    private String summary;

    public WiFiScanResultBean() {
    }

    protected WiFiScanResultBean(Parcel parcel) {
        // Any non-zero byte reads back as true, matching the 1/0 bytes written in writeToParcel.
        scanned = parcel.readByte() != 0;
        warned = parcel.readByte() != 0;
        visible = parcel.readByte() != 0;
        enabled = parcel.readByte() != 0;
        timestamp = parcel.readLong();
        summary = parcel.readString();
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setWarned(boolean flag) {
        warned = flag;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public long getTimestamp() {
        // Negative timestamps are reported as 0; for example, -5 returns 0, while 1500 returns
        // 1500.
        return timestamp > 0 ? timestamp : 0;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each boolean is written as one byte, 1 or 0, in the order the constructor reads them.
        out.writeByte((byte) (scanned ? 1 : 0));
        out.writeByte((byte) (warned ? 1 : 0));
        out.writeByte((byte) (visible ? 1 : 0));
        out.writeByte((byte) (enabled ? 1 : 0));
        out.writeLong(timestamp);
        out.writeString(summary);
    }

    /**
     * createFromParcel and newArray delegate to typed helpers, so the objects they return are
     * WiFiScanResultBean instances despite the raw Creator type.
     */
    public static final Creator<WiFiScanResultBean> CREATOR = new Creator() {
        public WiFiScanResultBean readBean(Parcel in) {
            return new WiFiScanResultBean(in);
        }

        public WiFiScanResultBean[] newBeanArray(int size) {
            return new WiFiScanResultBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newBeanArray(size);
        }
    };
}
