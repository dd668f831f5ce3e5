/*
 * Turns a loaded ad module into an Android view and, when asked, inserts it into a container.
 * createAdView inflates the layout named by AdViewIds. It then hands that layout either to
 * buildEvrotiaAdView, for the module's own ad list, or to buildAdView. buildAdView dispatches on
 * the first SDK ad object to a fill method for Facebook, AdMob content, AdMob app-install or MoPub
 * native ads, or returns a ready-made banner view. Clicks on MoPub and Evrotia ads are published
 * as AdClickEvent on the default EventBus, carrying the caller's requestCode.
 */
package com.go.news.engine.ad;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.go.news.NewsSDK;
import com.go.news.R;
import com.go.news.utils.AppLog;
import com.go.news.utils.ClickUtils;
import com.go.news.utils.StringUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.commerce.mopub.mopubstate.GomoMopubView;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AdClickEvent;

public class AdViewFactory {

    private AdViewFactory() {
    }

    public static AdViewFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialised by the JVM on the first getInstance call, giving one lazily
     * created instance without explicit locking.
     */
    private static final class InstanceHolder {
        private static final AdViewFactory INSTANCE = new AdViewFactory();
    }


    /**
     * Returns the view that carries the ad, which may differ from the inflated layout: the AdMob
     * fill methods wrap the layout in a new ad view, and MoPub builds its own. Returns null when
     * the SDK list is empty or its first object has an unhandled type. With a null adContainer
     * nothing is attached, and the SDK's application context is used for inflation.
     */
    public View createAdView(@NonNull final AdModuleInfoBean adModuleInfo, AdViewIds adViewIds,
                             final ViewGroup adContainer,
                             boolean pasteAdView, boolean reportShown,int requestCode) {
        // Inflating with a null root leaves the layout without parent layout params until it is
        // added somewhere.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(adContainer == null ? NewsSDK.getContext() : adContainer.getContext()).inflate(adViewIds.layoutId, null);

        View adView;
        // The Evrotia ad-info list takes priority. Only when that list is null or empty are
        // third-party SDK ad objects used.
        if (adModuleInfo.getAdInfoList() != null && adModuleInfo.getAdInfoList().size() > 0) {
            adView = buildEvrotiaAdView(adModuleInfo, layout, reportShown,adViewIds,requestCode);
        } else {
            adView = buildAdView(adModuleInfo, layout, reportShown,adViewIds,requestCode);
        }
        if (adContainer != null && pasteAdView && adView != null) {
            final int onlineAdvType = adModuleInfo.getModuleDataItemBean().getOnlineAdvType();
            // For these two online ad types the view is scaled to fill the container width; it is
            // first set to wrap its content so that its natural width can be measured.
            if(onlineAdvType==1||onlineAdvType==5){// 按容器宽度等比缩放广告视图
                adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                        .WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                final View view = adView;
                final ViewGroup container = adContainer;
                // Posted so the sizes are read after layout. Example: a container 1080 px wide,
                // whose height wraps the unscaled view at 50 px, and an ad view 320 px wide give v
                // = 3.375, so the view is scaled by 3.375 and the container height becomes 168 px.
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.debug("ad-size", container.getWidth() + " " + container.getHeight());
                        AppLog.debug("ad-size", view.getWidth() + " " + view.getHeight());
                        final float v = (float) container.getWidth() / view.getWidth();
                        // Pivot at 0,0 anchors the scaled view to its top-left corner instead of
                        // letting it grow around its centre.
                        view.setPivotX(0);
                        view.setPivotY(0);
                        view.setScaleX(v);
                        view.setScaleY(v);
                        // Scaling does not change the layout size, so the container height is
                        // enlarged by the same factor to make room for the scaled view.
                        ViewGroup.LayoutParams params = container.getLayoutParams();
                        params.height = (int) (v* container.getHeight());
                        container.setLayoutParams(params);
                    }
                });
            }
            // The container receives whatever the builders returned, which for AdMob is the
            // wrapper rather than the inflated layout.
            adContainer.addView(adView);
        }
        return adView;
    }

    /**
     * For callers that need no click request code; passes 0 as the requestCode carried on
     * AdClickEvent.
     */
    public View createAdView(@NonNull final AdModuleInfoBean adModuleInfo, AdViewIds adViewIds,
                             final ViewGroup adContainer,
                             boolean pasteAdView, boolean reportShown){
        return createAdView(adModuleInfo,adViewIds,adContainer,pasteAdView,reportShown,0);
    }

    /**
     * The SDK source bean is dereferenced without a check, so it must be non-null whenever the
     * module's own ad list is empty. Only the first wrapper is used, and the show statistic is
     * sent only when a view was produced and reportShown is set.
     */
    private View buildAdView(AdModuleInfoBean adModuleInfo, @NonNull final ViewGroup adContainer,
                             boolean reportShown, AdViewIds adViewIds, int requestCode) {
        final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfo
                .getSdkAdSourceAdInfoBean();
        View adView = null;
        List<SdkAdSourceAdWrapper> mediaViewCaches = sdkAdSourceAdInfoBean
                .getAdViewList();
        if (mediaViewCaches != null && mediaViewCaches.size() != 0) {
            Object adObject = mediaViewCaches
                    .get(0).getAdObject();
            if (adObject instanceof NativeAd) {
                adView = fillFacebookNativeAd((NativeAd) adObject, adContainer,adViewIds);
            } else if (adObject instanceof NativeContentAd) {
                adView = fillContentAd((NativeContentAd) adObject, adContainer,adViewIds);
            } else if (adObject instanceof NativeAppInstallAd) {
                adView = fillAppInstallAd((NativeAppInstallAd) adObject, adContainer,adViewIds);
            } else if (adObject instanceof com.mopub.nativeads.NativeAd) {
                // MoPub native ads render into a separate view, so the inflated layout is not used
                // in this branch.
                adView = buildMopubAdView((com.mopub.nativeads.NativeAd) adObject, adContainer.getContext(),requestCode);
            } else if (adObject instanceof MediaView) {
                // Banner-style objects are already views and are returned as they are, also
                // bypassing the inflated layout.
                adView = (MediaView) adObject;
            } else if (adObject instanceof MoPubView) {
                adView = (MoPubView) adObject;
            } else if (adObject instanceof AdView) {
                adView = (AdView) adObject;
            } else if (adObject instanceof GomoMopubView) {
                adView = (GomoMopubView) adObject;
            }
            if (adView != null && reportShown) {
                AdSdkApi.sdkAdShowStatistic(adContainer.getContext(), adModuleInfo.getModuleDataItemBean(),
                        adModuleInfo.getSdkAdSourceAdInfoBean().getAdViewList().get(0), "");
            }
        }
        return adView;
    }

    /**
     * 填充Facebook Native Ad
     */
    private View fillFacebookNativeAd(NativeAd nativeAd, ViewGroup adContainer, AdViewIds adViewIds) {

        // Shows the AdChoices slot if the layout has one. Each optional view found below is filled
        // and added to the list Facebook registers for clicks, so a missing id simply drops that
        // element.
        final View viewById = adContainer.findViewById(adViewIds.choiceId);
        if (viewById != null) {
            viewById.setVisibility(View.VISIBLE);
        }

        List<View> mClickable = new ArrayList<>();

        // A Facebook MediaView under bannerId is preferred; the plain image view gets the cover
        // image only when no MediaView exists. Bitmaps are cleared first so that an earlier image
        // is not shown while the new one downloads.
        com.facebook.ads.MediaView bannerView = (com.facebook.ads.MediaView) adContainer.findViewById(adViewIds.bannerId);
        if (bannerView != null) {
            mClickable.add(bannerView);
            bannerView.setNativeAd(nativeAd);
            bannerView.setAutoplay(true);
        } else {
            ImageView adImageView = (ImageView) adContainer.findViewById(adViewIds.imageId);
            if (adImageView != null) {
                mClickable.add(adImageView);
                adImageView.setImageBitmap(null);
                NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), adImageView);
            }
        }
        ImageView nativeIcon = (ImageView) adContainer.findViewById(adViewIds.iconId);
        if (nativeIcon != null) {
            mClickable.add(nativeIcon);
            nativeIcon.setImageBitmap(null);
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeIcon);
        }
        TextView nativeTitle = (TextView) adContainer.findViewById(adViewIds.titleId);
        if (nativeTitle != null) {
            mClickable.add(nativeTitle);
            nativeTitle.setText(nativeAd.getAdTitle());
        }
        TextView nativeText = (TextView) adContainer.findViewById(adViewIds.bodyId);
        if (nativeText != null) {
            mClickable.add(nativeText);
            nativeText.setText(nativeAd.getAdBody());
        }
        TextView nativeCTA = (TextView) adContainer.findViewById(adViewIds.actionId);
        if (nativeCTA != null) {
            mClickable.add(nativeCTA);
            nativeCTA.setText(nativeAd.getAdCallToAction());
        }
        // 注册可点击的视图
        nativeAd.registerViewForInteraction(adContainer, mClickable);
        // The filled layout itself is returned; no wrapper view is used for Facebook.
        return adContainer;
    }


    /**
     * 填充AdMobContent Native Ad
     */
    private View fillContentAd(NativeContentAd nativeContentAd, ViewGroup adContainer,AdViewIds ids) {

        // The asset views are registered on a new NativeContentAdView, and the inflated layout is
        // added into that wrapper at the end.
        NativeContentAdView adView = new NativeContentAdView(adContainer.getContext());
        adView.setHeadlineView(adContainer.findViewById(ids.titleId));
        adView.setImageView(adContainer.findViewById(ids.imageId));
        adView.setBodyView(adContainer.findViewById(ids.bodyId));
        adView.setCallToActionView(adContainer.findViewById(ids.actionId));
        adView.setLogoView(adContainer.findViewById(ids.iconId));

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        // Headline and body are cast and set without null checks, so layouts used for AdMob
        // content ads must contain title and body views; the call-to-action view is optional.
        if(adView.getCallToActionView()!=null)
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is used, and the image view is cast without a check, so it must
        // exist whenever the ad has images.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        if(adView.getLogoView()!=null){// 如果要求使用声明Icon就得有，但是如果声明了不用就设置为不可见
            // A missing logo hides the view with INVISIBLE, which keeps its space so the layout
            // does not shift.
            if (logoImage == null) {
                // 设置不可见
                adView.getLogoView().setVisibility(android.view.View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(android.view.View.VISIBLE);
            }
        }

        // The wrapper is linked to the ad after all asset views are registered and filled; the
        // caller gets the wrapper, not the inflated layout.
        adView.setNativeAd(nativeContentAd);
        adView.addView(adContainer);
        return adView ;
    }

    /**
     * 填充Install Native Ad
     */
    private View fillAppInstallAd(NativeAppInstallAd nativeAppInstallAd, ViewGroup
            adContainer, AdViewIds ids) {

        // Same wrapping scheme as fillContentAd, using the app-install wrapper and an icon view in
        // place of the logo.
        NativeAppInstallAdView adView = new NativeAppInstallAdView(adContainer.getContext());
        adView.setHeadlineView(adContainer.findViewById(ids.titleId));
        adView.setImageView(adContainer.findViewById(ids.imageId));
        adView.setBodyView(adContainer.findViewById(ids.bodyId));
        adView.setCallToActionView(adContainer.findViewById(ids.actionId));
        adView.setIconView(adContainer.findViewById(ids.iconId));

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        // An empty body collapses the body view with GONE instead of leaving blank space; the body
        // view must exist in either case.
        if(StringUtils.isEmpty(nativeAppInstallAd.getBody().toString())) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        }
        if(adView.getCallToActionView()!=null)
            ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeAppInstallAd.getIcon();
        if(adView.getIconView()!=null) {// 如果要求使用声明Icon就得有，但是如果声明了不用就设置为不可见
            if (logoImage == null) {
                adView.getIconView().setVisibility(android.view.View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(logoImage.getDrawable());
                adView.getIconView().setVisibility(android.view.View.VISIBLE);
            }
        }

        adView.setNativeAd(nativeAppInstallAd);
        adView.addView(adContainer);
        return adView ;
    }


    private View buildMopubAdView(final com.mopub.nativeads.NativeAd nativeAd, Context context,final int requestCode) {
        // The adapter creates its own view with a null parent and fills it with the ad's assets
        // before prepare registers that view for tracking.
        View view = nativeAd.createAdView(context, null);
        nativeAd.renderAdView(view);
        nativeAd.prepare(view);
        // Impressions are not forwarded. A click posts an AdClickEvent carrying this ad and the
        // caller's requestCode, so subscribers can tell which request the click belongs to.
        nativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
                AdClickEvent event = new AdClickEvent();
                event.setNativeAd(nativeAd);
                event.setRequestCode(requestCode);
                EventBus.getDefault().post(event);
            }
        });
        return view;
    }

    private View buildEvrotiaAdView(AdModuleInfoBean adModuleInfo, @NonNull final ViewGroup adContainer,
                                    boolean reportShown,AdViewIds adViewIds,final int requestCode) {
        // Only the first entry of the module's own ad list is shown; images load asynchronously
        // into whichever of the banner and icon views exist.
        final AdInfoBean adInfo = (AdInfoBean) adModuleInfo.getAdInfoList().get(0);
        ImageView adImageView = (ImageView) adContainer.findViewById(adViewIds.imageId);
        if (adImageView != null) {
            AsyncImageManager.getInstance(NewsSDK.getContext()).setImageView(adImageView, null, adInfo.getBanner(), null, null);
        }
        ImageView adIconView = (ImageView) adContainer.findViewById(adViewIds.iconId);
        if (adIconView != null) {
            AsyncImageManager.getInstance(NewsSDK.getContext()).setImageView(adIconView, null, adInfo.getIcon(), null, null);
        }
        TextView adTitleView = (TextView) adContainer.findViewById(adViewIds.titleId);
        if (adTitleView != null) {
            // The name is used unless it equals the empty string, in which case the banner title
            // is shown; either passes through StringUtils.format.
            adTitleView.setText(StringUtils.format(!"".equals(adInfo.getName()) ? adInfo.getName() : adInfo.getBannerTitle()));
        }
        // The recommendation message wins, and the banner description is used only when that
        // message is null; an empty message therefore hides the body rather than falling back.
        String adDesc = adInfo.getRemdMsg();
        if (adDesc == null) {
            adDesc = adInfo.getBannerDescribe();
        }
        if (adDesc != null && !adDesc.equals("")) {
            // Unlike the other views, the body view is used without a null check in both branches,
            // so the layout must contain bodyId.
            TextView adTextView = (TextView) adContainer.findViewById(adViewIds.bodyId);
            adTextView.setText(adDesc);
        } else {
            adContainer.findViewById(adViewIds.bodyId).setVisibility(View.GONE);
        }
        TextView adCallMsgButton = (TextView) adContainer.findViewById(adViewIds.actionId);
        if (adCallMsgButton != null) {
            // The call-to-action label is fixed text rather than a value taken from the ad.
            adCallMsgButton.setText("Click");
        }

        // The whole container is the click target. isFastClick filters rapid repeat taps, then the
        // click goes to the ad SDK, and an AdClickEvent with only the requestCode (no native ad)
        // is posted.
        adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    AdSdkApi.clickAdvertWithToast(NewsSDK.getContext(), adInfo, "", null, false, false);
                    AdClickEvent event = new AdClickEvent();
                    event.setRequestCode(requestCode);
                    EventBus.getDefault().post(event);
                }
            }
        });
        // With reportShown the impression is reported as soon as the view is built.
        if (reportShown) {
            AdSdkApi.showAdvert(NewsSDK.getContext(), adInfo, "", null);
        }
        return adContainer;
    }


    /**
     * Holds the layout to inflate and the child view ids the fill methods look up; the fields are
     * package-private so that the factory reads them directly.
     */
    public static class AdViewIds {
        int layoutId;
        int titleId;
        int bodyId;
        int iconId;
        int imageId;
        int actionId;
        int choiceId;
        int bannerId;

        private AdViewIds(Builder builder) {
            layoutId = builder.layoutId;
            titleId = builder.titleId;
            bodyId = builder.bodyId;
            iconId = builder.iconId;
            imageId = builder.imageId;
            actionId = builder.actionId;
            choiceId = builder.choiceId;
            bannerId = builder.bannerId;
        }

        public static final class Builder {
            private int layoutId;
            private int titleId;
            private int bodyId;
            private int iconId;
            private int imageId;
            private int actionId;
            private int choiceId;
            private int bannerId;

            /**
             * Every child id is set to the shared defaults, and the builder has no setters, so
             * each layout must use these ids for the views it wants filled.
             */
            public Builder(@LayoutRes int layoutId) {
                this.layoutId = layoutId;
                titleId = R.id.ad_title;
                bodyId = R.id.ad_content;
                iconId = R.id.ad_icon;
                imageId = R.id.ad_banner;
                actionId = R.id.ad_action;
                choiceId = R.id.ad_choice;
                bannerId = R.id.banner;
            }

            public AdViewIds build() {
                return new AdViewIds(this);
            }


        }

    }
}
