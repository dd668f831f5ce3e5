// Stand-in for OpenVPN for Android's ConnectionStatus: the connection levels the stand-in engine reports.
package de.blinkt.openvpn.core;

import android.os.Parcel;
import android.os.Parcelable;

public enum ConnectionStatus implements Parcelable {
    LEVEL_START,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTED,
    LEVEL_NONETWORK,
    LEVEL_NOTCONNECTED,
    LEVEL_AUTH_FAILED,
    LEVEL_WAITING_FOR_USER_INPUT,
    USER_VPN_PERMISSION_CANCELLED,
    USER_VPN_PERMISSION_CONFIRM,
    USER_VPN_FLOW_ZERO;

    public static final Creator<ConnectionStatus> CREATOR = new Creator<ConnectionStatus>() {
        @Override
        public ConnectionStatus createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public ConnectionStatus[] newArray(int size) {
            return new ConnectionStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
