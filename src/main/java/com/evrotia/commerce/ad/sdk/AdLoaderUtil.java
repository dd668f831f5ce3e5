/*
 * Loads banner and interstitial ads through the Google Mobile Ads SDK, but only when a per-call
 * random draw passes and ABTestManager supplies a non-empty ad unit id. Each load wraps the SDK
 * callbacks in an AdListener that forwards them to the caller's IBanner or IInterstitial with the
 * ad object attached. Every failure path ends in onAdFailedToLoad, so callers need only that one
 * method to learn that nothing will be shown.
 */
package com.evrotia.commerce.ad.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.ad.abtest.ABTestManager;

import java.util.Random;

/**
 * 广告加载工具
 */
class AdLoaderUtil {
  static final String TAG = "ADTest";

  /**
   * The code passed to onAdFailedToLoad is either the SDK's own error code or -1, which this class
   * uses when it skips the request or the load call throws.
   */
  interface IListener {
    void onAdFailedToLoad(int i);
  }

  interface IBanner extends IListener {
    void onAdLoaded(AdView adView);

    void onAdClosed(AdView adView);

    void onAdOpened(AdView adView);
  }

  interface IInterstitial extends IListener {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdClosed(InterstitialAd interstitialAd);

    void onAdOpened(InterstitialAd interstitialAd);

    void onAdLeftApplication(InterstitialAd interstitialAd);
  }

  // Randomly decides whether this request falls within the configured test ratio
  private static boolean getTestResult(Context context) {
    // nextDouble gives a value in [0, 1), so a threshold of 0.3 passes draws such as 0.25 and
    // rejects 0.5, while any threshold of 1 or more always passes.
    double r = new Random().nextDouble();
    LogUtils.d(TAG, "r=" + r);
    boolean b = r <= ABTestManager.a(context).a();
    if (b) {
      LogUtils.d(TAG, "test Satisfy");
    } else {
      LogUtils.d(TAG, "test notSatisfy");
    }
    return b;
  }

  public static void loadBanner(final Context context, AdSize adSize, final IBanner listener) {
    // Index 0 selects the banner key and index 1 the interstitial key; the key becomes the ad unit
    // id.
    String key = ABTestManager.a(context).a(0);
    // The draw runs before the key check, so a log line is written even when the key is empty.
    if (getTestResult(context) && !TextUtils.isEmpty(key)) {
      final AdView adView = new AdView(context);
      adView.setAdSize(adSize);
      adView.setAdUnitId(key);
      adView.setAdListener(new AdListener() {
        // Load and failure share one flag, so the caller hears about at most one of them, and any
        // later load or failure callback on this view is dropped.
        private boolean mIsAdLoaded = false;

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          if (!mIsAdLoaded) {
            mIsAdLoaded = true;
            LogUtils.d(TAG, "test onAdLoaded");
            listener.onAdLoaded(adView);
          }
        }

        @Override
        public void onAdFailedToLoad(int errorType) {
          super.onAdFailedToLoad(errorType);
          if (!mIsAdLoaded) {
            mIsAdLoaded = true;
            LogUtils.d(TAG, "test onAdFailedToLoad");
            listener.onAdFailedToLoad(errorType);
          }
        }

        @Override
        public void onAdClosed() {
          LogUtils.d(TAG, "test onAdClosed");
          listener.onAdClosed(adView);
        }

        @Override
        public void onAdOpened() {
          LogUtils.d(TAG, "test onAdOpened");
          listener.onAdOpened(adView);
        }
      });
      // The emulator is registered as a test device, so requests from it get test ads.
      AdRequest adRequest = new AdRequest.Builder()
          .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
          .build();
      adView.loadAd(adRequest);
    } else {
      // No AdView is created here, so the listener receives -1 with no ad object.
      listener.onAdFailedToLoad(-1);
    }
  }

  public static void loadInterstitial(final Context context, final IInterstitial listener) {
    String key = ABTestManager.a(context).a(1);
    if (getTestResult(context) && !TextUtils.isEmpty(key)) {
      final InterstitialAd interstitialAd = new InterstitialAd(context);
      interstitialAd.setAdUnitId(key);
      interstitialAd.setAdListener(new AdListener() {
        boolean mFinished = false;

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          if (!mFinished) {
            mFinished = true;
            LogUtils.d(TAG, "test onAdLoaded");
            listener.onAdLoaded(interstitialAd);
          }
        }

        @Override
        public void onAdFailedToLoad(int errorType) {
          super.onAdFailedToLoad(errorType);
          if (!mFinished) {
            mFinished = true;
            LogUtils.d(TAG, "test onAdFailedToLoad");
            listener.onAdFailedToLoad(errorType);
          }
        }

        @Override
        public void onAdClosed() {
          LogUtils.d(TAG, "test onAdClosed");
          listener.onAdClosed(interstitialAd);
        }

        @Override
        public void onAdOpened() {
          LogUtils.d(TAG, "test onAdOpened");
          listener.onAdOpened(interstitialAd);
        }

        @Override
        public void onAdLeftApplication() {
          LogUtils.d(TAG, "test onAdLeftApplication");
          listener.onAdLeftApplication(interstitialAd);
        }
      });
      AdRequest adRequest = new AdRequest.Builder()
          .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
          .build();
      // Anything thrown by loadAd, errors included, becomes the same -1 failure as a skipped
      // request.
      try {
        interstitialAd.loadAd(adRequest);
      } catch (Throwable e) {
        listener.onAdFailedToLoad(-1);
      }
    } else {
      listener.onAdFailedToLoad(-1);
    }
  }
}
