/*
 * Runs a Wi-Fi auto-scan panel as an overlay window added through WindowManager. The panel shows
 * the network name, a status line for each detection step, a spinning step icon, a scan bar that
 * sweeps back and forth, an operate row and a settings panel, and it hosts ad views. setPresenter
 * stores the AutoScanListener and inflates the view once, which calls its onViewCreated. show
 * attaches the overlay and then calls preloadAd and startDetection, and the presenter drives the
 * step, sweep, finish and ad methods. The add*AdView methods store ad child views in fields that
 * bindAdContent reads later, so binding must follow adding. dismiss detaches the overlay, stops
 * detection, drops the animators and reports a close event.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.wifiexpert2.WifiExpertActivity2;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import unnamed.AutoScanContract.AutoScanListener;
import unnamed.AutoScanContract.AutoScanView;

public class WifiAutoScanFloatView implements AutoScanView {
    private final String tag = "AutoScanFloatView";
    private TextView tipText;
    private TextView scanStateText;
    private TextView settingTipText;
    private ImageView scanImage, settingButton, closeButton;
    private View settingBg, settingLayout2;
    private TextView operateText;
    private View operateLayout;
    private View rootView;
    private ImageView stateIcon;
    private View topLayout;
    private View subLayout;
    private View scanView;

    private ValueAnimator rotateAnimator;
    private ValueAnimator settingAnimator;
    private ValueAnimator slideAnimator;
    private ValueAnimator operateAnimator;

    private float rotateAngle;
    private TextView adActionText, adTitleText, adBodyText;
    /**
     * Set once in getRootView. The sweep starts one scan width past the left edge and travels the
     * screen width plus the scan width, so it ends fully past the right edge. For a 1080 px screen
     * and a 200 px bar: start is -200, distance is 1280, and the end is 1080.
     */
    private int scanWidth, slideStartX, slideDistance;
    /**
     * Sets the sweep direction for the slide update listener. It flips on every repeat and is
     * reset to true each time startSlideAnimation runs.
     */
    private boolean slideRight = true;
    private ImageView settingSwitch;
    /**
     * getRootView calls presenter.onViewCreated, so this must be set before the view is first
     * built. setPresenter keeps that order.
     */
    private AutoScanListener presenter;
    private FrameLayout adCoverContainer;
    private View adContainer;
    /**
     * Overwritten by each add*AdView call. bindAdContent binds whatever the most recent call
     * stored here.
     */
    private ImageView adHeadImage, adIconImage;
    private RelativeLayout parentLayout;
    private LinearLayout adLayout;

    @Override
    public void showSsid(String ssid) {
        // The text views are null until getRootView has inflated the layout, so an early call does
        // nothing.
        if (tipText == null) {
            return;
        }
        tipText.setText(ssid);
    }

    @Override
    public void showCheckPassed() {
        if (scanImage != null) {
            scanImage.setVisibility(View.GONE);
        }
        // Both icon and status line must exist before the result texts are set. In the passed
        // state the operate button turns into an all-caps close button.
        if (stateIcon != null && scanStateText != null) {
            stateIcon.setImageResource(com.tortetix.vpnsdk.R.mipmap.ic_launcher);
            tipText.setText(R.string.float_view_wifi_check_succuss_toptip);
            scanStateText.setText(R.string.float_view_wifi_check_succuss_subtip);

            operateText.setText(R.string.hotspot_btu_tip_close);
            operateText.setAllCaps(true);
            // setOnClickListener keeps a single listener, so this replaces any action set earlier,
            // such as the one from showCheckFailed.
            operateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭悬浮窗
                    dismiss();
                }
            });

        }
    }

    @Override
    public void showUnknownIcon() {
        if (stateIcon != null) {
            stateIcon.setImageResource(R.drawable.float_view_unknow);
        }
    }

    @Override
    public void showCheckFailed() {
        if (scanImage != null) {
            scanImage.setVisibility(View.GONE);
        }
        if (stateIcon != null) {
            stateIcon.setImageResource(R.drawable.float_view_warn);
            tipText.setText(R.string.float_view_wifi_check_fail_toptip);
            operateText.setText(R.string.float_view_wifi_choose_other_wifi);
            // In the failed state the operate button opens the Wi-Fi expert screen and then
            // removes the overlay. The activity is started first, while the view is still
            // attached.
            operateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWifiExpert();
                    // 关闭悬浮窗
                    dismiss();
                }
            });
            // The failed label keeps its own casing, while the passed state forces all caps.
            operateText.setAllCaps(false);
        }
    }

    private void startWifiExpert() {
        // The views are inflated from the application context, so this context is not an activity.
        // Starting an activity from it needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK together with
        // NEW_TASK clears any task already holding that activity.
        Intent intent = new Intent(operateText.getContext(), WifiExpertActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        operateText.getContext().startActivity(intent);
    }

    @Override
    public void showConnectivityStep() {
        // Each step method only swaps the status line text, and the presenter decides their order.
        // The null check covers calls made before the layout exists.
        if (scanStateText != null) {
            scanStateText.setText(R.string.wifi_detect_connective);
        }
    }

    @Override
    public void showPortalStep() {
        if (scanStateText != null) {
            scanStateText.setText(R.string.wifi_detect_portal);
        }
    }

    @Override
    public void showInternetStep() {
        if (scanStateText != null) {
            scanStateText.setText(R.string.wifi_detect_internet);
        }
    }

    @Override
    public void showDnsStep() {
        if (scanStateText != null) {
            scanStateText.setText(R.string.wifi_detect_dns);
        }
    }

    @Override
    public void showArpStep() {
        if (scanStateText != null) {
            scanStateText.setText(R.string.wifi_detect_arp);
        }
    }

    @Override
    public void showSslStep() {
        if (scanStateText != null) {
            scanStateText.setText(R.string.wifi_detect_ssl);
        }
    }

    @Override
    public void showSecurityStep() {
        if (scanStateText != null) {
            scanStateText.setText(R.string.wifi_detect_security);
        }
    }

    /**
     * Stops the spinner. When passed is true the icon switches to the done image, not the
     * checking image.
     */
    @Override
    public void stopStepSpinner(boolean passed) {
        if (scanImage != null) {
            // cancel leaves the icon at whatever angle it had reached. Only the passed case resets
            // the rotation to 0 through setScanImage and swaps in the done image. A failed step
            // keeps the checking image, frozen mid-turn.
            cancelRotateAnimation();
            if (passed) {
                setScanImage(false);
            }
        }
    }

    @Override
    public void startStepSpinner() {
        // The icon may have been hidden by a result or error method, so it is made visible again
        // before spinning.
        if (scanImage != null) {
            scanImage.setVisibility(View.VISIBLE);
        }
        if (scanImage != null) {
            // Resets the rotation and swaps in the checking image before the spinner restarts from
            // 0 degrees.
            setScanImage(true);
            startRotateAnimation();
        }
    }

    @Override
    public void finishScan() {
        // Both animators stop here. Cancelling the slide also hides the scan bar.
        cancelRotateAnimation();
        cancelSlideAnimation();

        // With no ad shown, the ad area is removed and the operate text is kept INVISIBLE while
        // the row grows. The last frame of showOperateLayout then makes that text visible. When an
        // ad is shown, this method leaves the operate row alone.
        if (!presenter.isAdShown()) {

            adLayout.setVisibility(View.GONE);
            operateText.setVisibility(View.INVISIBLE);

            showOperateLayout();
        }
        // The play event is reported whether or not an ad is shown.
        reportPlayEvent();
    }

    @Override
    public void startSweep() {
        // The buttons stay hidden during the sweep. The last frame of showOperateLayout brings the
        // close button back, and the settings button only if presenter.canShowSettings() is true.
        settingButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);

        // Collapses the operate row to zero height right away, so the sweep runs over the top and
        // sub layouts only.
        hideOperateLayout();
        startSlideAnimation();
    }

    @Override
    public void showDisconnectError(String ssid) {
        scanImage.setVisibility(View.GONE);
        if (scanStateText != null) {
            scanStateText.setText(TheApplication.getAppContext().getResources().getString(R.string.wifi_result_error_disconnect));
        }
    }

    @Override
    public void showSslError(String ssid) {
        scanImage.setVisibility(View.GONE);
        // The SSL and connect errors put the network name in front, separated by a space; for a
        // network "Home" the text reads "Home " followed by the message.
        if (scanStateText != null) {
            scanStateText.setText(ssid + " " + TheApplication.getAppContext().getResources().getString(R.string.wifi_result_error_ssl));
        }
    }

    @Override
    public void showConnectError(String ssid) {
        scanImage.setVisibility(View.GONE);
        if (scanStateText != null) {
            scanStateText.setText(ssid + " " + TheApplication.getAppContext().getResources().getString(R.string.wifi_result_error_connect));
        }
    }

    @Override
    public void hideSettingButton() {
        // This is not permanent: the last frame of showOperateLayout makes the button visible
        // again whenever presenter.canShowSettings() returns true.
        settingButton.setVisibility(View.GONE);
    }

    @Override
    public boolean show() {
        // The overlay spans the full width and wraps its height, pinned at the top-left corner.
        // FLAG_NOT_FOCUSABLE keeps key input with the window behind it. FLAG_NOT_TOUCH_MODAL lets
        // touches outside the overlay reach other windows.
        WindowManager windowManager = (WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        //设置LayoutParams相关参数
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);

        // Below API 19 the window type is TYPE_SYSTEM_ALERT; from API 19 on, TYPE_TOAST is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //android 4.4以下改用 TYPE_SYSTEM_ALERT
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.alpha = 1.0f;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP; //调整悬浮窗口至左上角
        //以屏幕左上角为原点，设置x、y初始值
        layoutParams.x = 0;
        layoutParams.y = 0;
        //显示自定义悬浮窗口
        try {
            // getRootView builds the view here if setPresenter has not. If addView throws, show
            // returns false before detection starts and before the showing flag is set.
            windowManager.addView(getRootView(), layoutParams);
        } catch (Exception e) {
            Logger.d("AutoScanFloatView", e.getMessage());
            return false;
        }
        // Every show starts with the settings panel collapsed, even if it was open when the
        // overlay was last dismissed.
        hideSettingPanel();

        if (presenter != null) {
            // The ad is preloaded before detection starts, so it can load while the steps run.
            presenter.preloadAd();
            presenter.startDetection();
        }
        // Set while the overlay is showing and cleared in dismiss, so other code can tell the
        // float view is up.
        AutoScanPresenter.isFloatViewShowing = true;
        return true;
    }

    @Override
    public boolean dismiss() {
        WindowManager windowManager = (WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // removeView throws when the view is not attached, so removed stays false. Detection stop,
        // animator release and ad unregistering then run only for an overlay that was really
        // removed.
        boolean removed = false;
        try {
            windowManager.removeView(getRootView());
            removed = true;
        } catch (Exception e) {
        }
        if ((removed) && presenter != null) {
            presenter.stopDetection();
            // Released between stopDetection and unregisterAdSubscribers. Later start calls then
            // build new animators, because each start method creates its animator when the field is
            // null.
            releaseAnimators();
            presenter.unregisterAdSubscribers();
        }
        // The close event and the flag reset run even when nothing was removed, and the method
        // returns true in every case.
        reportCloseEvent();
        AutoScanPresenter.isFloatViewShowing = false;
        return true;
    }

    @Override
    public void setAutoScanSwitch(boolean enabled) {
        if (settingSwitch != null) {
            // The switch shows on or off through its selected state. Before the layout exists the
            // call is ignored.
            settingSwitch.setSelected(enabled);
        }
    }

    private void releaseAnimators() {
        // Each animator is cancelled before its listeners are dropped and the field is cleared.
        // The infinite slide and rotate loops stop instead of running on for a detached view.
        if (settingAnimator != null) {
            settingAnimator.cancel();
            settingAnimator.removeAllListeners();
            settingAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllListeners();
            rotateAnimator = null;
        }
        if (operateAnimator != null) {
            operateAnimator.cancel();
            operateAnimator.removeAllListeners();
            operateAnimator = null;
        }
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator.removeAllListeners();
            slideAnimator = null;
        }
    }

    private View getRootView() {
        // The layout is inflated and wired only once. Later calls return the same view and just
        // reset the settings tip text.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) TheApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root layout's own layout attributes. The
            // WindowManager.LayoutParams given in show size the window instead.
            rootView = inflater.inflate(R.layout.float_view_wifi_autoscan_layout, null);
            // init view
            parentLayout = (RelativeLayout) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_parent);

            topLayout = ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_top_layout);
            subLayout = ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_sub_layout);
            closeButton = (ImageView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_close);
            stateIcon = (ImageView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_state);
            operateText = (TextView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_operate);
            tipText = (TextView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_tip);
            scanStateText = (TextView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_scan_state);
            scanImage = (ImageView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_scan_img);
            settingButton = (ImageView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_setting);
            settingTipText = (TextView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_setting_tip);
            settingSwitch = (ImageView) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_setting_switch);
            settingBg = ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_split);
            settingLayout2 = ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_setting_layout);
            adLayout = (LinearLayout) ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_adview);
            operateLayout = ViewFinder.findView(rootView, R.id.float_view_wifi_autoscan_layout_operate_layout);

            // init view
            settingBg.setVisibility(View.GONE);
            settingTipText.setVisibility(View.GONE);
            settingSwitch.setVisibility(View.GONE);

            scanWidth = TheApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.float_view_wifi_scan_width);
            int screenWidth = TheApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;

            // Worked example: on a 720 px screen with a 150 px bar, the distance is 870 and the
            // start is -150, so the bar ends at 720, just off screen.
            slideDistance = screenWidth + scanWidth;
            slideStartX = -scanWidth;

            // A top-left pivot makes scaleY grow the panel down from its top edge instead of from
            // its center.
            settingLayout2.setPivotY(0);
            settingLayout2.setPivotX(0);
            settingLayout2.setScaleY(0f);

            // The scan bar is added as the last child of the parent layout, so it draws over the
            // other children.
            scanView = inflater.inflate(R.layout.view_wifi_scan, null);
            parentLayout.addView(scanView);

            // measure(0, 0) passes UNSPECIFIED specs, which gives the natural heights before any
            // layout pass. With a 120 px top layout and an 80 px sub layout, the bar is 200 px
            // tall and covers both.
            topLayout.measure(0, 0);
            subLayout.measure(0, 0);

            int popupHeight = topLayout.getMeasuredHeight() + subLayout.getMeasuredHeight();
            // The cast holds because addView without params gives the child RelativeLayout's
            // default layout params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scanView.getLayoutParams();
            layoutParams.width = scanWidth;
            layoutParams.height = popupHeight;
            scanView.setLayoutParams(layoutParams);
            // The bar stays hidden until startSlideAnimation shows it.
            scanView.setVisibility(View.GONE);

            // init listener
            bindClickListeners();
            // onViewCreated runs only after every view field is set and the listeners are bound,
            // so the presenter can call any show method from it.
            presenter.onViewCreated();
        }
        settingTipText.setText(R.string.wifi_auto_scan);
        return rootView;
    }

    private void bindClickListeners() {
        // close the float window
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSettingPanel();
            }
        });
        // The switch only asks the presenter to toggle. Its look changes when setAutoScanSwitch is
        // called.
        settingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.toggleAutoScan();
                }
            }
        });
    }

    private void cancelSlideAnimation() {
        // The bar is hidden only if the sweep was ever started. cancel leaves its translation
        // wherever it stopped.
        if (slideAnimator != null) {
            slideAnimator.cancel();
            scanView.setVisibility(View.GONE);
        }
    }

    /**
     * Built once and then reused. It is a 0 to 1 value over 2000 ms that repeats forever with
     * RESTART, so each pass runs from 0 again and the direction comes from slideRight.
     */
    private void startSlideAnimation() {
        if (slideAnimator == null) {
            slideAnimator = ValueAnimator.ofFloat(0f, 1f);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    // Moving right, x = -200 + v * 1280 for the 1080 px example. Moving left, (1 -
                    // v) is used, so the same pass runs back from 1080 to -200. At v = 0.5 both
                    // give 440.
                    if (slideRight) {
                        scanView.setTranslationX(slideStartX + value * slideDistance);
                    } else {
                        scanView.setTranslationX(slideStartX + (1f - value) * slideDistance);
                    }
                }
            });
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Each restart reverses direction and turns the bar around so it faces the way
                    // it moves: 180 degrees going right, 0 going left.
                    slideRight = !slideRight;
                    if (slideRight) {
                        scanView.setRotation(180f);
                    } else {
                        scanView.setRotation(0f);
                    }
                }
            });
            slideAnimator.setDuration(2000);
            slideAnimator.setRepeatMode(ValueAnimator.RESTART);
            slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // A previous run may have stopped mid-sweep in either direction. Each start therefore
        // resets the bar to the left edge, facing right, with slideRight true.
        scanView.setTranslationX(slideStartX);
        scanView.setRotation(180f);
        scanView.setVisibility(View.VISIBLE);
        slideRight = true;

        if (slideAnimator != null) {
            slideAnimator.start();
        }
    }

    private void startRotateAnimation() {
        rotateAngle = 0;
        if (rotateAnimator == null) {
            // Built once: the 0 to 1 value maps to one full turn every 600 ms, repeating forever.
            // A value of 0.25 gives 90 degrees. Calling start on a running animator restarts it
            // from 0.
            rotateAnimator = ValueAnimator.ofFloat(0, 1);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float angle = ((float) animation.getAnimatedValue()) * 360f;
                    scanImage.setRotation(angle);
                }
            });
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setDuration(600);
        }
        rotateAnimator.start();
    }

    private void cancelRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    private void showOperateLayout() {
        // The row is made visible first and then grows from scale 0, as set by hideOperateLayout,
        // to 1 over 1000 ms, with the pivot at the top.
        operateLayout.setVisibility(View.VISIBLE);

        if (operateAnimator == null) {
            operateAnimator = ValueAnimator.ofFloat(0f, 1f);
            operateLayout.setPivotY(0);
            operateLayout.setPivotX(0);
            operateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    operateLayout.setScaleY(value);
                    // Casting truncates, so 0.99 gives 0 and only the final frame at 1.0 runs this
                    // block. If the animation is cancelled before it ends, the buttons and texts
                    // stay hidden.
                    if ((int) value == 1) {
                        if (presenter.canShowSettings()) {
                            settingButton.setVisibility(View.VISIBLE);
                        }
                        if (closeButton != null) {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                        // With an ad shown, the ad area appears, and the operate text appears only
                        // once the presenter reports the disconnect case handled. Without an ad
                        // the operate text always appears.
                        if (presenter.isAdShown()) {
                            adLayout.setVisibility(View.VISIBLE);
                            if (presenter.isDisconnectHandled()) {
                                operateText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            operateText.setVisibility(View.VISIBLE);
                        }
                        operateLayout.setScaleY(value);
                    }
                }
            });
            operateAnimator.setDuration(1000);
        }
        operateAnimator.start();
    }

    private void hideOperateLayout() {
        operateLayout.setPivotX(0);
        // Hiding is instant, with no animation. The text becomes GONE here, while finishScan and
        // revealAdArea set their own visibility before the row grows again.
        operateText.setVisibility(View.GONE);

        operateLayout.setPivotY(0);
        operateLayout.setScaleY(0f);
    }

    private void showSettingPanel() {
        // The children stay hidden while the panel grows, so nothing shows at a squashed scale.
        // The last frame shows them and sets the tip text again.
        settingBg.setVisibility(View.GONE);
        settingTipText.setVisibility(View.INVISIBLE);
        settingSwitch.setVisibility(View.INVISIBLE);

        if (settingAnimator == null) {
            settingLayout2.setPivotY(0);
            settingLayout2.setPivotX(0);

            settingAnimator = ValueAnimator.ofFloat(0f, 1f);
            settingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    settingLayout2.setScaleY(value);
                    // Same last-frame test as in showOperateLayout: only a value of exactly 1.0
                    // passes the truncating cast.
                    if ((int) value == 1) {
                        settingBg.setVisibility(View.VISIBLE);
                        settingTipText.setVisibility(View.VISIBLE);
                        settingSwitch.setVisibility(View.VISIBLE);
                        settingLayout2.setScaleY(value);

                        settingTipText.setText(R.string.wifi_auto_scan);
                    }
                }
            });
            settingAnimator.setDuration(600);
        }
        settingAnimator.start();
    }

    private void hideSettingPanel() {
        // Collapses at once, without animation, and hides the children so they take no touches
        // while the panel has zero height.
        settingLayout2.setPivotY(0);
        settingLayout2.setPivotX(0);
        settingBg.setVisibility(View.GONE);
        settingTipText.setVisibility(View.GONE);
        settingSwitch.setVisibility(View.GONE);
        settingLayout2.setScaleY(0f);
    }

    private void setScanImage(boolean startScan) {
        // Any rotation left by the spinner is cleared, so the new image is drawn upright.
        scanImage.setRotation(0);
        if (startScan) {
            scanImage.setImageResource(R.drawable.wifi_detect_checking);
        } else {
            scanImage.setImageResource(R.drawable.float_view_ok);
        }
    }

    protected void toggleSettingPanel() {
        // getScaleY is truncated: 1.0 hides the panel, and 0 shows it. A half-grown panel at 0.4
        // also truncates to 0, so a tap during the animation restarts the show from 0. The open
        // event is reported on every tap, including taps that hide the panel.
        if ((int) settingLayout2.getScaleY() == 1) {
            hideSettingPanel();
        } else if ((int) settingLayout2.getScaleY() == 0) {
            showSettingPanel();
        }
        reportOpenEvent();
    }

    public void setPresenter(AutoScanListener presenter) {
        // The presenter is set before getRootView because the first build calls
        // presenter.onViewCreated. A later call with another presenter does not rebuild the view
        // or call onViewCreated again.
        this.presenter = presenter;
        getRootView();
    }

    @Override
    public void addAppInstallAdView(AdSlot adSlot) {
        LayoutInflater inflater = (LayoutInflater) TheApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The child views are registered with the native app-install view before setNativeAd, so
        // the ads library can fill and track them. They are also kept in the fields that
        // bindAdContent reads.
        NativeAppInstallAdView adLayoutTemp = (NativeAppInstallAdView) inflater.inflate(R.layout.view_wifi_auto_scan_mod_ad, null);

        //查找各个控件

        adHeadImage = (ImageView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_head);
        adTitleText = (TextView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_info_title);
        adBodyText = (TextView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_info_dital);
        adIconImage = (ImageView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_icon);
        adActionText = (TextView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_action);

        //设置按钮文字
        adActionText.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
        final NativeAppInstallAdView appInstallAdView = adLayoutTemp;

        //控件注册

        appInstallAdView.setHeadlineView(adTitleText);
        appInstallAdView.setImageView(adHeadImage);
        appInstallAdView.setBodyView(adBodyText);
        appInstallAdView.setCallToActionView(adActionText);
        appInstallAdView.setIconView(adIconImage);

        //加载广告

        appInstallAdView.setNativeAd(adSlot.getNativeAppInstallAd());

        // Appended after any ad views already in adLayout. clearAdViews is what empties the area.
        adLayout.addView(appInstallAdView);
        adHeadImage.setEnabled(false);
    }

    /**
     * Same as addAppInstallAdView but for a content ad. The icon slot is registered as the logo
     * view.
     */
    @Override
    public void addContentAdView(AdSlot adSlot) {
        LayoutInflater inflater = (LayoutInflater) TheApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NativeContentAdView adLayoutTemp = (NativeContentAdView) inflater.inflate(R.layout.view_wifi_auto_scan_mod_content_ad, null);
        adHeadImage = (ImageView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_head);
        adTitleText = (TextView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_info_title);
        adBodyText = (TextView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_info_dital);
        adIconImage = (ImageView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_icon);
        adActionText = (TextView) adLayoutTemp.findViewById(R.id.view_wifi_auto_scan_ad_action);
        //设置按钮文字
        adActionText.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
        final NativeContentAdView contentAdView = adLayoutTemp;
        //控件注册
        contentAdView.setHeadlineView(adTitleText);
        contentAdView.setImageView(adHeadImage);
        contentAdView.setBodyView(adBodyText);
        contentAdView.setCallToActionView(adActionText);
        contentAdView.setLogoView(adIconImage);
        //加载广告
        contentAdView.setNativeAd(adSlot.getNativeContentAd());
        adLayout.addView(contentAdView);
        adHeadImage.setEnabled(false);
    }

    /**
     * Picks the ad view by type and appends it to adLayout. It also stores the ad child views that
     * bindAdContent later binds. Banner types are inserted at index 0, above a 10 dp spacer.
     */
    @Override
    public void addAdView(AdSlot adt) {
        // The first two branches inflate the same container layout. The first keeps the ad-choice
        // icon and makes it open a link. The second hides both the flat icon and the ad-choice
        // icon.
        if (adt.isState1()) {
            // Facebook广告
            FrameLayout adContainerLayout = (FrameLayout) ((LayoutInflater) TheApplication.getAppContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_permission_alarm_ad, null);

            final ImageView mIvAdChoice = (ImageView) adContainerLayout.findViewById(R.id.iv_ad_choice);
            if (mIvAdChoice != null) {
                mIvAdChoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AppUtils2.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                    }
                });
            }
            adContainer = adContainerLayout.findViewById(com.google.android.gms.R.id.ad_container);

            adHeadImage = (ImageView) adContainerLayout.findViewById(R.id.ad_head);
            adIconImage = (ImageView) adContainerLayout.findViewById(R.id.ad_icon);
            adTitleText = (TextView) adContainerLayout.findViewById(R.id.ad_info_title);
            adBodyText = (TextView) adContainerLayout.findViewById(R.id.ad_info_detail);
            adActionText = (TextView) adContainerLayout.findViewById(R.id.ad_action);
            adActionText.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));

            adLayout.addView(adContainerLayout);

        } else if (adt.isState2()) {
            FrameLayout adContainerLayout = (FrameLayout) ((LayoutInflater) TheApplication.getAppContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_permission_alarm_ad, null);

            adContainerLayout.findViewById(R.id.iv_ad_flat).setVisibility(View.GONE);
            ImageView mIvAdChoice = (ImageView) adContainerLayout.findViewById(R.id.iv_ad_choice);
            if (mIvAdChoice != null) {
                mIvAdChoice.setVisibility(View.GONE);
            }
            adContainer = adContainerLayout.findViewById(com.google.android.gms.R.id.ad_container);

            adHeadImage = (ImageView) adContainerLayout.findViewById(R.id.ad_head);
            adIconImage = (ImageView) adContainerLayout.findViewById(R.id.ad_icon);
            adTitleText = (TextView) adContainerLayout.findViewById(R.id.ad_info_title);
            adBodyText = (TextView) adContainerLayout.findViewById(R.id.ad_info_detail);
            adActionText = (TextView) adContainerLayout.findViewById(R.id.ad_action);
            adActionText.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));

            adLayout.addView(adContainerLayout);

        } else if (adt.isState9()) {
            // The native ad creates and renders its own view. The tip row is shown and the close,
            // flat and choice icons are hidden. prepare is called before the view is added, which
            // registers it with the ad for tracking.
            NativeAd nativeAd = adt.getMoPubNativeAd();
            View nativeAdView = nativeAd.createAdView(TheApplication.getInstance(), null);
            nativeAd.renderAdView(nativeAdView);
            View mTipTitleContainer = nativeAdView.findViewById(R.id.ad_mopub_tip_layout);
            mTipTitleContainer.setVisibility(View.VISIBLE);

            adContainer = nativeAdView.findViewById(com.google.android.gms.R.id.ad_container);

            adCoverContainer = (FrameLayout) nativeAdView.findViewById(R.id.fl_ad_cover_container);
            adHeadImage = (ImageView) nativeAdView.findViewById(R.id.ad_head);
            adIconImage = (ImageView) nativeAdView.findViewById(R.id.ad_icon);
            adTitleText = (TextView) nativeAdView.findViewById(R.id.ad_info_title);
            adBodyText = (TextView) nativeAdView.findViewById(R.id.ad_info_detail);
            adActionText = (TextView) nativeAdView.findViewById(R.id.ad_action);

            ImageView ivFbChoice = (ImageView) nativeAdView.findViewById(R.id.iv_wifi_state_ad_close);
            ivFbChoice.setVisibility(View.GONE);
            ImageView ivFb = (ImageView) nativeAdView.findViewById(R.id.iv_ad_flat);
            ivFb.setVisibility(View.GONE);
            ImageView ivFbChoicem = (ImageView) nativeAdView.findViewById(R.id.iv_ad_choice);
            ivFbChoicem.setVisibility(View.GONE);

            nativeAd.prepare(nativeAdView);
            adLayout.addView(nativeAdView);

        } else if (adt.isState7()) {

            // For this banner a 10 dp spacer is appended first. adjustGroupHeight is called with
            // the area and the banner, and then the banner is inserted at index 0, so it sits
            // above the spacer and above any earlier children.
            MoPubView adView = adt.getMoPubView();

            Space mSpace = new Space(TheApplication.getAppContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, TheApplication.getAppContext().getResources()
                            .getDisplayMetrics()));

            adLayout.addView(mSpace, layoutParams);

            ViewSizeUtils.adjustGroupHeight(adLayout, adView);

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            adLayout.addView(adView, 0, layoutParams2);

        } else if (adt.isState10()) {
            AdView adView = adt.getAdView();

            Space mSpace = new Space(TheApplication.getAppContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, TheApplication.getAppContext().getResources()
                            .getDisplayMetrics()));

            adLayout.addView(mSpace, layoutParams);

            ViewSizeUtils.adjustGroupHeight(adLayout, adView);

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            adLayout.addView(adView, 0, layoutParams2);

        }

        // These lookups search the whole ad area, so they also reach views added by earlier calls.
        // For banner branches the ad fields are not reassigned, so the colours below apply to
        // views stored by an earlier add call, if any.
        View closeAdView = adLayout.findViewById(R.id.iv_wifi_state_ad_close);
        if (closeAdView != null) {
            closeAdView.setVisibility(View.GONE);
        }
        final View adIconbg = adLayout.findViewById(R.id.ad_icon_bg);
        if (adIconbg != null) {
            adIconbg.setBackgroundResource(R.drawable.shape_round_img_bg_white);
        }

        if (adTitleText != null) {
            // The colours are ARGB. The title is opaque white, and the body is white at alpha
            // 0x6f, about 44 percent.
            adTitleText.setTextColor(0xffffffff);
        }

        if (adBodyText != null) {
            adBodyText.setTextColor(0x6fffffff);
        }

        View adContentLayout = adLayout.findViewById(R.id.ad_content_layout);
        if (adContentLayout != null) {
            // A fully transparent background lets the panel's own background show through the ad
            // content.
            adContentLayout.setBackgroundColor(0x00000000);
        }

        TextView moPubTip = (TextView) adLayout.findViewById(R.id.ad_mopub_tip);
        if (moPubTip != null) {
            moPubTip.setTextColor(0xff777777);
        }
    }

    /**
     * Clears every ad view added by the add methods.
     */
    @Override
    public void clearAdViews() {
        // The stored ad child fields are not cleared. A bindAdContent call after this still binds
        // into the removed views.
        adLayout.removeAllViews();
    }

    /**
     * Binds ad content into the views stored by the last addAdView call, so it must follow
     * addAdView for the same slot. A show is reported each time.
     */
    @Override
    public void bindAdContent(AdSlot adSlot) {
        final Context context = TheApplication.getAppContext();

        // Each AdTracker call fills one of the stored views from the slot. registerClickViews gets
        // the container along with the same views, using the slot's own ad position.
        AdTracker.bindTitle(adSlot, adTitleText);
        AdTracker.setContent(adSlot, adBodyText);
        AdTracker.bindAction(adSlot, adActionText);
        AdTracker.loadIcon(context, adSlot, adIconImage);
        AdTracker.bindCover(context, adSlot, adHeadImage);
        AdTracker.markShown(adSlot);
        AdTracker.registerClickViews(context, adSlot, adSlot.getAdPosition(), adContainer, adHeadImage, adActionText, adTitleText, adIconImage,
                adBodyText, adActionText);
        // The show is tracked with the ads system, and a separate local statistics event is
        // reported right after.
        AdTracker.trackShow(context, adSlot);
        reportAdEvent();
    }

    @Override
    public void revealAdArea() {
        // INVISIBLE keeps the ad area's space while the operate row grows. The last frame of
        // showOperateLayout makes it VISIBLE when isAdShown() is true. The operate text comes back
        // only if the disconnect case is handled, or when no ad is shown.
        adLayout.setVisibility(View.INVISIBLE);
        operateText.setVisibility(View.GONE);
        showOperateLayout();
    }

    private void reportCloseEvent() {
        // Each report method creates a statistics bean, sets one operation id and uploads it. The
        // close event comes from dismiss, play from finishScan, ad from bindAdContent, and open
        // from toggleSettingPanel.
        final Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_autoscan_close";
        StatsUploader.upload101(bean);
    }

    private void reportPlayEvent() {
        final Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_autoscan_play";
        StatsUploader.upload101(bean);
    }

    private void reportAdEvent() {
        final Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_autoscan_ad";
        StatsUploader.upload101(bean);
    }

    private void reportOpenEvent() {
        final Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_autoscan_open";
        StatsUploader.upload101(bean);
    }

}
