/*
 * Gives the VPN presenter the application-wide context and a connectivity check; getContext and
 * getApplication both return the same TheApplication instance, and isNetworkAvailable asks the
 * system ConnectivityManager about the active network.
 */
package com.jb.networkprotector.function.vpn;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;

class VpnEnvironmentImpl implements VpnContract.VpnEnvironment {

    VpnEnvironmentImpl() {

    }

    @Override
    public Context getContext() {
        return TheApplication.getInstance();
    }

    @Override
    public Application getApplication() {
        return TheApplication.getInstance();
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = AppServices.getInstance().getSystemServices().getConnectivityManager();
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as available, so a connect attempt can go
            // ahead while it comes up; no active network or no ConnectivityManager gives false.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        }

        return false;
    }
}
