package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a loaded ad slot to its views, registers its clickable views and reports its shows and
 * clicks to the ad SDK.
 */
public class AdTracker {
    private static final String TAG = "AdTracker";

    /**
     * Order is state 1 (Facebook), then AdMob install or content ads, then offline ads (state 2).
     * A null text leaves the view as it was.
     */
    public static void bindTitle(AdSlot slot, TextView view) {
        NativeAd admob = admobAd(slot);
        setText(view, slot.isState1() ? slot.getNativeAd().getAdTitle()
                : admob != null ? admob.getHeadline() : slot.isState2() ? slot.getAdInfo().getName() : null);
    }

    public static void setContent(AdSlot slot, TextView view) {
        NativeAd admob = admobAd(slot);
        setText(view, slot.isState1() ? slot.getNativeAd().getAdBody()
                : admob != null ? admob.getBody() : slot.isState2() ? slot.getAdInfo().getRemdMsg() : null);
    }

    /**
     * Offline ads get no call-to-action text here, so the view keeps its own.
     */
    public static void bindAction(AdSlot slot, TextView view) {
        NativeAd admob = admobAd(slot);
        setText(view, slot.isState1() ? slot.getNativeAd().getAdCallToAction()
                : admob != null ? admob.getCallToAction() : null);
    }

    public static void loadIcon(Context context, AdSlot slot, ImageView view) {
        if (view == null) {
            return;
        }
        // Only states 1, 4 and 5 set an icon; other slots leave the view as it is.
        if (slot.isState1()) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(slot.getNativeAd().getAdIcon(), view);
        } else if (slot.isState4()) {
            setImage(view, slot.getNativeAppInstallAd().getIcon());
        } else if (slot.isState5()) {
            setImage(view, slot.getNativeContentAd().getLogo());
        }
    }

    public static void bindCover(Context context, AdSlot slot, ImageView view) {
        if (view == null) {
            return;
        }
        NativeAd admob = admobAd(slot);
        if (slot.isState1()) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(slot.getNativeAd().getAdCoverImage(), view);
        } else if (admob != null && admob.getImages() != null && !admob.getImages().isEmpty()) {
            setImage(view, admob.getImages().get(0));
        }
    }

    /**
     * Called once the ad's views are bound, before they are registered.
     */
    public static void markShown(AdSlot slot) {
        Log.d(TAG, "ad bound, entrance " + slot.getAdPosition() + ", state " + slot.getState());
    }

    /**
     * Registers the views that open the ad when tapped: Facebook ads track them, MoPub ads the
     * container, offline ads open through the SDK; AdMob ads track the views of their own ad view.
     */
    public static void registerClickViews(final Context context, final AdSlot slot, int position, View container,
                                     View... clickViews) {
        // Null views are dropped, so callers can pass optional views.
        List<View> views = new ArrayList<>();
        for (View view : clickViews) {
            if (view != null) {
                views.add(view);
            }
        }
        // States 4 and 5 fall through: AdMob tracks clicks in its own ad view.
        if (slot.isState1()) {
            slot.getNativeAd().registerViewForInteraction(container, views);
        } else if (slot.isState9()) {
            slot.getMoPubNativeAd().prepare(container);
        } else if (slot.isState2()) {
            // Offline ads also open from the container itself, not just from the listed views.
            views.add(container);
            for (View view : views) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdSdkApi.clickAdvertWithToast(context, slot.getAdInfo(), "", null, false, false);
                    }
                });
            }
        }
    }

    public static void trackShow(Context context, AdSlot slot) {
        // Offline ads report their show through showAdvert. SDK ads are reported only when the
        // module holds a wrapped ad.
        if (slot.isState2()) {
            AdSdkApi.showAdvert(context, slot.getAdInfo(), "", null);
        } else if (sdkAd(slot) != null) {
            AdSdkApi.sdkAdShowStatistic(context, slot.getAdModuleInfo().getModuleDataItemBean(), sdkAd(slot), "");
        }
    }

    /**
     * Offline ads count their clicks when opened, so only SDK ads are reported here.
     */
    public static void trackClick(Context context, AdSlot slot) {
        if (!slot.isState2() && sdkAd(slot) != null) {
            AdSdkApi.sdkAdClickStatistic(context, slot.getAdModuleInfo().getModuleDataItemBean(), sdkAd(slot), "");
        }
    }

    /**
     * Takes the slot's banner views out of the layout they were shown in.
     */
    public static void destroyAd(AdSlot slot) {
        // Each view is removed only while it still has a ViewGroup parent, so a second call
        // changes nothing.
        detach(slot.getAdView());
        detach(slot.getMoPubView());
        detach(slot.getGomoMopubView());
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static SdkAdSourceAdWrapper sdkAd(AdSlot slot) {
        AdModuleInfoBean info = slot.getAdModuleInfo();
        // Null when the module has no SDK ad; only the first wrapped ad is reported.
        if (info == null || info.getSdkAdSourceAdInfoBean() == null
                || info.getSdkAdSourceAdInfoBean().getAdViewList().isEmpty()) {
            return null;
        }
        return info.getSdkAdSourceAdInfoBean().getAdViewList().get(0);
    }

    private static NativeAd admobAd(AdSlot slot) {
        // Install ads (state 4) and content ads (state 5) share the NativeAd accessors; other
        // states give null.
        return slot.isState4() ? slot.getNativeAppInstallAd() : slot.isState5() ? slot.getNativeContentAd() : null;
    }

    /**
     * A null text keeps the view's current text rather than clearing it.
     */
    private static void setText(TextView view, CharSequence text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    private static void setImage(ImageView view, NativeAd.Image image) {
        if (image != null) {
            view.setImageDrawable(image.getDrawable());
        }
    }
}
