/*
 * On click, opens the assigned Facebook native ad's AdChoices link in a browser; nativeAd must be
 * set beforehand.
 */
package com.go.news.engine.ad;

import android.view.View;

import com.facebook.ads.NativeAd;
import com.go.news.utils.AppUtils;

final class AdChoicesClickListener implements View.OnClickListener {

    NativeAd nativeAd;

    @Override
    public void onClick(View v) {
        AppUtils.openBrowser(v.getContext(), nativeAd.getAdChoicesLinkUrl());
    }
}
