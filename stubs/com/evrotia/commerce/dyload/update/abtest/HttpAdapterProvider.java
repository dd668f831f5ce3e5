// Stand-in for the maker's plug-in host provider of its shared HTTP kit adapter.
package com.evrotia.commerce.dyload.update.abtest;

import android.content.Context;

import com.gau.utils.net.HttpAdapter;

public class HttpAdapterProvider {

    private static HttpAdapter sAdapter;

    public static synchronized HttpAdapter getDefaultHttpAdapter(Context context) {
        if (sAdapter == null) {
            sAdapter = new HttpAdapter(context.getApplicationContext());
        }
        return sAdapter;
    }
}
