/*
 * Shows a single ad inside a white vertical strip with a fixed-height spacer above and below it,
 * and keeps that ad refreshed. requestAd throttles itself through a stored timestamp, registers
 * two event-bus subscribers and starts a load under request code 114. The load subscriber turns
 * the first returned container into an AdSlot, stores it in currentAd and passes it to showAd.
 * showAd picks a holder by the slot's state, binds it and inserts its view between the spacers,
 * and the scaled holders then resize the strip. Closing or clicking the ad removes it and posts
 * retryRunnable to call requestAd two minutes later; leaving the window cancels that retry and
 * unregisters both subscribers.
 */
package com.jb.networkprotector.function.wifiexpert2.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdClickEvent;
import unnamed.AdContainer;
import unnamed.AdFactory;
import unnamed.AdManager;
import unnamed.AdManager2;
import unnamed.AdModuleWrapper;
import unnamed.AdSlot;
import unnamed.AdTracker;
import unnamed.AppUtils2;
import unnamed.DensityUtils;
import unnamed.Logger;
import unnamed.ViewSizeUtils;

/**
 * Wifi Expert
 */

public class WifiExpertAdView extends LinearLayout {

    private final String TAG = WifiExpertAdView.class.getSimpleName();

    /**
     * Height in pixels of each spacer above and below the ad; the scaled holders add it twice when
     * they set the strip height.
     */
    private final int spacing = DensityUtils.dpToPx(5.0F);
    /**
     * Holder whose view is currently shown; null after a close or a click, or when showAd found no
     * holder for the slot's state.
     */
    private AdHolder currentHolder;
    /**
     * Serves both as the load id passed to AdManager2 and as the filter for load results and click
     * events; events with any other type or position are ignored.
     */
    private final int requestCode = 114;
    /**
     * Last loaded slot; attachAd binds this field rather than the slot given to showAd, so it must
     * be set before showAd runs, as the load subscriber does.
     */
    private AdSlot currentAd;
    /**
     * 当前广告刷新的时间间隔  2分钟
     */
    private final long refreshIntervalMs = 2 * 60 * 1000;
    /**
     * 当前广告请求间隔 30秒
     */
    private final long requestIntervalMs = 30000;

    public WifiExpertAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffffffff);//白色

        setOrientation(LinearLayout.VERTICAL);
        // The two spacers take indexes 0 and 1, so an ad added at index 1 sits between them and
        // the strip keeps a spacing-high gap at top and bottom.
        Space topSpace = new Space(getContext());
        LayoutParams topLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacing);

        Space bottomSpace = new Space(getContext());
        LayoutParams bottomLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacing);
        addView(topSpace, topLp);
        addView(bottomSpace, bottomLp);
    }


    /**
     * Wraps one ad view and whether it is attached; subclasses fill adView either by inflating a
     * layout in the constructor or, for the scaled holders, inside bindAd from the slot itself.
     */
    private abstract class AdHolder {

        protected View adView;

        protected final void inflateLayout(@LayoutRes int id) {
            // Passing the strip as parent with attachToRoot false gives the view layout params of
            // this layout type without adding it; attachAd adds it later.
            adView = LayoutInflater.from(TheApplication.getAppContext()).inflate(id, WifiExpertAdView.this, false);
        }

        protected final View findChild(@IdRes int id) {
            return adView.findViewById(id);
        }

        public void attachAd() {
            // The attached flag keeps the same view from being added twice, which would throw
            // because it already has a parent. adView is null for the scaled holders until bindAd
            // has run, which is why showAd binds before attaching.
            if (!attached && adView != null && currentAd != null) {
                bindAd(currentAd);
                WifiExpertAdView.LayoutParams lp = new WifiExpertAdView.LayoutParams(WifiExpertAdView.LayoutParams
                        .WRAP_CONTENT, WifiExpertAdView.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                // Index 1 places the ad between the top and bottom spacers.
                addView(adView, 1, lp);
                // Runs after addView so a subclass can size the strip to the bound ad; the base
                // version leaves the size unchanged.
                adjustLayout(WifiExpertAdView.this, currentAd);
                attached = true;
            }
        }

        public void detachAd() {
            if (attached && adView != null) {
                removeView(adView);
                attached = false;
            }
        }

        private boolean attached;

        abstract void bindAd(AdSlot adModuleInfo);

        void adjustLayout(LinearLayout root, AdSlot adModuleInfo) {
        }
    }

    /**
     * Handles state-1 slots with its own inflated layout, filling title, body and icon from the
     * slot and offering a close button.
     */
    private class NativeAdHolder extends AdHolder {

        protected ImageView iconView;
        protected TextView titleView;
        protected TextView bodyView;
        protected TextView actionView;
        protected ImageView flatView;
        protected ImageView markView;
        protected ImageView closeView;

        public NativeAdHolder() {
            inflateLayout(R.layout.layout_wifi_expert_ad);
            iconView = (ImageView) findChild(R.id.layout_wifi_expert_ad_icon);
            titleView = (TextView) findChild(R.id.layout_wifi_expert_ad_title);
            bodyView = (TextView) findChild(R.id.layout_wifi_expert_ad_content);
            bodyView = (TextView) findChild(R.id.layout_wifi_expert_ad_content);
            actionView = (TextView) findChild(R.id.layout_wifi_expert_ad_action);
            flatView = (ImageView) findChild(R.id.layout_wifi_expert_ad_flat);
            markView = (ImageView) findChild(R.id.layout_wifi_expert_ad_mark);
            closeView = (ImageView) findChild(R.id.layout_wifi_expert_ad_close);
            adView.setBackgroundColor(0xffffffff);
        }

        @Override
        void bindAd(AdSlot adModuleInfo) {
            markView.setVisibility(VISIBLE);
            // The mark opens the ad-choices page in the browser.
            markView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils2.openBrowser(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                }
            });
            // Closing removes the view and clears currentHolder, then posts retryRunnable; using
            // that one Runnable instance lets onDetachedFromWindow cancel it.
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    detachAd();

                    Logger.d("Ad_SDK", "mIvAdClose 点击了!!!!");
                    currentHolder = null;
                    Logger.d("Ad_SDK", "准备2分钟后再次请求广告!!!!");
                    postDelayed(retryRunnable, refreshIntervalMs);
                }
            });
            Context context = TheApplication.getAppContext();
            //上报,设置监听
            AdTracker.bindTitle(adModuleInfo, titleView);
            AdTracker.setContent(adModuleInfo, bodyView);
            AdTracker.loadIcon(context, adModuleInfo, iconView);
            // Registers the whole ad view and its child views as click targets for the slot's
            // position.
            AdTracker.registerClickViews(context, adModuleInfo, adModuleInfo.getAdPosition(), adView, iconView, titleView, bodyView, actionView);
        }
    }

    private void onAdClicked() {
    }

    private void clearAdView() {
    }

    /**
     * Shows the slot's own view scaled to the screen width; scaledHeight keeps the resulting
     * height for adjustLayout.
     */
    private class ScaledAdHolder extends AdHolder {
        private int scaledHeight;

        @Override
        void bindAd(AdSlot adModuleInfo) {
            adView = adModuleInfo.getMoPubView();
            float realWidth = TheApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            // The view's reported width and height are treated as dp and converted to pixels with
            // the display metrics.
            float factWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ViewSizeUtils.getViewWidth
                    (adView), TheApplication.getAppContext().getResources().getDisplayMetrics());
            float factHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ViewSizeUtils.getViewHeight
                    (adView), TheApplication.getAppContext().getResources().getDisplayMetrics());
            // The view is scaled so its width fills the screen. On a 1080-pixel-wide screen at
            // density 3, a 320 by 50 dp view becomes 960 by 150 pixels, scale is 1.125 and
            // scaledHeight is 168. A zero or negative width keeps scale at 1.
            float scale = factWidth > 0 ? realWidth / factWidth : 1;
            // A top-left pivot makes the view grow right and down from where it is laid out, not
            // around its centre; scaling leaves its layout size unchanged, so adjustLayout sets
            // the strip height.
            adView.setPivotX(0);
            adView.setPivotY(0);
            adView.setScaleX(scale);
            adView.setScaleY(scale);
            scaledHeight = (int) (scale * factHeight);
        }

        @Override
        void adjustLayout(LinearLayout root, AdSlot adModuleInfo) {
            // Adds both spacers; with 15-pixel spacers the 168 above becomes 198. bindAd reassigns
            // scaledHeight, so the addition is not repeated when the holder is bound again.
            scaledHeight += 2 * spacing;
            ViewSizeUtils.setGroupHeight(root, scaledHeight);
        }
    }


    /**
     * Same scaling as ScaledAdHolder, but used for state-10 slots and taking the view from
     * getAdView instead of getMoPubView.
     */
    private class PivotScaledHolder extends AdHolder {
        private int scaledHeight;

        @Override
        void bindAd(AdSlot adModuleInfo) {
            adView = adModuleInfo.getAdView();
            float realWidth = TheApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            float factWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ViewSizeUtils.getViewWidth
                    (adView), TheApplication.getAppContext().getResources().getDisplayMetrics());
            float factHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ViewSizeUtils.getViewHeight
                    (adView), TheApplication.getAppContext().getResources().getDisplayMetrics());
            float scale = factWidth > 0 ? realWidth / factWidth : 1;
            adView.setPivotX(0);
            adView.setPivotY(0);
            adView.setScaleX(scale);
            adView.setScaleY(scale);
            scaledHeight = (int) (scale * factHeight);
        }

        @Override
        void adjustLayout(LinearLayout root, AdSlot adModuleInfo) {
            scaledHeight += 2 * spacing;
            ViewSizeUtils.setGroupHeight(root, scaledHeight);
        }
    }


    //调用这个方法，开始请求广告
    public void requestAd() {
        // The throttle time is kept in ConfigStore, so it applies across instances of this view.
        long lastAdStatisticsTime = ConfigStore.getInstance(TheApplication.getAppContext()).getLong("key_wifi_expert_request_ad_time", 0);
        long currentTimeMillis = System.currentTimeMillis();
        // With a stored 100000 and a current time of 120000 the gap is 20000, under 30000, so the
        // call returns; a clock set backwards gives a negative gap and also returns.
        if (currentTimeMillis - lastAdStatisticsTime < requestIntervalMs) {//30秒之内的广告不再请求
            return;
        }

        //先保存时间 放到前面
        ConfigStore.getInstance(TheApplication.getAppContext()).putLong("key_wifi_expert_request_ad_time", System.currentTimeMillis());

        // Registering only when absent matters because greenrobot EventBus throws on registering
        // the same subscriber twice, and requestAd can run again from retryRunnable while
        // subscribers are still registered.
        if (!TheApplication.getEventBus().isRegistered(adLoadSubscriber)) {
            TheApplication.getEventBus().register(adLoadSubscriber);
        }

        if (!TheApplication.getEventBus().isRegistered(adClickSubscriber)) {
            TheApplication.getEventBus().register(adClickSubscriber);
        }
        //完成自渲染view View与id的绑定
        ViewBinder.Builder viewBinderBuilder = new ViewBinder.Builder(R.layout.layout_permission_alarm_ad_new)
                .iconImageId(R.id.ad_icon).mainImageId(R.id.ad_head).titleId(R.id.ad_info_title).textId(R.id.ad_info_detail)
                .callToActionId(R.id.ad_action).privacyInformationIconImageId(R.id.ad_mopub_logo);
        // The renderer maps the layout's ids to the native ad's icon, main image, title, text,
        // action button and privacy icon.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinderBuilder.build());
        MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(moPubStaticNativeAdRenderer, null));
        // adLoadSubscriber accepts only wrapper events whose type equals this code.
        AdManager2.getInstance().loadAd(requestCode, 1, adConfig, true);
        Logger.d("Ad_SDK", "真实请求广告!!!");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //不再进行广告刷新
        Logger.d("Ad_SDK", "停止广告请求!!!!");
        // Cancels a retry posted by a close or a click, so no new load starts for a view that has
        // left the window.
        removeCallbacks(retryRunnable);

        if (TheApplication.getEventBus().isRegistered(adLoadSubscriber)) {
            TheApplication.getEventBus().unregister(adLoadSubscriber);
        }

        if (TheApplication.getEventBus().isRegistered(adClickSubscriber)) {
            TheApplication.getEventBus().unregister(adClickSubscriber);
        }
    }

    /**
     * Kept as one field so postDelayed and removeCallbacks refer to the same instance. The retry
     * clears requestAd's 30-second throttle, since it runs two minutes after a close or click.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("Ad_SDK", "再次请求广告!!!!");
            requestAd();
        }
    };


    /**
     * Runs on the main thread because it changes views.
     */
    private final Object adLoadSubscriber = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdModuleWrapper wrapper) {
            int eventWhat = wrapper.getType();
            Logger.log(TAG, "广告请求完毕！ >> " + eventWhat);
            // Results for other request codes are only logged.
            if (eventWhat == requestCode) {
                if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                    EventBus.getDefault().unregister(adLoadSubscriber);
                }
                Logger.log(TAG, "广告请求完毕！");
                ArrayList<AdContainer> adContainers = wrapper.getModules();
                AdModuleInfoBean adModuleInfo = wrapper.getAdModuleInfo();
                AdManager2.getInstance().removeAdFromCache(eventWhat);
                // With no containers nothing is shown and no retry is posted.
                if (adContainers != null && adContainers.size() > 0) { // 有广告了
                    Logger.log(TAG, "有广告了:");
                    // 把当前广告转换成对象
                    currentAd = AdFactory.create(eventWhat, adContainers.get(0), adModuleInfo);
                    Logger.log(TAG, "展示广告了:");
                    // If showing throws, the module is still reported as used to AdManager.
                    try {
                        showAd(currentAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdManager.getInstance().onAdModuleUsed(adModuleInfo);
                    }
                }
            }
        }

    };

    /**
     * Replaces any shown ad: the old holder is detached first, then a holder is chosen by the
     * slot's state, 1 for native and 7 or 10 for scaled. If no state matches, currentHolder stays
     * null and nothing is shown or tracked; a null slot leaves the current ad in place.
     */
    void showAd(AdSlot adSlot) {
        if (adSlot != null) {
            // 展示广告
            if (currentHolder != null) {
                currentHolder.detachAd();
            }

            currentHolder = null;
            if (adSlot.isState1()) {
                clearAdView();
                currentHolder = new NativeAdHolder();
            } else if (adSlot.isState7()) {
                clearAdView();
                currentHolder = new ScaledAdHolder();
            } else if (adSlot.isState10()) {
                clearAdView();
                currentHolder = new PivotScaledHolder();
            }

            if (currentHolder != null) {
                // bindAd runs before attachAd because the scaled holders only get adView here;
                // attachAd then binds currentAd again before adding the view.
                currentHolder.bindAd(adSlot);
                currentHolder.attachAd();
                AdTracker.markShown(adSlot);
                AdTracker.trackShow(TheApplication.getAppContext(), adSlot);
            }
        }
    }

    /**
     * Reacts only to clicks whose source matches the shown slot and whose position is requestCode;
     * the click is tracked, the ad removed and a new request posted two minutes later, as after a
     * close.
     */
    private final Object adClickSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            Logger.d("Ad_SDK", "广告点击了!!!!");
            if (currentAd != null && currentAd.getAdSource() == event.getAdSource() && event.getAdPosition() == requestCode) {
                AdTracker.trackClick(TheApplication.getAppContext(), currentAd);
                onAdClicked();

                if (currentHolder != null) {
                    currentHolder.detachAd();
                    currentHolder = null;
                }

                //准备2分钟后请求广告
                Logger.d("Ad_SDK", "准备2分钟后再次请求广告!!!!");
                postDelayed(retryRunnable, refreshIntervalMs);
            }
        }
    };


}
