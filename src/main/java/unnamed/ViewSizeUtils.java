/*
 * Measures views, and ad views in particular, and fits them to the screen width. For AdView and
 * MoPubView the size comes from the ad's declared size in dp; for other views it is the laid-out
 * pixel size. scaleViewToFit widens a view to the screen width minus margins and returns its new
 * pixel height. adjustGroupHeight then sets the parent's height to that value plus 10dp.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jb.networkprotector.TheApplication;
import com.mopub.mobileads.MoPubView;

public class ViewSizeUtils {

    /**
     * Returns 0 for null. Ad views report their declared ad width, which may differ from the
     * measured width.
     */
    public static int getViewWidth(View view) {
        if (view == null) {
            return 0;
        } else if (view instanceof AdView) {
            AdSize adSize = ((AdView) view).getAdSize();
            return adSize.getWidth();
        } else if (view instanceof MoPubView) {
            MoPubView moPubView = (MoPubView) view;
            return moPubView.getAdWidth();
        } else {
            return view.getWidth();
        }
    }

    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        } else if (view instanceof AdView) {
            AdSize adSize = ((AdView) view).getAdSize();
            return adSize.getHeight();
        } else if (view instanceof MoPubView) {
            MoPubView moPubView = (MoPubView) view;
            return moPubView.getAdHeight();
        } else {
            return view.getHeight();
        }
    }

    /**
     * Same as the three-argument version with a margin of 0dp.
     */
    public static void adjustGroupHeight(ViewGroup parantView, View view) {
        if (parantView == null || view == null) {
            return;
        }

        int scaledViewH = scaleViewToFit(parantView, view, 0);
        // The parent must already have layout params, because this method does not check them.
        ViewGroup.LayoutParams layoutParams = parantView.getLayoutParams();
        // Adds 10dp of room. For example, at density 2 a scaled height of 300px becomes 300 + 20 =
        // 320px.
        layoutParams.height = (int) (scaledViewH + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                view.getContext().getResources().getDisplayMetrics()));
        parantView.setLayoutParams(layoutParams);
    }

    public static void adjustGroupHeight(ViewGroup parantView, View view, int marginDp) {
        if (parantView == null || view == null) {
            return;
        }

        int scaledViewH = scaleViewToFit(parantView, view, marginDp);
        ViewGroup.LayoutParams layoutParams = parantView.getLayoutParams();
        layoutParams.height = (int) (scaledViewH + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                view.getContext().getResources().getDisplayMetrics()));
        parantView.setLayoutParams(layoutParams);
    }

    // Scales the view up to the screen width minus margins and returns its resulting height in pixels
    public static int scaleViewToFit(ViewGroup parantView, View view, int marginDp) {
        if (view == null || parantView == null) {
            return 0;
        }

        int viewWidthDp = getViewWidth(view);
        int viewHeightDp = getViewHeight(view);
        // Decides the units: ad sizes are in dp and need conversion, while other views already
        // report pixels.
        boolean isAd = view instanceof AdView || view instanceof MoPubView;

        float viewWidth = isAd ? TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                viewWidthDp, TheApplication.getAppContext().getResources().getDisplayMetrics()) : viewWidthDp;
        float viewHeight = isAd ? TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                viewHeightDp, TheApplication.getAppContext().getResources().getDisplayMetrics()) : viewHeightDp;
        float marginH = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                marginDp, TheApplication.getAppContext().getResources().getDisplayMetrics());

        // Screen width minus one margin on each side. For example, 1080px with 16dp at density 3
        // gives 1080 - 96 = 984px.
        int groupWidth = (int) (TheApplication.getAppContext().getResources().getDisplayMetrics().widthPixels - marginH * 2);

        // The view is only ever enlarged, never shrunk, and a zero width is skipped so nothing is
        // divided by zero. For example, a 320x50dp ad at density 3 is 960x150px; with a group
        // width of 1080 the factor is 1.125, giving a height of 168.75.
        if (groupWidth > viewWidth && viewWidth > 0) {
            float divide = groupWidth / viewWidth;
            viewHeight = viewHeight * divide;

            // With the pivot at the top-left corner, the scaled view grows right and down instead
            // of spreading out from its center.
            view.setPivotX(0);
            view.setPivotY(0);
            view.setScaleX(divide);
            view.setScaleY(divide);
        }

        // Truncates to whole pixels (168.75 becomes 168). When no scaling happened, this is the
        // unscaled pixel height.
        return (int) viewHeight;
    }

    public static void setGroupHeight(ViewGroup parentView, int height) {
        // Negative heights are ignored, so the MATCH_PARENT and WRAP_CONTENT constants cannot be
        // set through this method.
        if (parentView != null && parentView.getLayoutParams() != null && height >= 0) {
            ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
            layoutParams.height = height;
            parentView.setLayoutParams(layoutParams);
        }
    }
}
