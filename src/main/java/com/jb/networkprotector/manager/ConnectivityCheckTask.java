/*
 * Runs a captive-portal style connectivity probe on an AsyncTask and hands one integer result to a
 * listener on the main thread. doInBackground calls checkConnectivity, which probes a configurable
 * URL and, only on a request failure, retries once against a country-specific endpoint. Each probe
 * binds the process to Wi-Fi on Lollipop and later, then unbinds afterwards. The codes are 1 for a
 * reachable network, 2 for an unexpected response, and 3 when the request fails.
 */
package com.jb.networkprotector.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.jb.networkprotector.TheApplication;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectivityCheckTask extends AsyncTask<Integer, Integer, Integer> {

    public interface ResultListener {
        void onResult(int result);
    }

    ResultListener listener;
    

    @Override
    protected Integer doInBackground(Integer... integers) {
        return doCheck(integers);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        notifyResult(integer);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    @Override
    protected void onCancelled(Integer integer) {
        reportCancelled(integer);
    }

    public ConnectivityCheckTask(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The execute arguments are ignored; the result depends only on the probes.
     */
    protected Integer doCheck(Integer... integers) {
        return checkConnectivity();
    }

    /**
     * Called from onPostExecute, so the listener runs on the main thread. A null listener drops
     * the result.
     */
    protected void notifyResult(Integer integer) {
        if(listener != null) {
            listener.onResult(integer);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected void reportProgress(Integer... integers) {
        super.onProgressUpdate(integers);
    }

    protected void reportCancelled(Integer integer) {
        super.onCancelled(integer);
    }

    /**
     * Binds the process to each Wi-Fi network it finds, in turn, so the last one in getAllNetworks
     * order stays bound. Passing false binds to null, which returns the process to the system
     * default network.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    private void setNetworkBinding(boolean boundNetwork) {
        ConnectivityManager cm = (ConnectivityManager) TheApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (boundNetwork) {
            if (cm != null) {
                Network[] networks = cm.getAllNetworks();
                if (networks != null && networks.length > 0) {
                    for (Network network : networks) {
                        NetworkInfo netinfo = cm.getNetworkInfo(network);
                        if (netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                cm.bindProcessToNetwork(network);
                            } else {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                        }
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cm.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }

    private int checkConnectivity() {
        // The probe URL can be overridden with the "probe.url" system property; otherwise the
        // built-in default is used.
        int result = probeUrl(System.getProperty("probe.url", "http://probe.example/generate_204.html"));

        // When the first probe fails, retry with a public endpoint chosen by country.
        if (result == 3) {
            // Locale.getCountry returns an empty string, not null, when no country is set, so such
            // devices take the global endpoint.
            String country = TheApplication.getInstance().getResources().getConfiguration().locale.getCountry();
            if ((country == null ? "US" : country).equals("CN")) {
                result = probeUrl(System.getProperty("probe.url.cn", "http://connect.rom.miui.com/generate_204"));
            } else {
                result = probeUrl(System.getProperty("probe.url.global", "http://clients3.google.com/generate_204"));
            }
        }

        return result;
    }


    // Returns 1 when the URL answers with 204 (or an empty 200), 2 for any other
    // response and 3 when the request fails. Redirects are not followed.
    private int probeUrl(String url) {
        int result = 1;
        HttpURLConnection urlConnection = null;

        // The binding APIs exist only from API 21, so older devices probe over whatever network is
        // the default.
        boolean boundNetwork = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (boundNetwork) setNetworkBinding(true);

        try {
            urlConnection = (HttpURLConnection) (new URL(url).openConnection());

            if (urlConnection == null) {
                return result;
            }
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(6000);
            urlConnection.setReadTimeout(6000);
            urlConnection.setUseCaches(false);

            // Opening the stream sends the request. For responses of 400 or above it throws, so a
            // 404 yields 3, not 2.
            urlConnection.getInputStream();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK && urlConnection.getContentLength() == 0) {
                // An empty 200 response counts as 204.
                responseCode = HttpURLConnection.HTTP_NO_CONTENT;
            }

            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                result = 2;
            }
        } catch (Exception e) {
            result = 3;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Runs after the finally block, and every exception is caught, so the process binding is
        // always undone before returning.
        if (boundNetwork) setNetworkBinding(false);

        return result;
    }

    public static ConnectivityCheckTask create(ResultListener listener) {
        return new ConnectivityCheckTask(listener);
    }
}
